/*
 * Lets the user pick a date range in a calendar running from today to five years ahead, and
 * returns it to the calling activity. The Done menu item returns the first and last selected dates
 * as the extras "start_date" and "end_date". The clear item returns RESULT_OK with no extras, and
 * Done with nothing selected just closes the screen.
 */
package com.beldero.elseplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.EBaseActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Activity to set date period
 */
public class ETravelPeriodActivity extends EBaseActivity {

    /**
     * The request code callers can use when starting this screen for a result.
     */
    public static final int CALENDAR_REQUEST_CODE = 10;

    private static final String TAG = "TravelPeriodActivity";
    private CalendarPickerView calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_period);

        final Calendar maxDate = Calendar.getInstance();
        // The selectable window ends five years from now.
        maxDate.add(Calendar.YEAR, 5);

        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        calendar.init(new Date(), maxDate.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE);

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(final Date date) {

            }

            @Override
            public void onDateSelected(final Date date) {

            }
        });

        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setTitle(R.string.select_a_travel_period);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.travel_period_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_travel_done) {

            Log.e(TAG, "calendar " + calendar.getSelectedDates());

            if (calendar.getSelectedDates() != null && !calendar.getSelectedDates().isEmpty()) {

                // The first and last entries become the period's bounds. If a single day is
                // selected, both extras carry that same date.
                int size = calendar.getSelectedDates().size();

                Intent intent = new Intent();
                intent.putExtra("start_date", calendar.getSelectedDates().get(0));
                intent.putExtra("end_date", calendar.getSelectedDates().get(size - 1));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }

        } else if (id == R.id.action_travel_empty) {
            // An OK result without date extras tells the caller the period was cleared.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
