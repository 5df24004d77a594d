/*
 * Checks a managed app's own settings screen under Robolectric. It seeds the database with one app
 * built from the global settings, opens the Apps tab and clicks that row. It then builds
 * IndividualSettingsActivity from the intent the row started. SettingsTest helpers turn
 * auto-activation on and change the orientation, and Save writes both to the database.
 * Restore-global puts back the global orientation, checked both in the per-app prefs and on the
 * new screen, while auto-activation stays on. Last, the menu starts the global SettingsActivity.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.prefs.SettingsActivity;
import com.privenex.tiltscroll.targetApps.TargetApp;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualPrefsHelper;
import com.privenex.tiltscroll.targetApps.individualPrefs.IndividualSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A managed app's own settings: edit, save, restore the global settings, open the global settings. */
@RunWith(FreshAppRunner.class)
public class PerAppSettingsTest {
	private final ServiceHost mHost = new ServiceHost();

	@Test
	public void editsSavesRestoresGlobalAndOpensGlobalSettings() throws Exception {
		// Called before the database is seeded, because seeding happens here before any activity
		// is built.
		G.init(RuntimeEnvironment.getApplication());
		TargetApp stored = new TargetApp("com.example.mail");
		// The stored app starts from the global values, so its orientation equals
		// globalOrientation, as the summary check confirms.
		G.getTargetAppsManager().loadGlobalSettings(stored);
		G.getTargetAppsDB().addApp(stored);
		String globalOrientation = G.getPrefHelper().getOrientation();
		// Global "h" gives "v", and any other value gives "h", so the edit below always changes
		// the orientation.
		String other = "h".equals(globalOrientation) ? "v" : "h";

		// The row of the Apps list opens the app's settings.
		ServiceHost.addAccelerometer();
		Intent apps = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_APPS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, apps).setup().visible().get();
		ListView managed = (ListView) main.findViewById(R.id.lvApps);
		// Waits for the list to load the one seeded row.
		assertTrue(mHost.runUntil(() -> managed.getCount() == 1, 5000));
		managed.performItemClick(null, 0, 0);
		// The row starts the app's settings for result, and the test builds that activity itself
		// from the started intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		IndividualSettingsActivity settings = Robolectric.buildActivity(IndividualSettingsActivity.class, request.intent)
				.setup().visible().get();
		// The Save item is kept so its visibility can be checked after each change.
		MenuItem save = ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
		PreferenceFragment screen = SettingsTest.shownScreen(settings);
		assertEquals(settings.getString("h".equals(globalOrientation) ? R.string.label_orientation_h : R.string.label_orientation_v),
				screen.findPreference(IndividualPrefsHelper.KEY_PREF_ORIENTATION).getSummary());

		// Edit: auto-activation on, another orientation; Save shows, and saving stores them.
		SettingsTest.clickPreference(screen, IndividualPrefsHelper.KEY_PREF_ENABLE_AUTO_ACTIVATION);
		SettingsTest.clickPreference(screen, IndividualPrefsHelper.KEY_PREF_ORIENTATION);
		// Index 1 picks "h" and index 0 picks "v", the entry order this dialog is expected to
		// have.
		SettingsTest.pickInListDialog("h".equals(other) ? 1 : 0);
		// Save appears only once a value differs from what is stored.
		assertTrue(mHost.runUntil(save::isVisible, 5000));
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertFalse(save.isVisible());
		TargetApp saved = G.getTargetAppsDB().getOneByPackage("com.example.mail");
		assertTrue(saved.getEnableAutoActivation());
		assertEquals(other, saved.getOrientation());

		// Restore global settings: the screen comes back with the global values, which Save stores.
		SettingsTest.clickPreference(screen, IndividualPrefsHelper.KEY_PREF_RESTORE_GLOBAL_SETTINGS);
		SettingsTest.idle();
		// Restoring shows a new screen fragment, so the old reference is replaced.
		screen = SettingsTest.shownScreen(settings);
		assertEquals(globalOrientation, G.getIndividualPrefsHelper().getOrientation());
		assertEquals(globalOrientation,
				((android.preference.ListPreference) screen.findPreference(IndividualPrefsHelper.KEY_PREF_ORIENTATION)).getValue());
		// The restored orientation differs from the saved "other", so Save shows again.
		assertTrue(mHost.runUntil(save::isVisible, 5000));
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertEquals(globalOrientation, G.getTargetAppsDB().getOneByPackage("com.example.mail").getOrientation());
		// Restoring the global settings leaves the saved auto-activation on.
		assertTrue(G.getTargetAppsDB().getOneByPackage("com.example.mail").getEnableAutoActivation());

		// The menu opens the global settings.
		shadowOf(settings).clickMenuItem(R.id.action_settings);
		// Reads the next activity the settings screen started, which must be the global settings.
		assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
