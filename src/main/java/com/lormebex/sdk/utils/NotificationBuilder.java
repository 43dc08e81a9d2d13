/*
 * Builds a system notification for a push message, using a custom layout filled with the app icon,
 * title and body; tapping it launches the host app. Only the common style is handled: build
 * returns null for any other view type, and for common messages buildStyle sets icon, flags and
 * content view before the launch intent is attached.
 */
package com.lormebex.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.bean.PushMessage;

public class NotificationBuilder {
	private static final String TAG = "NotificationBuilder";
	private static NotificationBuilder instance = null;

	public static final int NOTIFY_ACTION_TYPE_WEB = 1;
	public static final int NOTIFY_ACTION_TYPE_ENTER = 2;
	
	//默认
	public static final int NOTIFY_STYLE_TYPE_COMMON = 1;
	public static final int NOTIFY_STYLE_TYPE_BANNER = 2;
	
	 /**
	  * Lazily creates the single shared instance on the first call.
	  */
	 public static NotificationBuilder getInstance() {
		 if (instance == null) {
			instance = new NotificationBuilder();
		}
		return instance;
	 }
	 
	@SuppressLint("NewApi")
	public Notification build (Context context,PushMessage msg) {
		 if (msg.viewType != NOTIFY_STYLE_TYPE_COMMON) {
			return null;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The builder is given no fields; the notification's public fields are set directly
		// afterwards instead.
		Notification notification = builder.build();
		buildStyle(context, notification,msg);		
		notification.contentIntent = getPendingIntent(context, msg);
		return notification;
	}

	private PendingIntent getPendingIntent(Context context,PushMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 and the app's launch intent are the same for every message, so all
		// notifications share one PendingIntent; FLAG_ONE_SHOT lets it fire only once.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}
	
	@SuppressLint("NewApi")
	private void buildStyle(Context context,Notification notification,PushMessage msg){
		ImageFetcher imageFetcher = new ImageFetcher(context);
		imageFetcher.setStrictMode(true);		
		ApplicationInfo info = context.getApplicationInfo();
		// Before Lollipop the app icon is used; from Lollipop on the drawable named gump_push_icon
		// is tried first, and a lookup result of 0 falls back to the app icon.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			notification.icon = info.icon;
		}else{
			notification.icon = ResUtil.getDrawableId(context, "gump_push_icon");
			if (notification.icon == 0) {
				notification.icon = info.icon;
			}
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;		
		switch (msg.viewType) {
		case NOTIFY_STYLE_TYPE_COMMON:			
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),ResUtil.getLayoutId(context, "custom_notification"));
			notification.contentView = remoteView;
			
			fillContentView(context, msg, remoteView);
			break;
		default:
			break;
		}
	}

	private void fillContentView(Context context,PushMessage msg, RemoteViews remoteView) {
		ApplicationInfo info = context.getApplicationInfo();
		remoteView.setImageViewResource(ResUtil.getId(context, "icon"), info.icon);
		remoteView.setTextViewText(ResUtil.getId(context, "title"), msg.title);
		remoteView.setTextViewText(ResUtil.getId(context, "desc"), msg.body);
	}
}
