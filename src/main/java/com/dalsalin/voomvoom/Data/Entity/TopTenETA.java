package com.dalsalin.voomvoom.Data.Entity;

/**
 * Time left until the next leaderboard reset: whole days (0 for the daily board) plus the reset
 * time of day as hour and minute.
 */
public class TopTenETA {

    private final int days;
    private final int hour;
    private final int min;

    public TopTenETA(int days, int hour, int min) {
        this.days = days;
        this.hour = hour;
        this.min = min;
    }

    public int getDays() {
        return days;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    @Override
    public String toString() {
        return "TopTenETA{" +
                "days=" + days +
                ", hour=" + hour +
                ", min=" + min +
                '}';
    }
}
