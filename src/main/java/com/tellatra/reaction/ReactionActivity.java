/*
 * A three-light reaction-time game: a column of three light buttons above a start image, built in
 * one RelativeLayout. Tapping start schedules a TimerTask whose ticks post messages to a Handler,
 * and each message lights the next lamp and reschedules the task. The third lamp records a start
 * time and stops the timer, and tapping that lamp reports the elapsed milliseconds in a dialog. A
 * tap while the first or second lamp is lit shows a cheating warning and resets. The isbg flags,
 * task and isFirstStart are shared state, and getStringArray has to fill STRING before
 * getLayoutBody reads from it.
 */
package com.tellatra.reaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Timer;
import java.util.TimerTask;

public class ReactionActivity extends BaseActivity{
	private RelativeLayout layout;
	/**
	 * These values serve as view ids, so the RelativeLayout rules can refer to the views and
	 * onClick can tell the start image from the third lamp.
	 */
	static final int ID_BG1 = 0x1001;
	static final int ID_BG2 = 0x1002;
	static final int ID_BG3 = 0x1003;
	static final int ID_START = 0x1004;
	private Button bg1;
	private Button bg2;
	private Button bg3;
	private ImageView startImg;
	private static String CURR_APK_NAME = "reaction";
	
	private boolean isbg1 = false;
	private boolean isbg2 = false;
	/**
	 * This starts true, so the first tick moves to the first lamp; allBlack also sets it, so true
	 * means either the third lamp is lit or the game is idle.
	 */
	private boolean isbg3 = true;
	private long reactionStart;
	private long reactionEnd;
	private long reactionTime;
	/**
	 * This picks a 200 ms first delay for a fresh run; stop resets it through restartTimerTask.
	 */
	private boolean isFirstStart = true;
	/**
	 * STRING stays empty until getStringArray assigns one of the two tables, and getLayoutBody
	 * reads indexes 5 to 7 from it.
	 */
	private String[] STRING = {};
	/**
	 * The true argument runs the timer's thread as a daemon.
	 */
	private Timer timer = new Timer(true);   
	private static String[] MYSTRING_CN = { "测反应",
			"游戏有三个指示灯，按下最下方的开始按键，游戏会从红灯开始，到黄灯，当绿灯亮起的一瞬间点击他，你就可以知道自己的反应速度是多少了。灯与灯之间的间隔时间每次都不同，想要获得更好的成绩就需要眼疾手快",
			"这是一款测试你反应速度的小游戏，别看他很简单，想要获得更高的分数可是需要十分专注，眼疾手快", 
			"安卓应用分享",
			"这是一款测试你反应速度的小游戏，别看他很简单，想要获得更高的分数可是需要十分专注，眼疾手快。点击下载：http://cn.toolbox.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_reaction",
			"各就各位",
			"预　备",
			"点这里",
			"请不要作弊",
			"请在第三个灯亮起时再点击！",
			"提示",
			"您的反应时间是",
			"毫秒",
			"确认",
			"http://cn.toolbox.example/feedback?stype1=feedback_20&stype2=plugin_reaction"
	};

	private static String[] MYSTRING_EN = { "Reaction",
		"The lights will change from red to yellow and finally green. Once it turns green, touch the screen. The tool will then show your reaction time. The time intervals from yellow to green will change, so the only way to improve is to get better reactions!",
		"This tool measures you reaction time. Very simple to use, but captivating. Improve your instincts by playing with it!", 
		"APP Share",
		"This tool measures you reaction time. Very simple to use, but captivating. Improve your instincts by playing with it! Download:http://en.toolbox.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_reaction",
		"Ready",
		"Get Set",
		"Click Here",
		"No Cheating",
		"Please click here until the light is up.",
		"Result",
		"Your reaction time: ",
		" ms",
		"OK",
		"http://en.toolbox.example/feedback?stype1=feedback_20&stype2=plugin_reaction"
	};
	
	
	@Override
	public View getLayoutBody() {
		Display display;
		// When mStartFromToolbox is set, the screen size comes from mHostActivity's window
		// manager; otherwise it comes from this activity's own.
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		layout = new RelativeLayout(mHostActivity);

		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		
		
		startImg = new ImageView(mHostActivity);
		startImg.setId(ID_START);

		startImg.setImageDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, "start_l.png"));
		
		// addView with imageLp below replaces these params, so imageLp sets the size that applies.
		startImg.setLayoutParams(new ViewGroup.LayoutParams((int)(screenWidth*0.18), (int)(screenWidth*0.18)));
		startImg.setOnClickListener(clickListener);
		
		// On a 1080-pixel-wide screen this is 1080*104/450 = 249 pixels square, with a top margin
		// of 1920*45/800 = 108 on a 1920 height.
		LayoutParams imageLp = new LayoutParams(screenWidth*104/450, screenWidth*104/450);
		imageLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// RelativeLayout resolves ID_BG3 at layout time, so it can be named before bg3 is added.
		imageLp.addRule(RelativeLayout.BELOW, ID_BG3);
		imageLp.topMargin = screenHeight*45/800;
		layout.addView(startImg,imageLp);
		
		
		
		bg1 = new Button(mHostActivity);
		bg1.setId(ID_BG1);
		bg1.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg1.setText(STRING[5]);
		bg1.setTextSize(40);
		bg1.setTextColor(Color.WHITE);
		bg1.getPaint().setFakeBoldText(true);
		bg1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// On a 1080x1920 screen each lamp is 859 by 336 pixels, and the first sits 124 pixels from
		// the top.
		LayoutParams lp = new LayoutParams(screenWidth*358/450, screenHeight*140/800);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.topMargin = screenHeight*52/800;
		layout.addView(bg1, lp);
		
		
		
		bg2 = new Button(mHostActivity);
		bg2.setId(ID_BG2);
		bg2.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg2.setText(STRING[6]);
		bg2.setTextSize(40);
		bg2.setTextColor(Color.WHITE);
		bg2.getPaint().setFakeBoldText(true);
		bg2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LayoutParams lp1 = new LayoutParams(screenWidth*358/450, screenHeight*140/800);
		lp1.addRule(RelativeLayout.BELOW, ID_BG1);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp1.topMargin = screenHeight*32/800;
		layout.addView(bg2, lp1);
		
		bg3 = new Button(mHostActivity);
		bg3.setId(ID_BG3);
		bg3.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg3.setText(STRING[7]);
		bg3.setTextSize(40);
		bg3.setTextColor(Color.WHITE);
		bg3.getPaint().setFakeBoldText(true);
		bg3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bg3.setOnClickListener(clickListener);
		// Only the third lamp is clickable, and it stays disabled until showBg1 starts a run.
		bg3.setEnabled(false);
		LayoutParams lp2 = new LayoutParams(screenWidth*358/450, screenHeight*140/800);
		lp2.addRule(RelativeLayout.BELOW, ID_BG2);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp2.topMargin = screenHeight*32/800;
		layout.addView(bg3, lp2);
		
		
		
		return layout;
	}

	@Override
	public void pluginOnResume() {

	}

	@Override
	public void pluginOnPause() {
		// Cancels the pending tick, turns the lights off and disables the third light, so no light
		// advances while paused and no stale tap is timed.
		stop(true);
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread; each instance makes its own timer.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void pluginOnCreate() {
		
	}
	
	@Override
	public String[] getStringArray() {
		if (mIsLangChinese) {
			STRING = MYSTRING_CN;
		} else {
			STRING = MYSTRING_EN;
		}
		return STRING;
	}

	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}
	
	OnClickListener clickListener = new OnClickListener() {
		
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			
			if (v.getId() == ID_START) {
				
				// Disabling the start image keeps a second tap from starting a second schedule.
				startImg.setEnabled(false);
				
				restartTimerTask(200, false);
				startImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "start_h.png"));
				
			} else if (v.getId() == ID_BG3) {
				// clicked before the third light is on: treated as cheating
				if (!isbg3) {
					showDialog(STRING[8],STRING[9]);
					stop(true);
				} else {
					reactionEnd = System.currentTimeMillis();
					// reactionStart was set by the handler in the same message that lit the third
					// lamp, so the difference spans lamp to tap.
					reactionTime = reactionEnd - reactionStart;
					showDialog(STRING[10], STRING[11]
							+ reactionTime
							+ STRING[12]);
					allBlack();
				}
				// Disabling the lamp after either branch keeps a second tap from being timed
				// against the same start.
				bg3.setEnabled(false);
			}
		}
	};
	
	private void restartTimerTask(final int period, boolean isClose) {
		int time;
		// After the first tick the delay is 1000 plus up to 4000 ms, cut to an int, for example
		// 1000 + 0.5*4000 = 3000 ms.
		if (isFirstStart) {
			time = 200;
		} else {
			time = (int) (1000 + Math.random() * 4000);
		}
		if (timer != null) {
			// Nothing is scheduled while task is null; the field starts non-null, so the first
			// call passes.
			if (task != null) {
				task.cancel();
				// Each call cancels the old task and builds a new one, because a cancelled
				// TimerTask cannot be scheduled again.
				if (!isClose) {
					task = new TimerTask() {

						@Override
						public void run() {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}

					};
					timer.schedule(task, time, period);
					Log.e("time",time+"");
					isFirstStart = false;
				} else {
					// With isClose set, the timer stops and the next run starts with the short
					// first delay.
					isFirstStart = true;
				}
			}
		}

	}
	
	// each timer tick moves to the next light; once the third one is on, timing starts
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The chain goes third (or idle) to first, first to second and second to third.
			case 1:
				if (isbg1) {
					showBg2();
				} else if (isbg2) {
					showBg3();
				} else if (isbg3) {
					showBg1();
				}
				break;
			}
			// Once the third lamp is lit, timing starts and the task is cancelled; otherwise the
			// next lamp gets a fresh random delay.
			if (isbg3) {
				reactionStart = System.currentTimeMillis();
				stop(false);
			} else {
				restartTimerTask(200, false);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * This first task is never scheduled; it gives restartTimerTask something non-null to cancel
	 * on the first start.
	 */
	TimerTask task = new TimerTask() {

		@Override

		public void run() {

			Message message = new Message();

			message.what = 1;

			handler.sendMessage(message);

		}

	};
	
	@SuppressLint("NewApi") private void showBg1() {
		bg1.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_l.png"));
		bg2.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg3.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		isbg1 = true;
		isbg2 = false;
		isbg3 = false;
		// Enabling the lamp here lets a tap during the first or second lamp reach the cheating
		// branch.
		bg3.setEnabled(true);
	}
	
	@SuppressLint("NewApi") private void showBg2() {
		bg1.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg2.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_l.png"));
		bg3.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		isbg1 = false;
		isbg2 = true;
		isbg3 = false;
	}
	
	@SuppressLint("NewApi") private void showBg3() {
		bg1.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg2.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg3.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_l.png"));
		isbg1 = false;
		isbg2 = false;
		isbg3 = true;
	}
	
	@SuppressLint("NewApi") private void allBlack() {
		bg1.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg2.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		bg3.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "bg_h.png"));
		isbg1 = false;
		isbg2 = false;
		// No lamp is drawn lit, but isbg3 is true, so the next run's first tick goes to showBg1.
		isbg3 = true;
	}
	
	/**
	 * With resetLights false, the lit third lamp and its enabled state stay so the pending tap can
	 * be timed.
	 */
	private void stop(boolean resetLights) {
		restartTimerTask(200, true);
		startImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "start_l.png"));
		startImg.setEnabled(true);
		if (resetLights) {
			allBlack();
			bg3.setEnabled(false);
		}
	}
	
	private void showDialog(String title, String content) {
		new AlertDialog.Builder(mHostActivity).setTitle(title).setMessage(
				content).setPositiveButton(STRING[13],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing either dialog leaves the third lamp disabled until showBg1
						// enables it again.
						bg3.setEnabled(false);
					}
				}).show();
	}
	
}
