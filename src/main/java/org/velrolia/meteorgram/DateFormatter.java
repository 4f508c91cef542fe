/*
 * Formats forecast dates as day labels relative to a reference date, falling back to day.month,
 * and formats times on a 24-hour clock.
 */
package org.velrolia.meteorgram;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

abstract public class DateFormatter {

    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static DateFormat dayFormat = new SimpleDateFormat("d.M");



    /**
     * Takes the DAY_OF_YEAR of dt0 and of the next two days, where Calendar.add rolls the last day
     * of a year over to day 1. It then compares dt's DAY_OF_YEAR against these three values. A
     * match returns the localized today, tomorrow or day-after string. No match, or an empty
     * resource string, gives the "d.M" form, which is day then month number without padding.
     */
    public static String formatDay(Context ctx, Date dt0, Date dt){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt0);
        int day0 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.add(Calendar.DATE, 1);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.add(Calendar.DATE, 1);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(dt);
        int doy = calendar.get(Calendar.DAY_OF_YEAR);

        String day = null;
        if (doy == day0){
            day = ctx.getString(R.string.day_today);
        } else if (doy == day1){
            day = ctx.getString(R.string.day_tommorrow);
        } else if (doy == day2){
            day = ctx.getString(R.string.day_dayAfterTommorrow);
        }
        if (day == null || day.length() == 0) day = dayFormat.format(dt);
        return day;
    }


    public static String formatTime(Date d){
        return timeFormat.format(d);
    }
}
