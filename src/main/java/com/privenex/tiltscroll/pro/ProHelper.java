/*
 * Keeps one shared, lazily created instance that owns the locked-feature message dialog and the
 * app title for the current pro state. The first call to getInstance or get loads the Loader
 * holder, which runs the constructor with G.getContext() and reads all strings through the Gtaf
 * app helper. updateProState stores the upgrade flag in preferences and then calls applyProState,
 * which sets the global pro flag and picks the matching title.
 */
package com.privenex.tiltscroll.pro;

import android.app.FragmentManager;
import android.content.Context;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.ui.windows.MsgDialog;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.helpers.G;

public class ProHelper {
    static String TAG = ProHelper.class.getSimpleName();
    private MsgDialog mProFeaturesMsgDialog;

    private Context mContext;
    private String mProMessage;

    private String mAppTitle;


    /**
     * Both accessors return the same object; the first call from either one runs the constructor.
     */
    public static ProHelper getInstance() {
        return Loader.INSTANCE;
    }

    public static ProHelper get() {
        return Loader.INSTANCE;
    }


    private ProHelper(Context context) {
        mContext = context;

        String title = Gtaf.getAppHelper().getResString(R.string.flavorProFeatureDialogTitle);
        mProMessage = Gtaf.getAppHelper().getResString(R.string.flavorProFeatureDialogMsg);

        // The dialog is built once and reused, so every caller shares the same dialog and its
        // current message.
        mProFeaturesMsgDialog = new MsgDialog(title, mProMessage, R.drawable.ic_pro_lock);
        mProFeaturesMsgDialog.setTheme(R.style.AppTheme_ProLockDialog);
        // Until applyProState runs, getAppTitle returns the plain app name rather than the pro or
        // free variant.
        mAppTitle= Gtaf.getAppHelper().getResString(R.string.app_name);
    }


    public MsgDialog getProFeatureMsgDialog() {
        // The default message is set again here because showProMessage replaces the message on
        // this shared dialog.
        mProFeaturesMsgDialog.setMessage(mProMessage);

        return mProFeaturesMsgDialog;
    }

    public void showProMessage(FragmentManager fManager, String message) {
        mProFeaturesMsgDialog.setMessage(message);
        mProFeaturesMsgDialog.show(fManager);
    }

    /**
     * Changes only in-memory state: the G flag and the title. Nothing is saved to preferences
     * here.
     */
    public void applyProState(boolean isPro) {
        G.setIsPro(isPro);

        if (isPro) {
            mAppTitle= Gtaf.getAppHelper().getResString(R.string.app_name_pro);
        }
        else {
            mAppTitle= Gtaf.getAppHelper().getResString(R.string.app_name_free);
        }
    }

    public void updateProState(boolean isPro) {

        G.getPrefHelper().setIsAppUpgraded(isPro);
        applyProState(isPro);
        // Only the upgrade to pro changes the speed type and volume-button settings; a downgrade
        // leaves those preferences as they are.
        if  (isPro) {
            G.getPrefHelper().setSpeedType("speedVariable");

            G.getPrefHelper().setScrollAccelerationByVolumeButtonsInManualMode(true);
            G.getPrefHelper().setScrollToEndByVolumeButtonsInManualMode(true);
        }

    }

    public String getAppTitle() {
        return mAppTitle;
    }

    private static class Loader {
        private static final ProHelper INSTANCE = new ProHelper(G.getContext());
    }
}
