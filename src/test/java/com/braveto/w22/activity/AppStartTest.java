/*
 * Launches MainActivity in two states. With no stored user it hands over to LoginActivity and
 * finishes. With a user stored by AppRun.signIn it waits for the home fragment, prints the visible
 * texts and renders the window into a PNG.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.w22.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity is the launcher. This test is also the README's start command: it prints
 * what the first screen shows and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void newInstallOpensLogin() {
		// Only create runs, because the hand-off to login has already happened by then.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void returningUserStartsIntoMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Creates the backend user and stores its ids and token, so MainActivity finds a signed-in
		// user.
		AppRun.signIn(app, "200001");
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		// AppRun.until idles the main looper for up to fifteen seconds, until the home fragment
		// fills the content frame.
		AppRun.until("home content", () -> main.getSupportFragmentManager()
				.findFragmentById(com.calvotro.w22.R.id.contentmain_framelayout) instanceof NewMainContentFramgment);
		View root = main.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		visibleTexts(root, texts);
		System.out.println("First screen shows: " + texts);
		assertNotNull(main.getSlidingMenu());
		// An exact 480 by 800 measure and layout pass gives every view a size before drawing, and
		// the bitmap matches those bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/first-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		// The activity is destroyed here because the test leaves it resumed.
		started.destroy();
	}

	private static void visibleTexts(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops there; texts are
		// collected depth first, in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
