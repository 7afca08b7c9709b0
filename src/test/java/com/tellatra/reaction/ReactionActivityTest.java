/*
 * Drives ReactionActivity under Robolectric, launching it through the package's launcher intent
 * and checking its title bar, its three lights, the start button, the result dialogs and the
 * title-bar actions. The helpers reach into BaseActivity's mContainer, whose child 0 is the title
 * bar and child 1 the game body. The game moves forward on its own timer thread, so tests poll
 * with waitFor, which alternates real sleeps with idling the main looper so that posted UI updates
 * land. Each round ends by checking the idle state: start enabled and showing start_l, no light
 * lit, and the third light disabled.
 */
package com.tellatra.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game as its own app, started from the manifest's launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class ReactionActivityTest {

	/**
	 * Takes the activity class from the launcher intent rather than naming it, so the tests fail
	 * if the manifest's launcher entry points elsewhere; setup() drives the activity through
	 * create, start and resume before it is returned.
	 */
	static ActivityController<? extends Activity> launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tellatra.reaction");
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, launcher).setup();
	}

	/** The body's views share ids with the title bar's, so they are looked up inside the body. */
	static <T extends View> T body(BaseActivity activity, int id) {
		// Child 1 of the container is the body, and the search is kept inside it so a body id
		// never matches a title-bar view.
		return activity.mContainer.getChildAt(1).findViewById(id);
	}

	static ViewGroup titleBar(BaseActivity activity) {
		return (ViewGroup) activity.mContainer.getChildAt(0);
	}

	/** Idles the main looper in short steps while the game's timer thread runs. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15 seconds. Each pass sleeps 5 ms of wall time so the timer thread can
		// advance, then idles the looper by 5 ms so that its posted UI changes run. A condition
		// that is already true returns at once.
		long end = System.nanoTime() + 15_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	static int drawableId(Drawable drawable) {
		// Drawables are compared by the resource id they were created from, since two drawables
		// loaded from one resource are separate objects.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static boolean lit(BaseActivity activity, int id) {
		// A light counts as lit only when its background came from bg_l; bg_h, which the first
		// light shows at launch, counts as unlit.
		return drawableId(body(activity, id).getBackground()) == R.drawable.bg_l;
	}

	static void assertLights(BaseActivity activity, boolean one, boolean two, boolean three) {
		assertEquals(one, lit(activity, ReactionActivity.ID_BG1));
		assertEquals(two, lit(activity, ReactionActivity.ID_BG2));
		assertEquals(three, lit(activity, ReactionActivity.ID_BG3));
	}

	static void assertDialog(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	static void assertIdle(BaseActivity activity) {
		ImageView start = body(activity, ReactionActivity.ID_START);
		assertEquals(R.drawable.start_l, drawableId(start.getDrawable()));
		assertTrue(start.isEnabled());
		assertLights(activity, false, false, false);
		// The third light stays disabled while idle. The cheating test shows it accepts taps once
		// a round is running.
		assertFalse(body(activity, ReactionActivity.ID_BG3).isEnabled());
	}

	static void tap(View view) {
		// checkedPerformClick fails if the view is hidden or disabled, and it returns false when
		// no click listener is set, so a tap on a dead view fails the test.
		assertTrue(shadowOf(view).checkedPerformClick());
	}

	@Test
	public void launchShowsTitleBarAndLights() throws Exception {
		ReactionActivity activity = (ReactionActivity) launch().get();
		ViewGroup titleBar = titleBar(activity);
		// Title-bar child 1 carries the titlebar_back background and child 3 holds the title text.
		assertEquals(R.drawable.titlebar_back, drawableId(titleBar.getChildAt(1).getBackground()));
		assertEquals("Reaction", ((TextView) titleBar.getChildAt(3)).getText().toString());
		assertEquals("Ready", ((Button) body(activity, ReactionActivity.ID_BG1)).getText().toString());
		assertEquals("Get Set", ((Button) body(activity, ReactionActivity.ID_BG2)).getText().toString());
		assertEquals("Click Here", ((Button) body(activity, ReactionActivity.ID_BG3)).getText().toString());
		assertEquals(R.drawable.bg_h, drawableId(body(activity, ReactionActivity.ID_BG1).getBackground()));
		assertIdle(activity);
	}

	@Test
	public void chineseLocaleShowsChineseText() throws Exception {
		Locale before = Locale.getDefault();
		// The default locale is changed before launch so that resources resolve to Chinese. It is
		// restored in finally so later tests in the same JVM keep their own locale.
		Locale.setDefault(Locale.CHINA);
		try {
			ReactionActivity activity = (ReactionActivity) launch().get();
			assertEquals("测反应", ((TextView) titleBar(activity).getChildAt(3)).getText().toString());
			assertEquals("各就各位", ((Button) body(activity, ReactionActivity.ID_BG1)).getText().toString());
			assertEquals("点这里", ((Button) body(activity, ReactionActivity.ID_BG3)).getText().toString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void roundLightsInTurnAndShowsReactionTime() throws Exception {
		ReactionActivity activity = (ReactionActivity) launch().get();
		ImageView start = body(activity, ReactionActivity.ID_START);
		tap(start);
		// Once tapped, start switches to start_h and is disabled, so a second round cannot begin
		// mid-round.
		assertEquals(R.drawable.start_h, drawableId(start.getDrawable()));
		assertFalse(start.isEnabled());
		waitFor(() -> lit(activity, ReactionActivity.ID_BG1));
		// Each check after a wait also proves the previous light went out, so exactly one light is
		// on at a time.
		assertLights(activity, true, false, false);
		waitFor(() -> lit(activity, ReactionActivity.ID_BG2));
		assertLights(activity, false, true, false);
		waitFor(() -> lit(activity, ReactionActivity.ID_BG3));
		assertLights(activity, false, false, true);
		// Both wall time and looper time are advanced by 250 ms before the tap, which gives the
		// lower bound checked on the reported time below.
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		tap(body(activity, ReactionActivity.ID_BG3));
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.matches("Your reaction time: \\d+ ms"));
		// Stripping every non-digit leaves only the number. For example, "Your reaction time: 312
		// ms" becomes 312, which passes the check against 250.
		assertTrue(Integer.parseInt(message.replaceAll("\\D", "")) >= 250);
		assertDialog("Result", message);
		assertIdle(activity);
	}

	@Test
	public void tapBeforeThirdLightIsCheating() throws Exception {
		ReactionActivity activity = (ReactionActivity) launch().get();
		tap(body(activity, ReactionActivity.ID_START));
		waitFor(() -> lit(activity, ReactionActivity.ID_BG1));
		// Tapping the third light while only the first is lit must give the cheating dialog and
		// reset the game.
		tap(body(activity, ReactionActivity.ID_BG3));
		assertDialog("No Cheating", "Please click here until the light is up.");
		assertIdle(activity);
	}

	@Test
	public void pauseStopsTheRound() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		ReactionActivity activity = (ReactionActivity) controller.get();
		tap(body(activity, ReactionActivity.ID_START));
		waitFor(() -> lit(activity, ReactionActivity.ID_BG1));
		// Pausing mid-round must reset to idle at once. After a further 600 ms of both clocks the
		// state is still idle, so the timer does not relight anything after a pause.
		controller.pause();
		assertIdle(activity);
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertIdle(activity);
	}

	@Test
	public void titleBarBackShareFeedbackAndHelp() throws Exception {
		ReactionActivity activity = (ReactionActivity) launch().get();
		ViewGroup titleBar = titleBar(activity);

		tap(activity.findViewById(BaseActivity.ID_BTN_SHARE));
		// getNextStartedActivity removes the intent it returns, so the feedback check below sees
		// only its own intent.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("APP Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("This tool measures"));

		tap(activity.findViewById(BaseActivity.ID_BTN_FEEDBACK));
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(Uri.parse("http://en.toolbox.example/feedback?stype1=feedback_20&stype2=plugin_reaction"),
				feedback.getData());

		// Title-bar child 0 is the help control. It sends a broadcast rather than starting an
		// activity, so the last recorded broadcast is the one checked.
		tap(titleBar.getChildAt(0));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent help = broadcasts.get(broadcasts.size() - 1);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals("Reaction", help.getStringExtra("appName"));
		assertTrue(help.getStringExtra("helpText").startsWith("The lights will change"));
		assertTrue(help.getStringExtra("appDescribe").startsWith("This tool measures"));
		// The help broadcast carries the window's display width and height. -1 as the default
		// makes a missing extra fail the check.
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), help.getIntExtra("width", -1));
		assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), help.getIntExtra("height", -1));

		tap(activity.findViewById(BaseActivity.ID_BTN_BACK));
		// Back only finishes the activity, so isFinishing is the whole check.
		assertTrue(activity.isFinishing());
	}
}
