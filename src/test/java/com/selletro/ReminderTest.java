/*
 * Tests the daily alarm MainActivity sets when it starts. startAt moves the default time zone to
 * choose the local hour, starts the activity and returns the AlarmManager shadow.
 * dailyAlarmAtHalfPastTen checks that exactly one alarm is scheduled, on the expected day at 10:30
 * local, repeating daily and aimed at AlarmReceiver. The default zone is global to the JVM, so
 * restoreZone puts it back after each test.
 */
package com.selletro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder; the local hour of the start is chosen through the default time zone. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Saved before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager startAt(int hour) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The offset comes from the current UTC hour. For hour 9 at 14:00 UTC, 9 − 14 = −5 gives
        // GMT-05:00, so local time reads 09:xx.
        int utcHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utcHour)));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private static ScheduledAlarm dailyAlarmAtHalfPastTen(List<ScheduledAlarm> alarms, int daysAhead) {
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        Calendar expected = Calendar.getInstance();
        // Today plus daysAhead in the chosen zone, so 0 means the alarm falls later today.
        expected.add(Calendar.DAY_OF_YEAR, daysAhead);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void startedAtNineTheReminderComesTodayAndOpensTheApp() {
        ShadowAlarmManager alarms = startAt(9);
        // Firing the alarm sends the broadcast, and idling lets AlarmReceiver run before the
        // notifications are read.
        alarms.fireAlarm(dailyAlarmAtHalfPastTen(alarms.getScheduledAlarms(), 0));
        shadowOf(getMainLooper()).idle();

        List<Notification> posted =
                shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The reminder's tap intent opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startedAtElevenTheReminderComesTomorrow() {
        // At 11:00 today's 10:30 has passed, so the first trigger moves to tomorrow.
        dailyAlarmAtHalfPastTen(startAt(11).getScheduledAlarms(), 1);
    }

    @Test
    public void startedAtSevenPmNoReminderIsSet() {
        assertTrue(startAt(19).getScheduledAlarms().isEmpty());
    }
}
