package com.privenex.tiltscroll.pro;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.privenex.tiltscroll.helpers.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.privenex.tiltscroll.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshAppRunner.class)
public class UpgradeHelperTest {

	/** Billing is set up on a thread of its own: a result that comes before is not billing's. */
	@Test
	public void activityResultBeforeBillingSetupIsNotBillings() {
		G.init(RuntimeEnvironment.getApplication());
		G.getUpgradeHelper().release();
		assertFalse(G.getUpgradeHelper().handleActivityResult(UpgradeHelper.RC_REQUEST, Activity.RESULT_OK, null));
	}
}
