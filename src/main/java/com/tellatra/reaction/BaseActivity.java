/*
 * Builds a screen from a generated title bar stacked above a body view that the subclass supplies,
 * and runs either as a normal Activity or inside a host activity. onCreate reads the toolbox flag
 * from the saved-state bundle. When not hosted, it makes itself the host and calls the framework
 * super methods; when hosted, setActivity must supply the host first and those super calls are
 * skipped. All views are built with mHostActivity as their context. Title bar clicks go through
 * one listener to the back, share, feedback and help actions, which read fixed indexes of
 * getStringArray.
 */
package com.tellatra.reaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * @职能描述 工具箱Activity基类 此Activity子类可当作普通的Activity，在工具箱中显示效果为Fragment
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Colours are ARGB ints with full alpha.
	 */
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
	static final int TITLEBAR_LINE_SEPARATOR_COLOR = 0xFF6B6B6B;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	/**
	 * setTextSize(float) treats this as scaled pixels (sp).
	 */
	static final int TITLEBAR_TEXT_SIZE = 24;
	/**
	 * Raw pixel width, used unscaled for both separators.
	 */
	static final int TITLEBAR_LINE_SEPARATOR_WIDTH = 3;
	static final int TITLEBAR_ITEM_MARGIN = 10;

	// titlebar id
	static final int ID_BTN_BACK = 4097;
	/**
	 * These ids are set on title bar views and double as the listener's switch cases.
	 */
	static final int ID_BTN_SHARE = 4098;
	static final int ID_BTN_FEEDBACK = 4099;
	static final int ID_BTN_HELP = 4100;
	/**
	 * The listener maps this id to jumpHelp. It is set on the transparent help button and also on
	 * the first separator, and the title text is laid out RIGHT_OF it.
	 */
	static final int ID_BTN_HELP_TRANSPARENT = 4101;

	/**
	 * Names include the extension. The resource path strips it, so "titlebar_back.png" looks up
	 * the drawable "titlebar_back".
	 */
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";

	/**
	 * Read from the saved-state bundle in onCreate.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	/**
	 * Receives setContentView, finish, startActivity and sendBroadcast, and is the context for
	 * every generated view.
	 */
	protected Activity mHostActivity;
	protected boolean mStartFromToolbox = false;
	protected boolean mIsLangChinese;
	/**
	 * Created lazily in getContentView and reused if already present.
	 */
	protected LinearLayout mContainer;

	/**
	 * 获取图像 不是从工具箱启动时读取本应用的drawable资源，
	 * 从工具箱启动时读取应用files目录下插件的res/drawable-xhdpi/中的图像文件
	 * 
	 * @param context
	 *            上下文 Context
	 * @param startFromToolbox
	 *            是否从工具箱启动
	 * @param imgName
	 *            图像名带扩展名
	 * @return Drawable
	 */
	protected final Drawable decodeBitmap(final Context context,
			final boolean startFromToolbox, final String imgName) {
		Drawable drawable;
		if (!startFromToolbox) {// 此Activity不是从工具箱直接启动
			// Cuts at the last dot; a name with no dot gives lastIndexOf -1 and substring throws
			// StringIndexOutOfBoundsException.
			String imgNameWithoutExtension = imgName.substring(0,
					imgName.lastIndexOf("."));
			drawable = context.getResources().getDrawable(
					ResourceIdHelper.getResourceId(context, "drawable",
							imgNameWithoutExtension));
		} else {// 此Activity是从工具箱直接启动 从文件读取
			// File path: <filesDir>/<getPluginApkname()>/res/drawable-xhdpi/<imgName>.
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        windowManager.getDefaultDisplay().getMetrics(dm);
	        int screenDpi = dm.densityDpi;
			String prefix = context.getFilesDir().getAbsolutePath();

			// decodeFile returns null for a missing or undecodable file, and
			// getBitmap().getDensity() below then throws a NullPointerException.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeFile(prefix + "/" + getPluginApkname()+"/res/drawable-xhdpi/" + imgName));
			drawable = bitmapDrawable;
			// 按屏幕密度相对240dpi缩放
			int density = bitmapDrawable.getBitmap().getDensity();
			// Multiplies before dividing to keep integer precision. With bitmap density 240 on a
			// 480 dpi screen, the target becomes 480, so a 100px image is drawn at 200px.
			density = density * screenDpi/240;
			bitmapDrawable.setTargetDensity(density);
		}
		return drawable;
	}

	/**
	 * 获取插件类资源名string数组
	 * 
	 * @return string[]
	 */
	public abstract String[] getStringArray();

	/**
	 * 获取插件Apk名
	 */
	public abstract String getPluginApkname();

	/**
	 * 当前Activity的onCrate方法
	 */
	public abstract void pluginOnCreate();

	/**
	 * 当前Activity的onResume方法
	 */
	public abstract void pluginOnResume();

	/**
	 * 当前Activity的onPause方法
	 */
	public abstract void pluginOnPause();

	/**
	 * 获取主布局
	 */
	public abstract View getLayoutBody();

	/***
	 * 给定Activity对象
	 * 
	 * @param pActivity
	 */
	public void setActivity(Activity pActivity) {
		// Hosted runs must call this before onCreate, because onCreate then uses mHostActivity
		// without assigning it.
		mHostActivity = pActivity;
	}

	/**
	 * 退出当前界面
	 */
	public final void onGoBack() {
		// Finishes the host, which is this instance only when not hosted.
		mHostActivity.finish();
	}

	/**
	 * 跳转至反馈页面
	 */
	public final void jumpFeedBack() {
		// Index 14 is parsed as a URI, so the array needs at least 15 entries; the other indexes
		// used are 0 to 4.
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(getStringArray()[14])));
	}

	/**
	 * 跳转至分享界面
	 */
	public final void jumpShare() {
		// Plain-text share: subject from index 3, body from index 4.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/*");
		i.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		i.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);
		mHostActivity.startActivity(i);
	}

	/**
	 * 跳转至帮助页面
	 */
	public final void jumpHelp() {
		Display display;
		// The display comes from the host's window manager when hosted and from this Activity's
		// own otherwise; getLayoutTitleBar repeats this choice.
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		// Full display size in pixels, passed along so the receiver can size the help view.
		int helpPopWidth = display.getWidth();
		int helpPopHeight = display.getHeight();
		Intent localIntent = new Intent();
		// Sent as a broadcast, not an activity start, so it has an effect only if a receiver for
		// this action exists.
		localIntent.setAction("tooxbox.action.JUMP_HELP");
		localIntent.putExtra("helpText", getStringArray()[1]);
		localIntent.putExtra("appName", getStringArray()[0]);
		localIntent.putExtra("appDescribe", getStringArray()[2]);
		localIntent.putExtra("width", helpPopWidth);
		localIntent.putExtra("height", helpPopHeight);
		mHostActivity.sendBroadcast(localIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without a bundle the flag keeps its current value, false by default.
		if (savedInstanceState != null) {
			mStartFromToolbox = savedInstanceState.getBoolean(
					EXTRA_START_FROM_TOOLBOX, false);
		}
		mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
		// mHostActivity must be assigned before getContentView, because every view is constructed
		// with it as context.
		if (!mStartFromToolbox) {
			mHostActivity = this;
			super.onCreate(savedInstanceState);
		}
		// The content view is set before pluginOnCreate so the subclass hook can reach the body
		// views.
		mHostActivity.setContentView(getContentView());
		pluginOnCreate();
	}

	protected View getContentView() {
		// Each call appends another title bar and body to the container, so it is meant to run
		// once per container.
		if (mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(getLayoutTitleBar());// titlebar
		mContainer.addView(getLayoutBody());

		return mContainer;
	}

	/*
	 * this titlebar is a relativelayout
	 * rightUI(feedback,share,help,herlpForbuild)
	 * 
	 * @return
	 */
	protected View getLayoutTitleBar() {
		Display display;
		if (mStartFromToolbox) {
			display = mHostActivity.getWindowManager().getDefaultDisplay();
		} else {
			display = getWindowManager().getDefaultDisplay();
		}
		// Sizes scale from a 450 by 800 reference layout. On a 720x1280 display the bar is
		// 1280*65/800 = 104px tall and the back button 720*50/450 = 80px wide.
		int titlebarWidth = display.getWidth();
		int titlebarHeight = display.getHeight();

		// container
		ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, titlebarHeight * 65/800);
		RelativeLayout titleBarContainer = new RelativeLayout(mHostActivity);
		titleBarContainer.setLayoutParams(lpContainer);
		titleBarContainer.setBackgroundColor(TITLEBAR_BACKGROUND);

		// Back button sits at the left edge, vertically centred.
		ImageView btnBack = new ImageView(mHostActivity);
		btnBack.setId(ID_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_BACK));
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
				titlebarWidth * 50/450, titlebarHeight * 38/800);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);// 相对布局规则
		lpBtnBack.leftMargin = titlebarWidth * 12/450;
		btnBack.setLayoutParams(lpBtnBack);

		// Vertical separator placed right of the back button, with equal margins on both sides.
		ImageView titleBarLineSeparator1 = new ImageView(mHostActivity);
		titleBarLineSeparator1.setId(ID_BTN_HELP_TRANSPARENT);
		titleBarLineSeparator1.setBackgroundColor(TITLEBAR_LINE_SEPARATOR_COLOR);
		RelativeLayout.LayoutParams titleBarLineSeparator1Ly = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARATOR_WIDTH,
						titlebarHeight * 45/800));
		titleBarLineSeparator1Ly.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);// 相对布局规则
		titleBarLineSeparator1Ly.addRule(RelativeLayout.RIGHT_OF, ID_BTN_BACK);
		titleBarLineSeparator1Ly.leftMargin = titlebarWidth * 12/450;
		titleBarLineSeparator1Ly.rightMargin = titlebarWidth * 12/450;
		titleBarLineSeparator1.setLayoutParams(titleBarLineSeparator1Ly);

		TextView titleBarText = new TextView(mHostActivity);
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);// 相对布局规则
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_BTN_HELP_TRANSPARENT);
		titleBarText.setLayoutParams(lpTitleBarText);

		ImageView titleBarLineSeparator2 = new ImageView(mHostActivity);
		titleBarLineSeparator2.setBackgroundColor(TITLEBAR_LINE_SEPARATOR_COLOR);
		titleBarLineSeparator2.setLayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARATOR_WIDTH, titlebarHeight * 45/800));

		// ui-start-->
		ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_HELP));
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
				titlebarWidth * 18/450, titlebarHeight * 26/800);
		lpBtnHelp.leftMargin = titlebarWidth * 12/450;
		lpBtnHelp.rightMargin = titlebarWidth * 12/450;
		btnHelp.setLayoutParams(lpBtnHelp);

		// ui-middle-->
		ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_SHARE));
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
				titlebarWidth * 26/450, titlebarHeight * 26/800);
		lpBtnShare.leftMargin = titlebarWidth * 12/450;
		lpBtnShare.rightMargin = titlebarWidth * 12/450;
		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);

		// ui-center-->
		ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity,
				mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
				titlebarWidth * 26/450, titlebarHeight * 26/800);
		lpBtnFeedback.leftMargin = titlebarWidth * 12/450;
		lpBtnFeedback.rightMargin = titlebarWidth * 12/450;
		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);
		
		// 透明的帮助按钮，覆盖在标题栏右侧
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_BTN_HELP_TRANSPARENT);
		// Alpha 0 keeps the button's size and clicks but hides its background. mutate() keeps the
		// shared default background of other buttons opaque.
		helpBt.getBackground().mutate().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
				titlebarWidth * 45/450, titlebarHeight * 55/800);
		// Pinned to the right edge, so it overlaps the right end of the full-width button row.
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);// 相对布局规则
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);// 相对布局规则
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);

		// horizontal layout-->when define,this layout has not any children
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		// Right gravity stacks the row's items against the right edge, leaving the left side for
		// the back button and title.
		btnContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		// this layout has 4 items,add order is important
		btnContainer.addView(titleBarLineSeparator2);// 1=separator
		btnContainer.addView(btnShare);// 2=share
		btnContainer.addView(btnFeedback);// 3=feedback
		btnContainer.addView(btnHelp);// 4=help
		
		// Added first, so it is drawn under all the later views.
		titleBarContainer.addView(helpBt);
		titleBarContainer.addView(btnBack);
		titleBarContainer.addView(titleBarLineSeparator1);
		titleBarContainer.addView(titleBarText);
		// add right ui-container
		titleBarContainer.addView(btnContainer);
		return titleBarContainer;
	}

	@Override
	public void onResume() {
		// The plugin hook runs before the framework method.
		pluginOnResume();
		// When hosted, the framework lifecycle call is skipped.
		if (!mStartFromToolbox) {
			super.onResume();
		}
	}

	@Override
	public void onPause() {
		// Same order as onResume: plugin hook first, then super only when not hosted.
		pluginOnPause();
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}

	/**
	 * One listener serves every title bar control, dispatching on view id. ID_BTN_HELP has no
	 * case, and the help image has no listener anyway.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_BTN_BACK:
				// Qualified with BaseActivity.this because the call is made from inside the
				// anonymous listener class.
				BaseActivity.this.onGoBack();
				break;
			case ID_BTN_FEEDBACK:
				jumpFeedBack();
				break;
			case ID_BTN_SHARE:
				jumpShare();
				break;
			case ID_BTN_HELP_TRANSPARENT:
				jumpHelp();
				break;
			default:
				break;
			}
		}
	};
}
