/*
 * Wraps an alarm's Time and exposes its calendar fields as ints and as Tasker strings, with
 * weekday names in the default locale. The constructor captures the current time once and builds
 * an AlarmCountdown from it to the alarm, with two decimals.
 */
package com.fenvolia.common;

import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmTime {

    private AlarmCountdown countdown;
    private Time alarmTime;

    public AlarmTime(Time alarmTime) {
        this.alarmTime = alarmTime;
        Time now = new Time();
        now.setToNow();
        // The countdown is measured from the moment of construction; later reads do not refresh
        // it.
        this.countdown = new AlarmCountdown(now, alarmTime, 2);

    }

    private Locale getLocale() {
        return Locale.getDefault();
    }

    public Date getDate() {
        return new Date(getAlarmTime().toMillis(false));
    }

    public int getDayOfMonth() {
        return getAlarmTime().monthDay;
    }

    public int getHour() {
        return getAlarmTime().hour;
    }

    public int getMinute() {
        return getAlarmTime().minute;
    }

    public int getMonth() {
        // Time.month is 0-based, so adding 1 yields 1–12.
        return getAlarmTime().month + 1;
    }

    public int getSecond() {
        return getAlarmTime().second;
    }

    @TaskerVariable(Label = "Name of the day the alarm will go off",
            Name = "dayname")
    public String getDayName() {
        // "EEEE" yields the full weekday name, and a new formatter is built on each call.
        return new SimpleDateFormat("EEEE", getLocale()).format(getDate());
    }

    @TaskerVariable(Label = "Day of the Week",
            Name = "dayweek")
    public String getDayOfTheWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, in the default time zone.
        return Integer.toString(calendar.get(Calendar.DAY_OF_WEEK));
    }

    @TaskerVariable(Label = "Short Name of the day the alarm will go off",
            Name = "shortdayname")
    public String getDayShortName() {
        // "EEE" yields the abbreviated weekday name.
        return new SimpleDateFormat("EEE", getLocale()).format(getDate());
    }

    @TaskerVariable(Label = "Day of the month alarm will go off",
            Name = "day")
    public String getDayString() {
        return Integer.toString(getDayOfMonth());
    }

    @TaskerVariable(Label = "Hour alarm will go off",
            Name = "hour")
    public String getHourString() {
        return Integer.toString(getHour());
    }

    @TaskerVariable(Label = "Minute alarm will go off",
            Name = "minute")
    public String getMinuteString() {
        return Integer.toString(getMinute());
    }

    @TaskerVariable(Label = "Month alarm will go off",
            Name = "month")
    public String getMonthString() {
        return Integer.toString(getMonth());
    }

    @TaskerVariable(Label = "Second alarm will go off",
            Name = "second")
    public String getSecondString() {
        return Integer.toString(getSecond());
    }

    @TaskerVariable(Label = "Year alarm will go off",
            Name = "year")
    public String getYearString() {
        return Integer.toString(getYear());

    }

    public Time getAlarmTime() {
        return alarmTime;
    }

    public AlarmCountdown getCountdown() {
        return countdown;
    }

    public int getYear() {
        return getAlarmTime().year;
    }

}
