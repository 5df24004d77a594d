/*
 * Each test opens a settings screen or writes a preference, then checks what was stored or shown.
 * The screens are reached through SettingsTest's helpers, and the stored values are read back
 * through G's preference helpers and target-app manager. The cases covered are: a list pick, a
 * language change after its screen closed, profile speeds surviving the Scroll screen, and which
 * categories a per-app screen shows once it stops using the global settings.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.PrefFragGeneral;
import com.privenex.tiltscroll.prefs.PrefFragScroll;
import com.privenex.tiltscroll.prefs.PrefHelper;
import com.privenex.tiltscroll.prefs.SettingsActivity;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualPrefsHelper;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the settings and per-app settings screens rest on. */
@RunWith(FreshAppRunner.class)
public class SettingsRulesTest {

	@Before
	public void setUp() {
		// G is initialised before each test, so the preference helpers used before any screen
		// opens exist.
		G.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds the settings activity from an explicit intent and brings it to visible, so its header
	 * list can be clicked.
	 */
	private static SettingsActivity openSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
	}

	/** A pick in a list dialog stores the picked value only, not the first entry before it. */
	@Test
	public void aListPickStoresOnlyThePickedValue() {
		// Storing hv means the pick of entry 1 is a change away from the current value.
		G.getPrefHelper().setOperatingMode("automaticMode");
		G.getPrefHelper().setOrientation("hv");
		PreferenceFragment screen = SettingsTest.openHeader(openSettings(), 1, PrefFragScroll.class);
		final List<String> stored = new ArrayList<>();
		// The listener records each value written under the orientation key, so both an extra
		// write and a wrong value would show in the list.
		SharedPreferences.OnSharedPreferenceChangeListener recorder = (prefs, key) -> {
			if (PrefHelper.KEY_PREF_ORIENTATION.equals(key))
				stored.add(prefs.getString(key, null));
		};
		screen.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(recorder);

		SettingsTest.clickPreference(screen, PrefHelper.KEY_PREF_ORIENTATION);
		SettingsTest.pickInListDialog(1);
		// Exactly one entry, h: a single write, and only of the picked value.
		assertEquals(Arrays.asList("h"), stored);
	}

	/** A General screen that another screen replaced hears no later language change (it has no activity to restart). */
	@Test
	public void aClosedGeneralScreenIgnoresALaterLanguageChange() {
		SettingsActivity settings = openSettings();
		PreferenceFragment general = SettingsTest.openHeader(settings, 0, PrefFragGeneral.class);
		settings.onBackPressed();
		SettingsTest.openHeader(settings, 1, PrefFragScroll.class);
		// A null activity shows the General fragment is no longer attached.
		assertNull(general.getActivity());

		// The test passes as long as this write returns normally and the value is stored.
		G.getPrefHelper().setLanguage("fr");
		assertEquals("fr", G.getPrefHelper().getLanguage());
	}

	/** Speeds the widget gave the global profile (pro) outlive the next opening of the Scroll screen. */
	@Test
	public void widgetSpeedsSurviveTheScrollScreen() {
		// Speeds are saved to the global profile here only in the pro state, so pro is switched on
		// directly.
		G.getProHelper().applyProState(true); // made pro by the test only: the billing stand-in answers unpaid
		TargetApp profile = G.getTargetAppsManager().getCurrentTargetApp();
		// The vertical speed is 85 and the horizontal speed 15. persist writes them through to the
		// global preferences, as the next assertion checks.
		profile.setVScrollingSpeed(85);
		profile.setHScrollingSpeed(15);
		profile.persist();
		assertEquals(85, G.getPrefHelper().getUpScrollingSpeed());

		SettingsTest.openHeader(openSettings(), 1, PrefFragScroll.class);
		// The vertical speed stays on up and down, and the horizontal speed on right and left,
		// after the screen opened.
		assertEquals(85, G.getPrefHelper().getUpScrollingSpeed());
		assertEquals(85, G.getPrefHelper().getDownScrollingSpeed());
		assertEquals(15, G.getPrefHelper().getRightScrollingSpeed());
		assertEquals(15, G.getPrefHelper().getLeftScrollingSpeed());
	}

	/** Leaving the global settings in automatic mode shows the scroll categories but not manual mode's. */
	@Test
	public void ownSettingsInAutomaticModeLeaveOutTheManualModeCategory() {
		// The app starts from a copy of the global settings, then uses them in automatic mode.
		TargetApp app = new TargetApp("com.example.mail");
		G.getTargetAppsManager().loadGlobalSettings(app);
		app.setOperatingMode("automaticMode");
		app.setUseGlobalSettings(true);
		G.getTargetAppsDB().addApp(app);
		// The extra tells the activity which stored app to edit.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndividualSettingsActivity.class)
				.putExtra("keySelectedApp", "com.example.mail");
		IndividualSettingsActivity settings = Robolectric.buildActivity(IndividualSettingsActivity.class, intent).setup().visible().get();
		PreferenceFragment screen = SettingsTest.shownScreen(settings);
		// While the global settings are in use, the scroll category is hidden.
		assertNull(screen.findPreference(IndividualPrefsHelper.KEY_CAT_SCROLL));

		// The click turns use-global off, and the screen then shows the categories that depend on
		// that choice.
		SettingsTest.clickPreference(screen, IndividualPrefsHelper.KEY_PREF_USE_GLOBAL_SETTINGS);
		assertFalse(G.getIndividualPrefsHelper().getUseGlobalSettings());
		assertNotNull(screen.findPreference(IndividualPrefsHelper.KEY_CAT_SCROLL));
		assertNotNull(screen.findPreference(IndividualPrefsHelper.KEY_CAT_SPEED));
		// Automatic mode leaves out the manual-mode category even after the per-app settings are
		// turned on.
		assertNull(screen.findPreference(IndividualPrefsHelper.KEY_CAT_MANUAL_MODE));
	}
}
