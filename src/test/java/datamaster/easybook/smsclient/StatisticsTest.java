/*
 * Tests how Statistics loads its counters from the "Stats" shared preferences. Each test seeds the
 * stored CurWDay and CurMonth relative to today, builds a Statistics on an SMSClient activity, and
 * checks the results. The cases covered are rollover of the day and month counts into their slots,
 * persistence through a second load, and the send limit with and without StopOnLimit.
 */
package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    final SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("Stats", Context.MODE_PRIVATE);
    final Calendar now = Calendar.getInstance();
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7. MONTH is zero-based, so adding 1 gives 1 to 12.
     */
    final int weekday = now.get(Calendar.DAY_OF_WEEK), month = now.get(Calendar.MONTH) + 1;
    /**
     * Wraps at the ends of the range: on a Sunday (1) yesterday is 7, and in January lastMonth is
     * 12.
     */
    final int yesterday = weekday == 1 ? 7 : weekday - 1, lastMonth = month == 1 ? 12 : month - 1;

    Statistics load() {
        // get() returns the activity instance without running its lifecycle, so it serves only as
        // the Context for Statistics.
        return new Statistics(Robolectric.buildActivity(SMSClient.class).get());
    }

    @Test
    public void newDayClosesTheDayIntoItsWeekdaySlot() {
        // Storing yesterday's weekday with the current month makes the load see a new day but the
        // same month. Only the day counts move into a slot, and MonthTX stays at 20.
        stored.edit().putInt("CurWDay", yesterday).putInt("CurMonth", month)
                .putInt("DayTX", 5).putInt("DayRX", 6).putInt("MonthTX", 20).commit();
        Statistics stats = load();
        assertEquals(5, stats.GetWeekDayTX(stats.Yesterday));
        assertEquals(6, stats.GetWeekDayRX(stats.Yesterday));
        assertEquals(0, stats.DayTX);
        assertEquals(20, stats.MonthTX);
        // Loading again from the saved preferences checks that the closed day's slot was
        // persisted.
        Statistics restarted = load();
        assertEquals(5, restarted.GetWeekDayTX(restarted.Yesterday));
    }

    @Test
    public void newMonthClosesTheMonthIntoItsSlot() {
        // Both the weekday and the month are one step behind, so the day and the month roll over
        // together.
        stored.edit().putInt("CurWDay", yesterday).putInt("CurMonth", lastMonth)
                .putInt("MonthTX", 20).putInt("MonthRX", 30).commit();
        Statistics stats = load();
        assertEquals(20, stats.GetMonthTX(stats.LastMonth));
        assertEquals(30, stats.GetMonthRX(stats.LastMonth));
        assertEquals(0, stats.MonthTX);
        Statistics restarted = load();
        assertEquals(20, restarted.GetMonthTX(restarted.LastMonth));
    }

    @Test
    public void sameDayKeepsTheCounts() {
        stored.edit().putInt("CurWDay", weekday).putInt("CurMonth", month).putInt("DayTX", 5).commit();
        assertEquals(5, load().DayTX);
    }

    @Test
    public void limitWithoutStopOnlyFlagsIt() {
        // With Limit 1 and no StopOnLimit, IncTX keeps returning false. The first call stays under
        // the limit, and the second call only sets LimitReached.
        stored.edit().putInt("Limit", 1).commit();
        Statistics stats = load();
        assertFalse(stats.IncTX());
        assertFalse(stats.LimitReached);
        assertFalse(stats.IncTX());
        assertTrue(stats.LimitReached);
    }

    @Test
    public void limitCountOutlivesARestart() {
        stored.edit().putInt("Limit", 1).putBoolean("StopOnLimit", true).commit();
        Statistics stats = load();
        assertFalse(stats.IncTX());
        // SaveData persists the one send. After the reload, IncTX returns true under StopOnLimit,
        // so the count survived.
        stats.SaveData();
        assertTrue(load().IncTX());
    }
}
