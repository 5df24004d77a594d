/*
 * Checks that a result from the app picker reaches the apps section even after the activity is
 * rebuilt. MainActivity opens on the apps tab and the add button is tapped. The test keeps the
 * picker intent, recreates the activity, and hands the new instance a RESULT_OK carrying one
 * package name. That package must then be in the target apps database.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privenex.tiltscroll.helpers.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The Apps section keeps its managed-apps list across a rebuild of the screen. */
@RunWith(FreshAppRunner.class)
public class AppsContentFragmentTest {

	@Test
	public void appsPickedWhileTheScreenTurnedAreAdded() {
		ServiceHost.addAccelerometer();
		// Opens straight on the apps tab so the add button is on screen.
		Intent open = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_APPS);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup().visible();
		View add = controller.get().findViewById(R.id.ibActionAdd);
		ServiceHost.tap(add);
		shadowOf(Looper.getMainLooper()).idle();
		// The request code captured from the first instance is the one the recreated instance must
		// accept.
		ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();

		// The screen turns while the picker is in front; back in the app, the picker's answer comes.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add("com.example.notes");
		// The result goes to the recreated activity from controller.get(), not the one that
		// started the picker. The "keySelectedApps" extra carries the single package
		// com.example.notes.
		shadowOf(controller.get()).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("keySelectedApps", picked));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(G.getTargetAppsDB().exists("com.example.notes"));
	}
}
