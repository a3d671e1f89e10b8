/*
 * Declares three yes/no queries for which effect kinds a car supports.
 */
package com.dalsalin.voomvoom.Model.Interface;

public interface IFmodCar {
    boolean hasBackfireEffect();
    boolean hasGearShiftEffect();
    boolean hasFxEffect();
}
