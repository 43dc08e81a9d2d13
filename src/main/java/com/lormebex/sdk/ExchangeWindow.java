/*
 * Shows a promotional image read from a file path passed in the intent. Tapping the image opens
 * the intent's downUrl with the device id appended; the close button only finishes. Opening the
 * window records the current time, which GumpPreference.isShowExchange uses to hold it back for 24
 * hours. On destroy, any activity stored in receiveAct is passed to GumpSDK.start.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class ExchangeWindow extends Activity {
    private ImageView img;
    private ImageView close;
    /**
     * Activity to hand to GumpSDK.start when this window is destroyed; it is cleared after use, so
     * start runs once per assignment.
     */
    public static Activity receiveAct = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResUtil.getLayoutId(getApplicationContext(), "ex_win"));
        img = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "web"));
        close = (ImageView) findViewById(ResUtil.getId(getApplicationContext(), "close"));

        Intent intent = getIntent();
        String picturePath = intent.getStringExtra("bitmap");
        final String downUrl = intent.getStringExtra("downUrl");
        // BitmapFactory.decodeFile returns null for a missing or undecodable path, which leaves
        // the image view empty.
        img.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The parameter is appended with &, so downUrl needs its own query string: x?a=1
                // becomes x?a=1&deviceId= plus the id.
                Uri uri = Uri.parse(downUrl+"&deviceId="+ Utils.getDeviceId(ExchangeWindow.this));
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The time is saved at creation, not on close, so the 24-hour gap starts when the image is
        // shown.
        GumpPreference.getPreference(this).setShowExchangeTime(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveAct != null) {
            GumpSDK.start(receiveAct);
            receiveAct = null;
        }

    }
}
