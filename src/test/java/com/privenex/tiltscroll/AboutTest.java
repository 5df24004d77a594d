/*
 * Opens MainActivity, picks the about menu item and checks each about tab in turn. The app tab
 * shows the title and version, the contact tab shows its message and its send button starts a mail
 * intent, and the notes tab lists libraries and opens the licences dialog. The helpers tap tabs,
 * search a view tree, read text and drain the main looper after each tap, so fragments and dialogs
 * exist before they are checked.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About's app, contact and notes tabs, and the licences dialog. */
@RunWith(FreshAppRunner.class)
public class AboutTest {

	@Test
	public void showsAppContactNotesAndTheLicences() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(activity).clickMenuItem(R.id.action_about);
		idle();

		assertEquals(activity.getString(R.string.app_name_free), text(activity, R.id.tvAppTitle));
		// The expected version is the format filled with "1.0".
		assertEquals(activity.getString(R.string.about_app_version, "1.0"), text(activity, R.id.tvAppVersion));

		tapTab(activity, 1);
		String email = activity.getString(R.string.alert_reportAppNotWorking_email);
		assertEquals(activity.getString(R.string.about_contact_message, email), text(activity, R.id.tvContactMessage));
		ServiceHost.tap(activity.findViewById(R.id.btnSend));
		idle();
		// The mail intent is read from the application shadow's queue of started activities.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.about_contact_emailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tapTab(activity, 2);
		String[] libraries = activity.getResources().getStringArray(R.array.appThirdPartyLibraries);
		// The first library entry is HTML, so it is turned into plain text with Html.fromHtml
		// before the contains check.
		assertTrue(text(activity, R.id.tvThirdPartyLibrariesValue).contains(android.text.Html.fromHtml(libraries[0]).toString()));
		ServiceHost.tap(activity.findViewById(R.id.btnSeeLicenses));
		idle();
		Dialog licences = ShadowDialog.getLatestDialog();
		assertTrue(licences.isShowing());
		// The first WebView in the dialog's decor view must have loaded the bundled licenses.html
		// asset.
		WebView page = find(licences.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
	}

	/** Taps the tab at this position in the section's tab strip. */
	private static void tapTab(MainActivity activity, int position) {
		View about = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAG_ABOUT).getView();
		// The first child of the tabs view holds one view per tab, so position 0 is app, 1 is
		// contact and 2 is notes as the test uses them.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) about.findViewById(R.id.tabs)).getChildAt(0);
		ServiceHost.tap(tabs.getChildAt(position));
		idle();
	}

	/**
	 * Depth-first in child order, and the root itself counts. It returns the first match, or null
	 * when the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
