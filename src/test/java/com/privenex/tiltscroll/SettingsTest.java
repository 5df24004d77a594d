/*
 * Drives the settings screens as a user would under Robolectric. The main activity's menu yields
 * an intent, and the settings activity is built from it; its header list is then tapped one
 * position at a time. Each section opens a screen with openHeader, acts on one preference through
 * the list-view helpers, checks the result in PrefHelper through G, and presses back before the
 * next section. The helpers share no state. They find rows by preference key and dialogs as the
 * latest one shown. They use idle to run queued main-looper work, which most steps need before the
 * next lookup sees the change.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefFragActivation;
import com.privenex.tiltscroll.prefs.PrefFragAutomaticMode;
import com.privenex.tiltscroll.prefs.PrefFragDeactivation;
import com.privenex.tiltscroll.prefs.PrefFragGeneral;
import com.privenex.tiltscroll.prefs.PrefFragGesture;
import com.privenex.tiltscroll.prefs.PrefFragMaintenance;
import com.privenex.tiltscroll.prefs.PrefFragManualMode;
import com.privenex.tiltscroll.prefs.PrefFragScroll;
import com.privenex.tiltscroll.prefs.PrefFragWidget;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.prefs.SettingsActivity;

import java.util.Locale;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings opened from the app's menu; its nine screens; language, restore defaults, uninstall server. */
@RunWith(FreshAppRunner.class)
public class SettingsTest {

	@Test
	public void walksTheNineScreensAndTheirActions() {
		// G is set up with the application here because PrefHelper is used before any activity is
		// built.
		G.init(RuntimeEnvironment.getApplication());
		// French is stored first so that picking row 0 of the language list is a real change and
		// triggers the restart checked below.
		G.getPrefHelper().setLanguage("fr");
		ServiceHost.addAccelerometer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Robolectric only records the started intent, so the settings activity is built from it
		// by hand.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().visible().get();
		// Nine headers; the sections below open positions 0 to 8 in order.
		assertEquals(9, settings.getListView().getCount());

		// General: picking English over the stored language applies it and restarts the app.
		PreferenceFragment screen = openHeader(settings, 0, PrefFragGeneral.class);
		clickPreference(screen, PrefHelper.KEY_PREF_LANGUAGE);
		pickInListDialog(0);
		assertEquals("en", G.getPrefHelper().getLanguage());
		assertEquals("en", Locale.getDefault().getLanguage());
		// Intents come off the queue in start order: the settings activity itself first, then the
		// main activity.
		Intent current = shadowOf(settings).getNextStartedActivity();
		Intent launch = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), current.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Back leaves the screen so the header list can be tapped again.
		settings.onBackPressed();

		// Scroll: the speeds show in the summaries; an orientation picked from the list.
		screen = openHeader(settings, 1, PrefFragScroll.class);
		// The summary is the speed followed by "/ 100", so a speed of 50 gives "50/ 100".
		assertEquals(G.getPrefHelper().getUpScrollingSpeed() + "/ 100",
				screen.findPreference(PrefHelper.KEY_PREF_UP_SCROLLING_SPEED).getSummary());
		// The target is whichever orientation is not stored, so the pick always changes it. In the
		// list "v" is row 0 and "h" row 1, so a stored "h" gives target "v" and row 0.
		String orientation = "h".equals(G.getPrefHelper().getOrientation()) ? "v" : "h";
		clickPreference(screen, PrefHelper.KEY_PREF_ORIENTATION);
		pickInListDialog("h".equals(orientation) ? 1 : 0);
		assertEquals(orientation, G.getPrefHelper().getOrientation());
		settings.onBackPressed();

		// Ticks on four screens, and a slider step on the gestures screen, reach PrefHelper.
		tick(settings, 2, PrefFragActivation.class, PrefHelper.KEY_PREF_ENABLE_ACTIVATION_FEEDBACK,
				() -> G.getPrefHelper().getEnableActivationFeedback());
		screen = openHeader(settings, 3, PrefFragGesture.class);
		int tilt = G.getPrefHelper().getTiltSensibility();
		SeekBar bar = seekBarOf(screen, PrefHelper.KEY_PREF_TILT_SENSIBILITY);
		// One left key press lowers the bar one step, which the next line expects to be 5; for
		// example 97 becomes 92.
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(tilt - 5, G.getPrefHelper().getTiltSensibility());
		settings.onBackPressed();
		// Manual mode: in the free version only the constant speed can be picked.
		screen = openHeader(settings, 4, PrefFragManualMode.class);
		clickPreference(screen, PrefHelper.KEY_PREF_SPEED_TYPE);
		// Row 1 is disabled in the dialog, so only row 0, the constant speed, can be picked.
		assertFalse(listInDialog().getAdapter().isEnabled(1));
		pickInListDialog(0);
		assertEquals("speedConstant", G.getPrefHelper().getSpeedType());
		settings.onBackPressed();
		tick(settings, 5, PrefFragAutomaticMode.class, PrefHelper.KEY_PREF_SCROLL_TO_END_BY_VOLUME_BUTTONS_IN_AUTO_MODE,
				() -> G.getPrefHelper().getScrollToEndByVolumeButtonsInAutoMode());
		tick(settings, 6, PrefFragWidget.class, PrefHelper.KEY_PREF_HIDE_WIDGET_AFTER_ACTIVATION,
				() -> G.getPrefHelper().getHideWidgetAfterActivation());
		tick(settings, 7, PrefFragDeactivation.class, PrefHelper.KEY_PREF_ENABLE_DEACTIVATION_BY_BACK_BUTTON,
				() -> G.getPrefHelper().getEnableDeactivationByBackButton());

		// Maintenance: uninstall server removes the installed server.
		assertTrue(G.getNativeServerHelper().setupServer());
		screen = openHeader(settings, 8, PrefFragMaintenance.class);
		clickPreference(screen, PrefHelper.KEY_PREF_UNINSTALL_SERVER);
		// Runs the work the click posted before the server state and the toast are read.
		idle();
		assertFalse(G.getNativeServerHelper().isServerInstalled());
		assertEquals(settings.getString(R.string.prefMsgUninstallServerSuccess), ShadowToast.getTextOfLatestToast());
		settings.onBackPressed();

		// General again: restore defaults asks first, then writes the defaults.
		screen = openHeader(settings, 0, PrefFragGeneral.class);
		clickPreference(screen, PrefHelper.KEY_PREF_RESTORE_DEFAULT_SETTINGS);
		// Lets the confirmation dialog show before its Yes button is looked up by its text.
		idle();
		clickButton(ShadowDialog.getLatestDialog(), R.string.yes);
		idle();
		assertEquals(settings.getString(R.string.pref_restoreDefaultSettings_successMsg), ShadowToast.getTextOfLatestToast());
		// Tilt sensitivity and both ticked boxes were changed above, so these checks show the
		// defaults were written over them.
		assertEquals(97, G.getPrefHelper().getTiltSensibility());
		assertTrue(G.getPrefHelper().getEnableDeactivationByBackButton());
		assertTrue(G.getPrefHelper().getHideWidgetAfterActivation());
		assertEquals("manualMode", G.getPrefHelper().getOperatingMode());
	}

	/** Ticks the box with this key on the screen at this header, and sees PrefHelper follow. */
	private static void tick(SettingsActivity settings, int header, Class<?> screenClass, String key, Supplier<Boolean> getter) {
		PreferenceFragment screen = openHeader(settings, header, screenClass);
		// Reading the value first makes the check hold whichever way the box starts.
		boolean before = getter.get();
		clickPreference(screen, key);
		assertEquals(!before, getter.get());
		settings.onBackPressed();
	}

	/** Taps a header as the user does: the screen shows in place, its name in the toolbar. */
	static PreferenceFragment openHeader(SettingsActivity settings, int position, Class<?> screenClass) {
		ListView list = settings.getListView();
		// The header is read before the click so its title can be compared with the toolbar
		// afterwards.
		PreferenceActivity.Header header = (PreferenceActivity.Header) list.getAdapter().getItem(position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		// The header click shows the screen through a fragment transaction, which takes effect
		// only once the main looper runs.
		idle();
		PreferenceFragment screen = shownScreen(settings);
		assertEquals(screenClass, screen.getClass());
		assertEquals(header.getTitle(settings.getResources()).toString(),
				((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());
		return screen;
	}

	/**
	 * Returns the first visible PreferenceFragment, or null when none is shown, which makes the
	 * caller's class check fail.
	 */
	static PreferenceFragment shownScreen(Activity activity) {
		for (Fragment f : activity.getFragmentManager().getFragments())
			if (f instanceof PreferenceFragment && f.isVisible())
				return (PreferenceFragment) f;
		return null;
	}

	/** Taps the row of the preference with this key. */
	static void clickPreference(PreferenceFragment screen, String key) {
		// The rows live in the fragment's own list view, found by the platform list id.
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		int position = positionOf(list, key);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	static SeekBar seekBarOf(PreferenceFragment screen, String key) {
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		// A row is built for that preference and its second child is taken as the seek bar.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(positionOf(list, key), null, list);
		return (SeekBar) row.getChildAt(1);
	}

	private static int positionOf(ListView list, String key) {
		ListAdapter adapter = list.getAdapter();
		// Scans every row, skips items that are not Preferences, and returns the first whose key
		// matches. A missing key fails the test with an AssertionError naming it.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey()))
				return i;
		}
		throw new AssertionError("no row for " + key);
	}

	/** Taps the row at this position in the list dialog that a list preference opened. */
	static void pickInListDialog(int position) {
		ListView list = listInDialog();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		// The pick is handled through posted work, so the looper runs before the stored value is
		// read.
		idle();
	}

	static ListView listInDialog() {
		// Runs queued work first so the dialog the click opened is the latest one and is showing.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// An AlertDialog built around a list exposes that list directly. Other dialogs are
		// searched for the platform list id.
		if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null)
			return ((AlertDialog) dialog).getListView();
		return (ListView) dialog.findViewById(android.R.id.list);
	}

	static void clickButton(Dialog dialog, int textRes) {
		// The button is found by the text of the given string resource in the dialog's context. It
		// must be a Button before it is clicked.
		View button = findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(textRes));
		assertTrue(button instanceof Button);
		button.performClick();
	}

	/** The view showing exactly this text, if any. */
	static View findText(View view, String text) {
		// Searches depth-first in child order and returns the first view whose text equals the
		// given text exactly, or null if none does.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so clicks, dialogs and fragment changes posted
		// there take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
