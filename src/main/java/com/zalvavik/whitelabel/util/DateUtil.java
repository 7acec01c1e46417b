/*
 * Converts between calendar dates and strings in the app's pretty and JSON formats, and links a
 * date picker to a listener that wants both strings. LinkingOnDateSetListener builds a calendar
 * from the picked day, formats it twice and passes the results on with the field tag it was
 * created with. When a JSON string fails to parse, getCalendarFromJSONDateString returns null and
 * convertDateStringFromJsonToPretty returns the input unchanged.
 */
package com.zalvavik.whitelabel.util;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.zalvavik.whitelabel.constant.C;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Receives a picked date together with the tag of the field it was picked for, both as a
     * Calendar and as pretty and JSON strings.
     */
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int fieldTag, Calendar date, String prettyDate, String jsonDate);
    }

    /**
     * Hands the date picked in a CalendarDatePickerDialog on, with its field tag and formatted strings.
     */
    public static class LinkingOnDateSetListener implements CalendarDatePickerDialog.OnDateSetListener {

        /**
         * Held weakly, so the target can be collected while the dialog is still open; a pick made
         * after that is dropped.
         */
        private final WeakReference<OnDateSetListener> listener;
        /**
         * Identifies which field the dialog was opened for, so one target can serve several date
         * fields.
         */
        private final int fieldTag;

        public LinkingOnDateSetListener(OnDateSetListener listener, int fieldTag) {
            this.listener = new WeakReference<OnDateSetListener>(listener);
            this.fieldTag = fieldTag;
        }

        @Override
        public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            OnDateSetListener target = listener.get();
            if (target != null) {
                Calendar calendar = getCalendarFromYearMonthDay(year, monthOfYear, dayOfMonth);
                target.onDateSet(dialog, fieldTag, calendar,
                        getDateStringFromCalendar(calendar, C.date.format.pretty),
                        getDateStringFromCalendar(calendar, C.date.format.json));
            }
        }
    }

    public static Calendar getCalendarFromYearMonthDay(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the result is midnight of the given day with no
        // time left over from now. The month is zero-based, as Calendar.set expects.
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar;
    }

    public static String getDateStringFromCalendar(Calendar calendar, String simpleDateFormatPattern) {
        // Creates a new SimpleDateFormat on each call in the default locale; SimpleDateFormat
        // instances must not be shared across threads.
        return new SimpleDateFormat(simpleDateFormatPattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * @return the calendar of a date in the JSON format, or null when it does not parse
     */
    public static Calendar getCalendarFromJSONDateString(String jsonDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Only ParseException becomes null; a null jsonDate makes parse throw
            // NullPointerException instead.
            calendar.setTime(new SimpleDateFormat(C.date.format.json, Locale.getDefault()).parse(jsonDate));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateStringFromJsonToPretty(String jsonDate) {
        Calendar calendar = getCalendarFromJSONDateString(jsonDate);
        return calendar == null ? jsonDate : getDateStringFromCalendar(calendar, C.date.format.pretty);
    }
}
