/*
 * Acts as the toolbox host with a plain activity. It copies the plug-in's PNGs into
 * reaction/res/drawable-xhdpi under its files dir, then hands its window to a ReactionActivity
 * created directly. The plug-in's lifecycle methods are called by hand in create, resume, pause
 * order. The checks cover where the views land, a round that runs inside the host, and back
 * finishing the host.
 */
package com.tellatra.reaction;

import static com.tellatra.reaction.ReactionActivityTest.body;
import static com.tellatra.reaction.ReactionActivityTest.tap;
import static com.tellatra.reaction.ReactionActivityTest.titleBar;
import static com.tellatra.reaction.ReactionActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the toolbox host's part, and no more: a plain host activity that unpacks the plug-in's
 * images into its files dir and hands its window to ReactionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxHostTest {

	@Test
	public void pluginRunsInsideHostWindow() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File drawables = new File(host.getFilesDir(), "reaction/res/drawable-xhdpi");
		drawables.mkdirs();
		// The path is relative to the test's working directory. listFiles returns null if that
		// folder is absent, so the loop would throw.
		for (File png : new File("src/main/res/drawable-xhdpi").listFiles()) {
			Files.copy(png.toPath(), new File(drawables, png.getName()).toPath());
		}

		ReactionActivity plugin = new ReactionActivity();
		// The host must be set before onCreate so the plug-in builds its views into the host's
		// window.
		plugin.setActivity(host);
		Bundle extras = new Bundle();
		// The toolbox flag is passed as the bundle given to onCreate.
		extras.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
		plugin.onCreate(extras);
		plugin.onResume();

		ViewGroup content = host.findViewById(android.R.id.content);
		assertSame(plugin.mContainer, content.getChildAt(0));
		assertEquals("Reaction", ((TextView) titleBar(plugin).getChildAt(3)).getText().toString());
		ImageView start = body(plugin, ReactionActivity.ID_START);
		// The start image must be a decoded bitmap 104 pixels wide.
		assertEquals(104, ((BitmapDrawable) start.getDrawable()).getBitmap().getWidth());

		tap(start);
		assertFalse(start.isEnabled());
		// The third light becoming enabled marks the round as running before the pause.
		waitFor(() -> body(plugin, ReactionActivity.ID_BG3).isEnabled());
		plugin.onPause();
		assertTrue(start.isEnabled());

		// The plug-in has no window of its own, so back is found in the host and finishes the
		// host.
		tap(host.findViewById(BaseActivity.ID_BTN_BACK));
		assertTrue(host.isFinishing());
	}
}
