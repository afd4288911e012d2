/*
 * Records today's date in shared preferences, schedules a daily wake-up broadcast to
 * AlarmReceiver, then opens MainActivity and finishes. The static MainActivity.exitConfirmed flag
 * picks the path: when it is false the splash stays on screen for three seconds first, otherwise
 * MainActivity starts at once.
 */
package com.fenrotia.makecustomtshirt.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.Util.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashScreenActivity extends AppCompatActivity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        //---------------------------NOTIFICATION TIME SET
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(calendar.getTime());
        // The date string, in dd-MM-yyyy form, is stored under the key "noti". commit() writes it
        // synchronously, before the alarm is set.
        SharedPreferences.Editor editor = getSharedPreferences("noticheck", Context.MODE_PRIVATE).edit();
        editor.putString("noti", formattedDate);
        editor.commit();


        // Only the time of day changes, so the first trigger is 10:00:00 today. If that moment has
        // already passed, AlarmManager fires the alarm at once and then every 24 hours.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        PendingIntent pendingIntent;
        final int id = 0;
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each launch, so
        // setRepeating replaces the earlier alarm instead of adding another.
        pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);


        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


        if (MainActivity.exitConfirmed == false)
        {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(i);
                    // finish() drops the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }, 3000);
        }else{

            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }





    }


}
