package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.privenex.tiltscroll.helpers.G;
import com.privenex.tiltscroll.targetApps.installedApps.InstalledAppsActivity;
import com.privenex.tiltscroll.targetApps.installedApps.loader.InstalledAppEntry;
import com.privenex.tiltscroll.targetApps.managedApps.ManagedAppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Managed apps added through the installed-apps picker, the free limit of three, delete. */
@RunWith(FreshAppRunner.class)
public class ManagedAppsTest {
	private final ServiceHost mHost = new ServiceHost();

	@Test
	public void addsThroughThePickerUpToTheFreeLimitAndDeletes() throws Exception {
		for (String name : new String[] { "Mail", "Maps", "Music", "News", "Notes" })
			install("com.example." + name.toLowerCase(), name);
		install("com.android.systemui", "System UI");

		ServiceHost.addAccelerometer();
		Intent apps = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_APPS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, apps).setup().visible().get();
		ListView managed = (ListView) main.findViewById(R.id.lvApps);
		assertEquals(0, managed.getCount());

		// Add: the picker offers the installed apps but the ignored system UI; search "ma", tick both hits, go up.
		List<String> offered = pick(main, "ma", 2, "");
		assertEquals(5, offered.size());
		assertFalse(offered.contains("com.android.systemui"));
		assertTrue(mHost.runUntil(() -> managed.getCount() == 2, 5000));
		assertEquals("com.example.mail", ((ManagedAppEntry) managed.getItemAtPosition(0)).getPackageName());
		assertEquals("com.example.maps", ((ManagedAppEntry) managed.getItemAtPosition(1)).getPackageName());

		// The picker no longer offers those two; of two more picked (a search hides the first before
		// going up) only one fits, and the pro message shows.
		offered = pick(main, "", 2, "news");
		assertEquals(3, offered.size());
		assertTrue(mHost.runUntil(() -> managed.getCount() == 3, 5000));
		assertEquals(3, G.getTargetAppsDB().getAppsCount());
		assertTrue(G.getTargetAppsDB().exists("com.example.music"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(SettingsTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.pro_alert_targetAppsRestriction)));

		// Delete: selection mode, tick the first row, accept.
		main.findViewById(R.id.ibActionDelete).performClick();
		managed.performItemClick(null, 0, 0);
		main.findViewById(R.id.ibActionAccept).performClick();
		assertTrue(mHost.runUntil(() -> managed.getCount() == 2, 5000));
		assertFalse(G.getTargetAppsDB().exists("com.example.mail"));
	}

	private static void install(String packageName, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
		assertTrue(apk.createNewFile());
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Taps add, filters the picker with the query, ticks the first rows, filters with the later
	 * query and goes up; hands the result back to the list. Returns the packages the picker offered.
	 */
	private List<String> pick(MainActivity main, String query, int count, String laterQuery) throws Exception {
		main.findViewById(R.id.ibActionAdd).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(InstalledAppsActivity.class.getName(), request.intent.getComponent().getClassName());
		InstalledAppsActivity picker = Robolectric.buildActivity(InstalledAppsActivity.class, request.intent).setup().visible().get();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertTrue(mHost.runUntil(() -> list.getAdapter() != null && list.getCount() > 0 && list.isShown(), 5000));
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			offered.add(((InstalledAppEntry) list.getItemAtPosition(i)).getPackageName());

		search(picker, list, query, offered.size());
		for (int i = 0; i < count; i++)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		search(picker, list, laterQuery, list.getCount());
		shadowOf(picker).clickMenuItem(android.R.id.home);
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return offered;
	}

	/** Types the query, if any, in the picker's search and waits for the list to narrow. */
	private void search(InstalledAppsActivity picker, ListView list, String query, int shown) throws Exception {
		if (query.isEmpty())
			return;
		Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
		SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.actionSearch));
		search.setQuery(query, false);
		assertTrue(mHost.runUntil(() -> list.getCount() < shown, 5000));
	}
}
