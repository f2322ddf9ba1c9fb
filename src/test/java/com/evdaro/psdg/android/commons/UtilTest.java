package com.evdaro.psdg.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

  private static long at(int hour) {
    // A fixed date at half past the given hour, in the default time zone, so day-of-month checks
    // are known.
    Calendar cal = new GregorianCalendar(2026, Calendar.MARCH, 10, hour, 30);
    return cal.getTimeInMillis();
  }

  @Test
  public void daytimeUpdatesMoveToTheNightOrEvening() {
    // The moved time is random, so it is tried 50 times: 21:00 or later the same day, or up to
    // 06:59 the next day.
    for (int i = 0; i < 50; i++) {
      long moved = Util.findOffHoursTime(at(12));
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(moved);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      if (hour >= 21) {
        assertEquals(10, cal.get(Calendar.DAY_OF_MONTH));
      } else {
        assertTrue("hour " + hour, hour <= 6);
        assertEquals(11, cal.get(Calendar.DAY_OF_MONTH));
      }
    }
  }

  @Test
  public void nightUpdatesStayWhereTheyAre() {
    // 22:30 and 06:30 are off hours already and come back unchanged.
    assertEquals(at(22), Util.findOffHoursTime(at(22)));
    assertEquals(at(6), Util.findOffHoursTime(at(6)));
  }
}
