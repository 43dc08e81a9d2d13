/*
 * A started service that polls for push messages on one scheduled thread. The first poll runs 15
 * minutes after onCreate, and each poll schedules the next one when it finishes, so polls never
 * overlap. Each message becomes a notification, and its id is recorded in preferences. A push
 * acknowledgement is then posted on a separate thread. onDestroy's shutdownNow ends the chain.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.PushFetchService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.NotificationBuilder;
import com.lormebex.sdk.utils.Utils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {
    private ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
    private NotificationManager nm;
    
    // 15分钟
    private long timeInterval = 15 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        ses.schedule(pushTask, timeInterval, TimeUnit.MILLISECONDS);
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        ses.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; scheduling
        // happens in onCreate, so repeated startService calls add no extra polls.
        return START_STICKY;
    }

    TimerTask pushTask = new TimerTask() {
        
        @Override
        public void run() {
            PushFetchService fetchService = new PushFetchService(getApplicationContext());
            List<PushMessage> messages = fetchService.getData();
            if (messages != null) {
                NotificationBuilder builder = new NotificationBuilder();
                for (PushMessage msg : messages) {
                    // Each message overwrites the interval, so the last message in the list sets
                    // the next delay in milliseconds. A null or empty list keeps the previous
                    // value.
                    timeInterval  = msg.timeInterval;
                    Notification notification = builder.build(getApplicationContext(), msg);
                    if (notification == null) {
                        // A message that builds no notification is skipped, with no id recorded
                        // and no acknowledgement sent.
                        continue;
                    }
                    // Failures in notify, the preference update or starting the acknowledgement
                    // are caught per message, so the remaining messages are still handled.
                    try {
                        nm.notify(msg.id + 1, notification);
                        GumpPreference.getPreference(getApplicationContext()).updatePushIds(msg.id + "");
                        pushTrack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only if getData and the loop do not throw; an uncaught exception ends this
            // run before rescheduling, and no further polls follow.
            ses.schedule(pushTask, timeInterval, TimeUnit.MILLISECONDS);
        }
    };
    
    private void pushTrack(){
        // Each delivered notification starts its own thread; the response status is only logged.
        new Thread() {
        	@Override
    		public void run() {
    			DefaultRESTClient client = DefaultRESTClient.create("http://pb.pushvendor.example");
    			client.setRequestEntity(new RequestEntityImplJSON());
    			Response resp = client.path(Constants.statisticsModel)
    					.query("sdk_app_id", GumpSDK.appId)
    					.query("event", "push_ack")
    					.query("device_id", Utils.getDeviceId(PushService.this.getApplicationContext()))
    					.post();
    			Logger.d("Gump PushService", "ping?app=sdk&stream=sce,"+resp.getHttpStatus());
    		}
        }.start();
    }

}
