package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.managers.RunningAppsManager;
import com.privenex.taflib.types.Dimension;

/**
 * Static entry point. init(Context) must run before any helper whose singleton reads getContext()
 * when it is first created, such as IOHelper.
 */
public class Gtaf {
	private static String TAG = Gtaf.class.getSimpleName();
	
    private static volatile Handler mHandler;
    private static volatile HandlerThread mThread;
    private static Context mContext;

    private static boolean mIsBeta = false;
    
	/**
	 * Only the first non-null context is kept, and it is kept as the application context so no
	 * Activity is held statically. The HandlerThread is started by the first call only.
	 */
	public static void init(Context context){
		if(mContext == null && context != null){
			mContext = context.getApplicationContext();
		}
		
	    if (mThread == null) {
	        mThread = new HandlerThread("");
	        mThread.start();
	        mHandler = new Handler(mThread.getLooper());
	    }
	}



 
///------------------ Helpers ----------------------------------------

	public static GraphicsHelper getGraphicsHelper(){
		return GraphicsHelper.getInstance();
	}
	
	public static SensorsHelper getSensorsHelper(){
		return SensorsHelper.getInstance();
	}
	
	public static ShellHelper getShellHelper(){
		return ShellHelper.getInstance();
	}
	
	public static DisplayHelper getDisplayHelper(){
		return DisplayHelper.getInstance();
	}
	
	public static PackageHelper getPackageHelper(){
		return PackageHelper.getInstance();
	}
	
	
	public static IOHelper getIOHelper(){
		return IOHelper.getInstance();
	}
	
	public static LogHelper getLog(){
		return LogHelper.getInstance();
	}

	public static ProcessHelper getProcessHelper(){
		return ProcessHelper.getInstance();
	}
	
	public static MsgHelper getMsgHelper(){
		return MsgHelper.getInstance();
	}
	
	public static AppHelper getAppHelper(){
		return AppHelper.getInstance();
	}
	
	public static ViewHelper getViewHelper(){
		return ViewHelper.getInstance();
	}
	
	public static MarketHelper getMarketHelper(){
		return MarketHelper.getInstance();
	}
	
	
	public static DrawHelper getDrawHelper(){
		return DrawHelper.getInstance();
	}
	
	public static OSHelper getOSHelper(){
		return OSHelper.getInstance();
	}
	
	public static RootHelper getRootHelper(){
		return RootHelper.getInstance();
	}
	
	public static IntentHelper getIntentHelper(){
		return IntentHelper.getInstance();
	}
	
	public static ThemeHelper getThemeHelper(){
		return ThemeHelper.getInstance();
	}
	
	public static AccessibilityHelper getAccessibilityHelper(){
		return AccessibilityHelper.getInstance();
	}
	
	public static SoundHelper getSoundHelper(){
		return SoundHelper.getInstance();
	}
	
	public static RunningAppsManager getRunningAppsManager(){
		return RunningAppsManager.getInstance();
	}
	
	public static Context getContext(){
		return mContext;
	}


	
	
///-----------  Helpers -----------------------------------
	public static int getScreenHeight(){
		return Gtaf.getDisplayHelper().getScreenSize().height;
	}
	
	public static int getScreenWidth(){
		return Gtaf.getDisplayHelper().getScreenSize().width;
	}
	
	public static int getScreenRawHeight(){
		return Gtaf.getDisplayHelper().getScreenRawSize().height;
	}
	
	public static int getScreenRawWidth(){
		return Gtaf.getDisplayHelper().getScreenRawSize().width;
	}	

	public static int getScreenNativeHeight(){
		return Gtaf.getDisplayHelper().getScreenNativeSize().height;
	}
	
	public static int getScreenNativeWidth(){
		return Gtaf.getDisplayHelper().getScreenNativeSize().width;
	}		
	
	/**
	 * Shorter side of the raw screen size, e.g. 1080x1920 gives 1080.
	 */
	public static int getScreenDiameter(){
		Dimension size = Gtaf.getDisplayHelper().getScreenRawSize();
		return size.width < size.height ? size.width : size.height;		
	}		
 
	
        
	public static boolean isDebug(){
		return getAppHelper().isDebug();
	
	}
	
	public static void setBeta(boolean enabled){
		mIsBeta = enabled;
	}
	
	/**
	 * True only in a debug build after setBeta(true). In a release build setBeta has no effect.
	 */
	public static boolean isBeta(){
		return isDebug() && mIsBeta;
	}
}
