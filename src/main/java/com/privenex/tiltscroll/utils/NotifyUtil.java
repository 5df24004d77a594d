/*
 * Builds and posts the app's ongoing notification, which uses a custom layout with four buttons
 * that send action intents to the MainServer service. The caller sets whether the server is
 * active, and that choice picks both the toggle button's icon and the action it sends.
 * updateNotification rebuilds the whole notification and posts it under a fixed id, so each call
 * replaces the previous one.
 */
package com.privenex.tiltscroll.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.privenex.tiltscroll.MainActivity;
import com.privenex.tiltscroll.free.R;
import com.privenex.tiltscroll.logic.server.MainServer;

public class NotifyUtil {

	public static String TAG = NotifyUtil.class.getSimpleName();
	private Context mContext;

	private NotificationManager mNotificationManager;
	private RemoteViews mView;
	/**
	 * Read at build time, so set it before calling buildNotification or updateNotification.
	 */
	private boolean mIsServerActivated = false;


	public NotifyUtil(Context context){
		mContext = context;
	}

	public void setIsServerActivated(boolean on){
		mIsServerActivated = on;
	}
	

 
	/**
	 * A new RemoteViews is created first because setupListeners and the icon choice both write
	 * into mView.
	 */
	public Notification buildNotification() {

		mView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);

		// Creates an Intent for the Activity
		Intent notifyIntent =
				new Intent(mContext, MainActivity.class);
		// FLAG_UPDATE_CURRENT keeps a single pending intent for the activity and refreshes its
		// extras.
		PendingIntent notifyPendingIntent =
				PendingIntent.getActivity(
						mContext,
						0,
						notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);


		NotificationCompat.Builder b = new NotificationCompat.Builder(mContext)
		.setDefaults(Notification.DEFAULT_ALL )
		.setSmallIcon(R.mipmap.ic_launcher)
		.setPriority(Notification.PRIORITY_MIN )
		.setContentIntent(notifyPendingIntent)
		.setContent(mView)
				.setColor(Color.RED)
		;


		setupListeners();

		if(mIsServerActivated){
			mView.setImageViewResource(R.id.ivToggleActivation, R.drawable.ic_notify_deactivate);

		}else{
			mView.setImageViewResource(R.id.ivToggleActivation, R.drawable.ic_notify_activate);
		}

		return b.build();
	}

	/**
	 * Every pending intent uses request code 0, and only the intent action tells them apart, so
	 * each button gets its own pending intent.
	 */
	private void setupListeners(){

		PendingIntent unloadPendingIntent = null;
		Intent intent = new Intent(mContext, MainServer.class);
		intent.setAction(MainServer.ACTION_UNLOAD);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same action before
		// making a new one.
		unloadPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);



		PendingIntent settingsPendingIntent = null;
		Intent settingsIntent = new Intent(mContext, MainServer.class);
		settingsIntent.setAction(MainServer.ACTION_SETTINGS);
		settingsPendingIntent = PendingIntent.getService(mContext, 0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT);




		PendingIntent toggleActivationPendingIntent = null;
		Intent toggleActivationIntent = new Intent(mContext, MainServer.class);
		// The button sends the action opposite to the current state: deactivate when active, and
		// permanent activation otherwise.
		if(mIsServerActivated){
			toggleActivationIntent.setAction(MainServer.ACTION_DEACTIVATE);
		}else{
			toggleActivationIntent.setAction(MainServer.ACTION_ACTIVATE_PERMANENTLY);
		}
		toggleActivationPendingIntent = PendingIntent.getService(mContext, 0, toggleActivationIntent, PendingIntent.FLAG_CANCEL_CURRENT);




		PendingIntent widgetPendingIntent = null;
		Intent widgetIntent = new Intent(mContext, MainServer.class);
		widgetIntent.setAction(MainServer.ACTION_SHOW_WIDGET);
		widgetPendingIntent = PendingIntent.getService(mContext, 0, widgetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		
		mView.setOnClickPendingIntent(R.id.ivUnload, unloadPendingIntent);
		mView.setOnClickPendingIntent(R.id.ivSettings, settingsPendingIntent);
		mView.setOnClickPendingIntent(R.id.ivToggleActivation, toggleActivationPendingIntent);
		mView.setOnClickPendingIntent(R.id.ivWidget, widgetPendingIntent);

	}
	
	
	public void updateNotification(){
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each call replace the notification already shown.
		mNotificationManager.notify(1, buildNotification());
	}

}
