/*
 * Effect subclass for drive-forward values: the one-argument constructor applies a default time of
 * 2000, and the two-argument one uses the caller's time.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import java.io.Serializable;

public class DriveForwardEffect extends Effect implements Serializable {

    private static final long DRIVE_FORWARD_TIME = 2000L;

    public DriveForwardEffect(float[] driveForwardEffect) {
        super(driveForwardEffect,DRIVE_FORWARD_TIME);
    }

    public DriveForwardEffect(float[] driveForwardEffect, long time) {
        super(driveForwardEffect,time);
    }
}
