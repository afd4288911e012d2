/*
 * Runs the app's start through SplashScreenActivity under Robolectric and checks what it leaves
 * behind: today's date under "noti" in the "noticheck" preferences, a repeating alarm, and a
 * delayed start of MainActivity. launch returns the alarm the splash scheduled, and fireAlarm
 * sends it and returns the first notification posted, or null. The two reminder tests differ only
 * in the stored date when the alarm fires.
 */
package com.fenrotia.makecustomtshirt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrotia.makecustomtshirt.Activities.MainActivity;
import com.fenrotia.makecustomtshirt.Activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static com.fenrotia.makecustomtshirt.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start through the splash screen, and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartAndReminderTest {

    /**
     * Today shifted by the given days in dd-MM-yyyy, the form the tests expect under "noti"; -1
     * gives yesterday.
     */
    private static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    /**
     * setup() takes the splash through create, start and resume; the returned alarm is null if
     * none was set.
     */
    private ShadowAlarmManager.ScheduledAlarm launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    private Notification fireAlarm(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending only queues the alarm's receiver; idling the main looper runs it, so any
        // notification is posted before the list is read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void splashStoresTodaySchedulesTenOClockAndOpensMainAfterThreeSeconds() {
        ShadowAlarmManager.ScheduledAlarm alarm = launch();

        assertEquals(date(0), app().getSharedPreferences("noticheck", Context.MODE_PRIVATE).getString("noti", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);

        // Brackets the three-second delay: nothing has started after 2900 ms, and after 200 more
        // (3100 in all) startNext fails unless MainActivity was started.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestSupport.startNext(MainActivity.class);
    }

    @Test
    public void reminderOnADayTheAppWasNotOpenedOpensTheSplash() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = launch();
        // The next day: the stored date is now yesterday's.
        SharedPreferences prefs = app().getSharedPreferences("noticheck", Context.MODE_PRIVATE);
        // commit() writes at once, so the receiver reads yesterday's date.
        prefs.edit().putString("noti", date(-1)).commit();

        Notification notification = fireAlarm(alarm);

        assertEquals(app().getString(R.string.reminder_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap target must be the splash screen, not MainActivity.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noReminderOnTheDayTheAppWasOpened() throws Exception {
        // The launch stores today's date, so firing straight away must post nothing.
        assertNull(fireAlarm(launch()));
    }
}
