/*
 * Combines a base FmodCar's settings with the effect objects a sport car uses. Construction copies
 * each setting of the given FmodCar into the superclass and also keeps that object. It then stores
 * the shift-gear, revv, backfire, fx and force-shift objects and, in the seven-argument form, a
 * drive-forward effect. The three IFmodCar queries return flags that the constructor sets to true
 * and that nothing here changes. The selection flag starts false and changes only through
 * setSelected.
 */
package com.dalsalin.voomvoom.Model;

import com.dalsalin.voomvoom.Model.Interface.IFmodCar;
import com.dalsalin.voomvoom.Model.ModelEffect.BackfireEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.DriveForwardEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.ForceShiftGear;
import com.dalsalin.voomvoom.Model.ModelEffect.FxEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.RevvEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.ShiftGearEffect;

import java.io.Serializable;

public class SportCar extends FmodCar implements Serializable, IFmodCar {
    public static String KEY="sports_car";

    private FmodCar fmodCar;
    private RevvEffect revvEffect;
    private BackfireEffect backfireEffect;
    private ShiftGearEffect shiftGearEffect;
    private FxEffect fxEffect;
    private ForceShiftGear forceShiftGear;
    private DriveForwardEffect driveForwardEffect;
    /**
     * UI-facing state, independent of the copied settings and the effects.
     */
    private boolean isSelected;
    private boolean hasBackfireEffect;
    private boolean hasGearShiftEffect;
    private boolean hasFxEffect;

    public SportCar(FmodCar fmodCar, ShiftGearEffect shiftGearEffect, RevvEffect revvEffect,
                    BackfireEffect backfireEffect, FxEffect fxEffect, ForceShiftGear forceShiftGear) {
        // Every setting is read from the given FmodCar through its getters, so a null fmodCar
        // throws here before any field is set.
        super(fmodCar.getBaseCar(), fmodCar.getFmodCartitle(), fmodCar.getStartRpm(), fmodCar.getEq(),
                fmodCar.getComfortGearListSettings(), fmodCar.getSportGearListSettings(),
                fmodCar.getHighRpmPercentComfort(), fmodCar.getHighRpmPercentSport(),
                fmodCar.getHighSpeedComfort(), fmodCar.getHighSpeedSport(), fmodCar.isLoadEnabled());
        // The wrapped object is kept alongside the copied values; later changes to it do not reach
        // the copied superclass state.
        this.fmodCar = fmodCar;
        this.shiftGearEffect = shiftGearEffect;
        this.revvEffect = revvEffect;
        this.backfireEffect = backfireEffect;
        this.fxEffect = fxEffect;
        this.forceShiftGear = forceShiftGear;
        // All three flags are fixed to true, so every SportCar reports backfire, gear-shift and fx
        // support.
        this.hasBackfireEffect = true;
        this.hasGearShiftEffect = true;
        this.hasFxEffect = true;
        this.isSelected = false;
    }

    public SportCar(FmodCar fmodCar, ShiftGearEffect shiftGearEffect, RevvEffect revvEffect,
                    BackfireEffect backfireEffect, FxEffect fxEffect, ForceShiftGear forceShiftGear,
                    DriveForwardEffect driveForwardEffect) {
        // Runs the full six-argument setup first; when only that constructor is used,
        // driveForwardEffect stays null and getDriveForwardEffect returns null.
        this(fmodCar,shiftGearEffect,revvEffect,backfireEffect,fxEffect,forceShiftGear);
        this.driveForwardEffect = driveForwardEffect;
    }

    public FmodCar getFmodCar() {
        return fmodCar;
    }

    public RevvEffect getRevvEffect() {
        return revvEffect;
    }

    public BackfireEffect getBackfireEffect() {
        return backfireEffect;
    }

    public ShiftGearEffect getShiftGearEffect() {
        return shiftGearEffect;
    }

    public FxEffect getFxEffect() {
        return fxEffect;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public ForceShiftGear getForceShiftGear() {
        return forceShiftGear;
    }

    @Override
    public boolean hasBackfireEffect() {
        return hasBackfireEffect;
    }

    @Override
    public boolean hasGearShiftEffect() {
        return hasGearShiftEffect;
    }

    @Override
    public boolean hasFxEffect() {
        return hasFxEffect;
    }

    public DriveForwardEffect getDriveForwardEffect() {
        return driveForwardEffect;
    }

    /**
     * The label is built from superclass data, title then model, separated by one space.
     */
    @Override
    public String toString() {
        return getTitle()+" "+getModel();
    }
}
