/*
 * Turns the absolute gap between two instants into seconds, minutes, hours, days, months and
 * years, and formats each one for the Tasker-annotated getters. Each unit is computed lazily from
 * the next finer unit and then cached. The chain runs months from years, years from days, days
 * from hours, hours from minutes, minutes from seconds, and seconds from milliseconds. The plain
 * getters return the total amount in a unit, while the "Remainder" getters drop the fraction and
 * wrap it within the next coarser unit. One formatter, whose decimal places are fixed at
 * construction, serves every string getter except the two that print whole numbers.
 */
package com.fenvolia.common;

import android.os.Build;
import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common8.AndroidVersionHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AlarmCountdown {
    /**
     * Pattern is "#" for zero decimals, otherwise "#." followed by one "#" per decimal; decimal 2
     * gives "#.##", which prints 1.456 as "1.45" under DOWN rounding.
     */
    DecimalFormat formatter;
    // -1 marks a value that has not been computed yet
    private double cachedSeconds = -1;
    private double cachedMinutes = -1;
    private double cachedYears = -1;
    private double cachedHours = -1;
    private double cachedDays = -1;
    private double cachedMonths = -1;
    private long durationMillis;
    private long startMillis;
    private long endMillis;

    public AlarmCountdown(long startMillis, long endMillis, int decimal) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        // Math.abs makes the argument order irrelevant, so every derived unit is non-negative and
        // can never collide with the -1 sentinel.
        durationMillis = Math.abs(startMillis - endMillis);
        String decimalsString = decimal == 0 ? "#" : "#.";
        for (int i = 0; i < decimal; i++) {
            decimalsString += "#";
        }
        formatter = new DecimalFormat(decimalsString);
        // Below this API level the rounding mode is left at the DecimalFormat default, half-even,
        // so output can round up instead of truncating.
        if (AndroidVersionHelper.isApiLevelAtLeast(Build.VERSION_CODES.GINGERBREAD))
            formatter.setRoundingMode(RoundingMode.DOWN);

    }

    public AlarmCountdown(Time from, Time to, int decimal) {
        this(from.toMillis(false), to.toMillis(false), decimal);
    }

    public double getDays() {
        // A first call here fills the hours, minutes and seconds caches on the way down.
        if (cachedDays == -1)
            cachedDays = getHours() / 24;
        return cachedDays;
    }

    public double getDaysRemainder() {
        int days = (int) getDays();
        // Whole days wrap at a 30-day month: 45.8 days becomes 45, then 15.
        return days >= 30 ? days % 30 : days;
    }

    public double getHours() {
        if (cachedHours == -1)
            cachedHours = getMinutes() / 60;
        return cachedHours;
    }

    public double getHoursRemainder() {
        // Fraction is dropped before wrapping: 50.7 hours becomes 50, then 2.
        double hours = (int) getHours();
        return hours >= 24 ? hours % 24 : hours;
    }

    public long getMillis() {
        return durationMillis;
    }

    public double getMinutes() {
        if (cachedMinutes == -1)
            cachedMinutes = getSeconds() / 60;
        return cachedMinutes;
    }

    public double getMinutesRemainder() {
        double minutes = (int) getMinutes();
        return minutes >= 60 ? minutes % 60 : minutes;
    }

    @TaskerVariable(Label = "Cumulative Days to next alarm",
            Name = "daysc")
    public String getDaysCumulativeString() {
        // The "Cumulative" strings format the wrapped remainders, not the running totals.
        return formatter.format(getDaysRemainder());
    }

    @TaskerVariable(Label = "Days to next alarm",
            Name = "days")
    public String getDaysString() {
        return formatter.format(getDays());
    }

    @TaskerVariable(Label = "Cumulative Hours to next alarm",
            Name = "hoursc")
    public String getHoursCumulativeString() {
        return formatter.format(getHoursRemainder());
    }

    @TaskerVariable(Label = "Hours to next alarm",
            Name = "hours")
    public String getHoursString() {
        return formatter.format(getHours());
    }

    @TaskerVariable(Label = "Miliseconds to next alarm",
            Name = "milis")
    public String getMillisString() {
        return Long.toString(getMillis());
    }

    @TaskerVariable(Label = "Cumulative Minutes to next alarm",
            Name = "minutesc")
    public String getMinutesCumulativeString() {
        return formatter.format(getMinutesRemainder());
    }

    @TaskerVariable(Label = "Minutes to next alarm",
            Name = "minutes")
    public String getMinutesString() {
        return formatter.format(getMinutes());
    }

    @TaskerVariable(Label = "Cumulative Months to next alarm",
            Name = "monthsc")
    public String getMonthsCumulativeString() {
        return formatter.format(getMonthsRemainder());
    }

    @TaskerVariable(Label = "Months to next alarm",
            Name = "months")
    public String getMonthsString() {
        return formatter.format(getMonths());
    }

    @TaskerVariable(Label = "Cumulative Seconds to next alarm",
            Name = "secondsc")
    public String getSecondsCumulativeString() {
        return formatter.format(getSecondsRemainder());
    }

    @TaskerVariable(Label = "Seconds to next alarm",
            Name = "seconds")
    public String getSecondsString() {
        return formatter.format(getSeconds());
    }

    @TaskerVariable(Label = "Cumulative Years to next alarm",
            Name = "yearsc")
    public String getYearsCumulativeString() {
        // Prints whole years by truncation and bypasses the formatter, so no decimals ever appear.
        return Integer.toString((int) getYears());
    }

    @TaskerVariable(Label = "Years to next alarm",
            Name = "years")
    public String getYearsString() {
        return formatter.format(getYears());
    }

    public double getMonths() {
        if (cachedMonths == -1)
            cachedMonths = getYears() * 12;
        return cachedMonths;
    }

    public double getMonthsRemainder() {
        double months = (int) getMonths();
        // 27.9 months becomes 27, then 3.
        return months >= 12 ? (int) months % 12 : months;
    }

    public double getSeconds() {
        if (cachedSeconds == -1)
            cachedSeconds = getMillis() / 1000.0;
        return cachedSeconds;
    }

    public double getSecondsRemainder() {
        double seconds = (int) getSeconds();
        // 125.9 seconds becomes 125, then 5.
        return seconds >= 60 ? seconds % 60 : seconds;
    }

    public double getYears() {
        if (cachedYears == -1)
            cachedYears = getDays() / 365.2425;
        return cachedYears;
    }
}
