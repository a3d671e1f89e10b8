/*
 * Value object for an acceleration reading on a named axis, with its magnitude and sign. Equality
 * and hashing use all three fields.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

import java.util.Objects;

public class AccItem {

    private String axes;
    private double acc;
    private double sign;

    public String getAxes() {
        return axes;
    }

    public void setAxes(String axes) {
        this.axes = axes;
    }

    public double getAcc() {
        return acc;
    }

    public void setAcc(double acc) {
        this.acc = acc;
    }

    public double getSign() {
        return sign;
    }

    public void setSign(double sign) {
        this.sign = sign;
    }

    public AccItem(String axes, double acc, double sign) {
        this.axes = axes;
        this.acc = acc;
        this.sign = sign;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccItem)) return false;
        AccItem accItem = (AccItem) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the boxed hashing in hashCode, so equal items always hash alike.
        return Double.compare(accItem.acc, acc) == 0 &&
                Double.compare(accItem.sign, sign) == 0 &&
                Objects.equals(axes, accItem.axes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(axes, acc, sign);
    }
}
