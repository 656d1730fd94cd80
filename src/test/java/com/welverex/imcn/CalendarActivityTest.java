/*
 * Checks that the calendar screen takes its title from the intent, lists a chosen day's events
 * from the server in order, and shows the no-events message instead when a day has none.
 */
package com.welverex.imcn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class CalendarActivityTest extends AppTestBase {

    @Test
    public void listsTheEventsOfTheChosenDayOrSaysThereAreNone() throws Exception {
        signIn("student1");
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("title", "Activities")).setup().get();
        assertEquals("Activities", a.getTitle().toString());
        ListView list = a.findViewById(R.id.events_list);
        View empty = a.findViewById(R.id.events_empty);
        CalendarView calendar = a.findViewById(R.id.calendar_view);
        // Today may or may not have events, so either outcome ends the first wait.
        waitFor("today's events", () -> list.getCount() > 0 || empty.getVisibility() == View.VISIBLE);

        // Calls the day listener directly rather than through the widget; the month is zero-based,
        // as in Calendar.
        a.onSelectedDayChange(calendar, 2026, Calendar.DECEMBER, 20);
        waitFor("events of 2026-12-20", () -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        assertEquals("Health fair", list.getItemAtPosition(0));
        assertEquals("Blood donation day", list.getItemAtPosition(1));
        assertEquals(View.GONE, empty.getVisibility());

        a.onSelectedDayChange(calendar, 2026, Calendar.DECEMBER, 22);
        waitFor("no events on 2026-12-22", () -> empty.getVisibility() == View.VISIBLE);
        // An empty day must also clear the rows of the previous day.
        assertEquals(0, list.getCount());
        assertEquals(a.getString(R.string.calendar_no_events), ((android.widget.TextView) empty).getText().toString());
    }
}
