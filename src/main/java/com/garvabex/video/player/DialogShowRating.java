/*
 * Activity that asks for a rating and stores the result in the preferences returned by
 * Global.getPrefs. "Later" pushes the stored rating day counter forward by five. Cancel and OK
 * both set the SHOW_RATING flag, and OK also opens the app's Google Play page. Each choice closes
 * the activity with the same fade animation that is used on start.
 */
package com.garvabex.video.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogShowRating extends Activity {

    TextView btn_cl;
    TextView btn_ok;
    TextView btn_later;
    RelativeLayout dialog_fon;
    SharedPreferences prefs;
    Context context;

    @Override
    public void onStart() {

        super.onStart();
        overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_rating);

        context = this;
        prefs = Global.getPrefs(context);

        btn_cl = findViewById(R.id.btn_cansel);
        btn_ok = findViewById(R.id.btn_ok);
        btn_later = findViewById(R.id.btn_later);
        dialog_fon = findViewById(R.id.dialog_fon);

        // The empty listener makes the background take taps without doing anything, so only the
        // buttons act.
        dialog_fon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter starts at 0 when it is unset; for example, a stored 5 becomes 10
                // after another tap on Later.
                int days = prefs.getInt(PrefsName.PREFS_SHOW_RATING_DAY,0);
                days = days + 5;
                prefs.edit().putInt(PrefsName.PREFS_SHOW_RATING_DAY, days).apply();
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });

        btn_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(PrefsName.SHOW_RATING, true).apply();
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean(PrefsName.SHOW_RATING, true).apply();

                String appPackageName = getPackageName();
                try {
                    // The market URI needs an installed app that can handle it. Without one,
                    // ActivityNotFoundException is thrown and the web address for the same package
                    // name is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
                overridePendingTransition(R.anim.fade_in_end_btn, R.anim.fade_out_end_btn);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the prompt can only be left through one of its buttons, so
        // a choice is always recorded.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
