/*
 * Mutable record of a counter value with an axis name, a direction and an acceleration. Ordering
 * uses the counter alone, so collections of these sort by counter ascending.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

public class CounterObject implements Comparable<CounterObject>
{
    private long counter;
    private String axes;
    private int direction;
    private double acc;

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public String getAxes() {
        return axes;
    }

    public void setAxes(String axes) {
        this.axes = axes;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public CounterObject(long counter, String axes, int direction, double acc) {
        this.counter   = counter;
        this.axes      = axes;
        this.direction = direction;
        this.acc       = acc;
    }

    public void setAcc(double acc) {
        this.acc = acc;
    }

    public double getAcc() {
        return acc;
    }

    @Override
    public int compareTo(CounterObject o) {
        // Long.compare avoids the overflow a subtraction could hit. Objects with equal counters
        // compare as 0 whatever their other fields hold.
        return Long.compare(this.counter, o.getCounter());
    }
}
