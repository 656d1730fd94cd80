/*
 * Shows a calendar and, under it, the titles of the events on the picked day. onCreate loads
 * today's events, and each date change in the calendar calls LoadEvents again. LoadEvents queries
 * shown (status 1) events in the current language whose eventDate falls within that day, then
 * refills the list adapter in the callback. A query error is passed to AccountModel.logout and the
 * list is left unchanged.
 */
package com.welverex.imcn;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welverex.imcn.Utils.AccountModel;
import com.welverex.imcn.Utils.Globals;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends AppCompatActivity implements CalendarView.OnDateChangeListener {

    private TextView mEmptyView;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        Globals.fixActivityTitle(this);
        try {
            // The title from the "title" extra is set after fixActivityTitle, so it replaces
            // whatever that call set.
            this.setTitle(getIntent().getStringExtra("title"));
        }catch (Exception ex){}

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEmptyView = (TextView) findViewById(R.id.events_empty);
        // The adapter is built on a growable ArrayList so that clear and add in the query callback
        // can change it.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.events_list)).setAdapter(mAdapter);
        ((CalendarView) findViewById(R.id.calendar_view)).setOnDateChangeListener(this);

        // The calendar starts on today.
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, the same as the month CalendarView passes to
        // onSelectedDayChange, so both callers hand LoadEvents the same form.
        LoadEvents(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        LoadEvents(year, month, dayOfMonth);
    }

    /**
     * Lists the events of the day, from its local midnight to the next one.
     */
    private void LoadEvents(int year, int month, int dayOfMonth) {
        Calendar start = Calendar.getInstance();
        // clear() zeroes the time fields, so start is midnight; without it, picking a day at 14:30
        // would start the range at 14:30 and miss that morning's events.
        start.clear();
        start.set(year, month, dayOfMonth);
        Calendar end = (Calendar) start.clone();
        // Adding a day rolls over month and year ends, e.g. 31 December becomes 1 January of the
        // next year.
        end.add(Calendar.DAY_OF_MONTH, 1);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");
        query.whereEqualTo("status", 1);
        query.whereEqualTo("langId", Globals.getLocaleLangID(this));
        query.whereGreaterThanOrEqualTo("eventDate", start.getTime());
        query.whereLessThan("eventDate", end.getTime());
        query.orderByAscending("eventDate");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> events, ParseException e) {
                if (e != null) {
                    AccountModel.logout(CalendarActivity.this, e);
                    return;
                }
                // The previous day's rows are removed first so only the new day's titles remain.
                mAdapter.clear();
                for (ParseObject event : events)
                    mAdapter.add(event.getString("eventTitle"));
                mEmptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
