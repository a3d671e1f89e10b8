/*
 * Builds the lists of SportCar objects the rest of the program consumes: one list for the fifteen
 * sport vehicles and one for the four kids vehicles, each in a live form and a demo form. A public
 * entry point indexes the caller's Car list by product id, and a private prepare method then
 * fetches each vehicle by a string key. For each vehicle it builds the effect objects, the pedal
 * band, the equalizer and two gear tables, and wraps them in FmodCar and SportCar. The live paths
 * derive values from CarSettings read from the repository on every call and stop at the first
 * exception, keeping the vehicles already built. The demo paths use literal values, never touch
 * the repository and have no catch.
 */
package com.dalsalin.voomvoom.Model;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Model.ModelEffect.BackfireEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.DriveForwardEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.ForceShiftGear;
import com.dalsalin.voomvoom.Model.ModelEffect.FxEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.RevvEffect;
import com.dalsalin.voomvoom.Model.ModelEffect.ShiftGearEffect;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance keeps only the repository reference. Every call rebuilds its maps, effects,
 * equalizers and gear lists from scratch, so two calls never share result objects, and repository
 * changes show up on the next live call. The loadDefault...CarSettings methods are plain
 * factories: they read no field and differ only in their constant rows and in the baseline gain
 * the caller passes in.
 */
public class CarStore {

    /**
     * Log tag for every Logger call in this class. getSimpleName yields the bare class name
     * without its package.
     */
    private static final String TAG = CarStore.class.getSimpleName();
    /**
     * Multiplier applied to getFxControl(true) to get the shift-gear gain in the live Porsche,
     * Agera and Hellcat blocks, and used directly as the gain in most demo blocks. The other live
     * blocks write 1.6 as a literal, so editing this constant leaves them unchanged. Example: an
     * fx control of 0.5 gives 0.5 × 1.6 = 0.8.
     */
    private static final double TH_PULLING_GEAR_HIGH = 1.6;
    /**
     * Sole source of CarSettings for the live paths. getHashSettings reads it once per prepare
     * call, and the demo paths never use it.
     */
    private ICarSettingsRepository carSettingsRepository;

    /**
     * Stores the repository as given, with no null check. A null repository fails only when
     * getHashSettings runs, and that call sits before each try block, so the NullPointerException
     * reaches the caller instead of being logged.
     */
    public CarStore(ICarSettingsRepository carSettingsRepository1) {
        carSettingsRepository = carSettingsRepository1;
    }

    /**
     * Comfort gear table for the alfa_romeo_c4 entry, handed to FmodCar as its first gear list by
     * both the live and demo Alfa Romeo blocks. Each row is one Gear of eight positional
     * arguments. The first argument numbers the gear 1 to 6, the last carries the caller's
     * baseline gain (the settings baseline in live code, 1.0f in demo code), and the six in
     * between are fixed constants. A new ArrayList is built on each call, so no two cars share a
     * list.
     */
    private List<Gear> loadDefaultComfortARCarSettings(float baseselineGain) {
        //loading default thresholds
        List<Gear> fmodGears = new ArrayList<>();
        // In this table the fourth value of each row repeats the second value of the row before
        // (30, 55, 80, 100, 120). The third value lies between the fourth and the second. The
        // fifth and sixth values both rise from row to row, with the fifth below the sixth in
        // every row (300/1800 up to 1950/2700).
        fmodGears.add(new Gear(1, 30, 1, 0, 300, 1800, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 1100, 1900, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 1300, 2000,  15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 1500, 2100, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 1700, 2300, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 1950, 2700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport counterpart of the Alfa Romeo table, passed to FmodCar as its second gear list. Its
     * sixth value is higher than the comfort table's in every row (2500 against 1800 in gear 1,
     * 2900 against 2700 in gear 6). Its seventh value grows to 20 for gears 4 to 6.
     */
    private List<Gear> loadDefaultSportARCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 300, 2500, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 1300, 2600, 12, baseselineGain));
        fmodGears.add(new Gear(3, 80,  69, 55, 1600, 2700, 15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 75, 80, 1850, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2050, 2850, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 2200, 2900, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for porsche_911, used by the live and demo Porsche blocks. Its second values
     * step 30, 50, 70, 90, 110, 200 instead of the 30/55/80/100/120/200 steps of the Alfa Romeo
     * table. Gear 1 starts with a third value of 10 and a fifth of 1000.
     * loadDefaultComfortViperCarSettings builds exactly the same rows, but as a separate list, so
     * an edit here does not reach the Viper.
     */
    private List<Gear> loadDefaultComfortPorscheCarSettings(float baseselineGain) {
        //loading default thresholds
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 10, 0, 1000, 2000, 8, baseselineGain));
        fmodGears.add(new Gear(2, 50, 35, 30, 1700, 2100, 14, baseselineGain));
        fmodGears.add(new Gear(3, 70,  63, 50, 1800, 2200, 15, baseselineGain));
        fmodGears.add(new Gear(4, 90, 84, 70, 1900, 2300, 15, baseselineGain));
        fmodGears.add(new Gear(5, 110, 98, 90, 2050, 2500, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 110, 2200, 2700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for porsche_911. Its first four columns match the Porsche comfort table, and its
     * sixth values run 2450 to 3300 against 2000 to 2700 there. The Mazda Rx7, BMW M4, Nissan GTR
     * and Camaro comfort tables and the Viper sport table repeat these rows literally, so retuning
     * one of them leaves the others as they are.
     */
    private List<Gear> loadDefaultSportPorscheCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2, 50, 35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3, 70,  63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4, 90, 84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5, 110, 98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for agera_koenigsegg. Its first four columns equal the Alfa Romeo comfort
     * table's. Its fifth and sixth values sit in a narrow band: gear 1 spans 1000 to 2200, while
     * gears 2 to 5 have sixth values only 50 apart (2250 to 2400).
     */
    private List<Gear> loadDefaultComfortAgeraCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2200, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 1800, 2250, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69,  55, 1900, 2300,  15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2000, 2350, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2100, 2400, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 2300, 2800, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for agera_koenigsegg. The sixth value stays at 3100 for gears 1 to 3 and rises
     * only from gear 4. Row 6 repeats 100 as its fourth value where the comfort table has 120.
     */
    private List<Gear> loadDefaultSportAgeraCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30, 1, 0, 1000, 3100, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55, 45, 30, 2270, 3100, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80, 69, 55, 2600, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100, 90, 80, 2800, 3300, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120, 110, 100, 3000, 3400, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,  180,  100, 3100, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for dodge_challenger_1971. loadDefaultComfortLambCarSettings and
     * loadDefaultComfortbatCarSettings build the same six rows as independent lists.
     */
    private List<Gear> loadDefaultComfortDodgeCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2900, 8, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2200, 3000, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2500, 3100,  12, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2700, 3150, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2900, 3300, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 3100, 3700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for dodge_challenger_1971. Every sixth value, and every fifth value from gear 2
     * on, is exactly 100 above the Dodge comfort table. For example, gear 4 is 2800/3250 here
     * against 2700/3150 there, while gear 1 keeps 1000 as its fifth value.
     */
    private List<Gear> loadDefaultSportDodgeCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 3000, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2300, 3100, 12, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2600, 3200, 15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2800, 3250, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 3000, 3400, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 3200, 3800, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for aston_martin_db9. Its seventh values (5, 5, 8, 10, 10, 10) are the lowest
     * of any table in this class; every other table uses 8 or more.
     */
    private List<Gear> loadDefaultComfortDb9CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2200, 5, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 1800, 2250, 5, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 1900, 2300,  8, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2000, 2400, 10, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2100, 2600, 10, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2350, 2800, 10, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for aston_martin_db9. It raises the sixth values to 2900 to 3700 and the seventh
     * to 20 for gears 4 to 6.
     */
    private List<Gear> loadDefaultSportDb9CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2900, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2100, 3000, 12, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2400, 3100,  15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2700, 3150, 20, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2900, 3300, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 120, 3100, 3700, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for lamborghini_huracan, with rows identical to the Dodge Challenger comfort
     * table.
     */
    private List<Gear> loadDefaultComfortLambCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2900, 8, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2200, 3000, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2500, 3100,  12, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2700, 3150, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2900, 3300, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3100, 3700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table read by both the lamborghini_huracan and the lamborghini_huracan_spyder blocks,
     * live and demo. It has the highest sixth values of the car tables (3200 to 4000). The Spyder
     * and bat sport factories build the same rows.
     */
    private List<Gear> loadDefaultSportLambCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 3200, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2500, 3300, 12, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2700, 3400,  15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 3000, 3450, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 3200, 3600, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3400, 4000, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for lamborghini_huracan_spyder. The Mustang comfort table and the Ferrari, BMW
     * and Nissan sport tables hold the same rows.
     */
    private List<Gear> loadDefaultComfortSpyderCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2700, 8, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2000, 2800, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2300, 2900,  12, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Spyder sport table with the same rows as the Lamborghini sport table; the Spyder blocks read
     * their second list from loadDefaultSportLambCarSettings.
     */
    private List<Gear> loadDefaultSportSpyderCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 3200, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2500, 3300, 12, baseselineGain));
        fmodGears.add(new Gear(3, 80, 69, 55, 2700, 3400,  15, baseselineGain));
        fmodGears.add(new Gear(4, 100, 90, 80, 3000, 3450, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120, 110, 100, 3200, 3600, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3400, 4000, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for dodge_srt_hellcat. It is row for row the same as the Ferrari 458 comfort
     * table.
     */
    private List<Gear> loadDefaultComfortHellcatCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30, 1, 0, 1000, 2400, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55, 45, 30, 1700, 2500, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80, 69, 55, 2000, 2600, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2200, 2650, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2400, 2800, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180,  120, 2600, 3200, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for dodge_srt_hellcat. The Mazda Rx7 and Camaro sport tables repeat these rows
     * literally.
     */
    private List<Gear> loadDefaultSportHellcatCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30, 1, 0, 1000, 2700, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55, 45, 30, 2000, 2800, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80, 69, 55, 2300, 2900, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180,  120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for mazda_rx_7. It uses the 30/50/70/90/110 second-value steps of the Porsche
     * tables, while its sport table below switches to the 30/55/80/100/120 steps.
     */
    private List<Gear> loadDefaultComfortMazdaRx7CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2, 50, 35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3, 70,  63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4, 90, 84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5, 110, 98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200, 180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for mazda_rx_7, the same rows as the Hellcat sport table.
     */
    private List<Gear> loadDefaultSportMazdaRx7CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6,  200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for dodge_viper_gts, the same rows as the Porsche comfort table, including
     * gear 2's seventh value of 14.
     */
    private List<Gear> loadDefaultComfortViperCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,10, 0, 1000, 2000, 8, baseselineGain));
        fmodGears.add(new Gear(2,  50,35, 30, 1700, 2100, 14, baseselineGain));
        fmodGears.add(new Gear(3,  70,63, 50, 1800, 2200, 15, baseselineGain));
        fmodGears.add(new Gear(4,  90,84, 70, 1900, 2300, 15, baseselineGain));
        fmodGears.add(new Gear(5,  110,98, 90, 2050, 2500, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 110, 2200, 2700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for dodge_viper_gts, the same rows as the Porsche sport table.
     */
    private List<Gear> loadDefaultSportViperCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2,  50,35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3,  70,63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4,  90,84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5,  110,98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for bmw_m_4, the same rows as the Porsche sport table, so this car's comfort
     * side already carries sport-level values.
     */
    private List<Gear> loadDefaultComfortBMWM$CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2,  50,35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3,  70,63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4,  90,84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5,  110,98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for bmw_m_4. It changes the second-value steps to 30/55/80/100/120 and lowers
     * the seventh values to 8, 10, 12, 15, 15, 15.
     */
    private List<Gear> loadDefaultSportBMWM$CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for nissan_gtr_r35, again the Porsche sport rows.
     */
    private List<Gear> loadDefaultComfortNissanGTRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2,  50,35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3,  70,63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4,  90,84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5,  110,98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for nissan_gtr_r35, identical to the BMW M4 sport table.
     */
    private List<Gear> loadDefaultSportNissanGTRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }



    /**
     * Comfort table for chevrolet_camaro_zl1, again the Porsche sport rows.
     */
    private List<Gear> loadDefaultComfortCamaroCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,10, 0, 1000, 2450, 10, baseselineGain));
        fmodGears.add(new Gear(2,  50,35, 30, 1700, 2500, 12, baseselineGain));
        fmodGears.add(new Gear(3,  70,63, 50, 2000, 2600, 15, baseselineGain));
        fmodGears.add(new Gear(4,  90,84, 70, 2300, 2750, 20, baseselineGain));
        fmodGears.add(new Gear(5,  110,98, 90, 2500, 2800, 20, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 110, 2700, 3300, 20, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for chevrolet_camaro_zl1, identical to the Hellcat and Mazda Rx7 sport tables.
     */
    private List<Gear> loadDefaultSportCamaroCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for ferrari_458_db9, identical to the Hellcat comfort table.
     */
    private List<Gear> loadDefaultComfortFerrari458CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2400, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 1700, 2500, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2000, 2600, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2200, 2650, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2400, 2800, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2600, 3200, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for ferrari_458_db9. It uses the 8, 10, 12 seventh values of the BMW and Nissan
     * sport tables rather than the 10, 12, 15 of the Hellcat sport table.
     */
    private List<Gear> loadDefaultSportFerrari458CarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for ford_mustang_gt, the same rows as the Spyder comfort table.
     */
    private List<Gear> loadDefaultComfortMustangCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2700, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2000, 2800, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2300, 2900, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2500, 2950, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2700, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 2900, 3500, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for ford_mustang_gt. Its fifth and sixth values start at 1000/2900 and end at
     * 3100/3700.
     */
    private List<Gear> loadDefaultSportMustangCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2900, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2200, 3000, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2500, 3100, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2700, 3150, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2900, 3300, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3100, 3700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for the jetmobile kids vehicle, the same rows as the Dodge Challenger comfort
     * table.
     */
    private List<Gear> loadDefaultComfortbatCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 2900, 8, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2200, 3000, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2500, 3100, 12, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 2700, 3150, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 2900, 3300, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3100, 3700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for jetmobile, the same rows as the Lamborghini sport table.
     */
    private List<Gear> loadDefaultSportbatCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 3200, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 2500, 3300, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 2700, 3400, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 3000, 3450, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 3200, 3600, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3400, 4000, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for the airplane kids vehicle. It is the only table whose gear 1 fifth value
     * is 1600, and its sixth values reach 4300.
     */
    private List<Gear> loadDefaultComfortPlaneCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1600, 3500, 8, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 2800, 3600, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80,69, 55, 3100, 3700,12, baseselineGain));
        fmodGears.add(new Gear(4, 100,90, 80, 3300, 3750, 15, baseselineGain));
        fmodGears.add(new Gear(5, 120,110, 100, 3500, 3900, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 3700, 4300, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for airplane, holding the largest fifth and sixth values in the class (up to
     * 4000/4600).
     */
    private List<Gear> loadDefaultSportPlaneCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,30,1, 0, 1600, 3800, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 3100, 3900, 12, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 3300, 4000, 15, baseselineGain));
        fmodGears.add(new Gear(4,  100,90, 80, 3600, 4050, 15, baseselineGain));
        fmodGears.add(new Gear(5,  120,110, 100, 3800, 4200, 15, baseselineGain));
        fmodGears.add(new Gear(6, 200,180, 120, 4000, 4600, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for tractor_puma. It has four rows, not six: gear 4 ends the list with a
     * second value of 200 and a third of 100. The list's size is therefore 4 for this vehicle.
     */
    private List<Gear> loadDefaultComfortTRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1,  30,1, 0, 1000, 1900, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 1500, 2100, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 1800, 2300, 15, baseselineGain));
        fmodGears.add(new Gear(4, 200,100, 80, 2100, 2600, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for tractor_puma, also four rows. Each fifth and sixth value is 100 above the
     * comfort table (gear 1 is 1000/2000 against 1000/1900, except the shared fifth value of
     * 1000).
     */
    private List<Gear> loadDefaultSportTRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2000, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 1600, 2200, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 1900, 2400, 15, baseselineGain));
        fmodGears.add(new Gear(4, 200,100,  80, 2200, 2700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Comfort table for tractor_farm_puma, the same four rows as the tractor_puma comfort table,
     * built as a separate list.
     */
    private List<Gear> loadDefaultComfortTRFRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 1900, 10, baseselineGain));
        fmodGears.add(new Gear(2, 55, 45, 30, 1500, 2100, 10, baseselineGain));
        fmodGears.add(new Gear(3, 80,69, 55, 1800, 2300, 15, baseselineGain));
        fmodGears.add(new Gear(4, 200,100, 80, 2100, 2600, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Sport table for tractor_farm_puma, the same four rows as the tractor_puma sport table.
     */
    private List<Gear> loadDefaultSportTRFRCarSettings(float baseselineGain) {
        List<Gear> fmodGears = new ArrayList<>();
        fmodGears.add(new Gear(1, 30, 1, 0, 1000, 2000, 10, baseselineGain));
        fmodGears.add(new Gear(2,  55,45, 30, 1600, 2200, 10, baseselineGain));
        fmodGears.add(new Gear(3,  80,69, 55, 1900, 2400, 15, baseselineGain));
        fmodGears.add(new Gear(4, 200,100,  80, 2200, 2700, 15, baseselineGain));
        return fmodGears;
    }

    /**
     * Indexes the caller's cars by getProductId, so each prepare method can fetch a vehicle by its
     * string key. A new HashMap is built per call. An empty list gives an empty map, and then
     * every carMap.get in the prepare methods returns null. A null list throws from the loop.
     */
    private Map<String, Car> getHashMapFromList(List<Car> carList) {
        Map<String, Car> carMap = new HashMap<>();
        for (Car car : carList
        ) {
            // A later car with the same product id overwrites an earlier one, so with duplicates
            // the last occurrence in carList wins.
            carMap.put(car.getProductId(), car);
        }
        return carMap;
    }

    /**
     * Live sport entry point: the list becomes a map, which prepareSportCarData turns into
     * SportCars. The result holds fewer than fifteen entries when any vehicle's block throws,
     * because preparation stops at the first exception.
     */
    public List<SportCar> getDriveSportCarData(List<Car> carList) {
        Map<String, Car> carMap = getHashMapFromList(carList);
        return prepareSportCarData(carMap);
    }

    /**
     * Live kids entry point, which builds at most the four kids vehicles in the order jetmobile,
     * airplane, tractor_puma, tractor_farm_puma.
     */
    public List<SportCar> getDriveKidsCarData(List<Car> carList) {
        Map<String, Car> carMap = getHashMapFromList(carList);
        return prepareKidsCarData(carMap);
    }

    /**
     * Builds the fifteen sport vehicles in a fixed order: Porsche, Agera, Challenger, Alfa Romeo,
     * Aston Martin, Huracan, Huracan Spyder, Hellcat, Mustang, Ferrari, Mazda, Camaro, Viper, BMW,
     * Nissan. Each block looks up its CarSettings by key, scales the settings into a pedal band
     * and gain, builds the effects and both gear tables, and appends a SportCar. The locals are
     * reused from block to block, so every block must reassign a value before that value is meant
     * to differ.
     */
    private List<SportCar> prepareSportCarData(Map<String, Car> carMap) {

        // Logs the number of cars received, to compare with the final count logged at the end of
        // the try block.
        Logger.logDebug(TAG, " sports cars hash before fmod: " + carMap.values().size());

        // Read before the try, so an exception from the repository escapes this method rather than
        // being logged and swallowed.
        Map<String, CarSettings> settingsMap = getHashSettings();
        Logger.logDebug(TAG, " sports car settings hash before fmod: " + settingsMap.values().size());
        List<SportCar> sportCars = new ArrayList<>();

        // A single try covers all fifteen blocks, so one failure abandons the remaining vehicles
        // while the ones already added stay in the returned list.
        try {
        //Porsche
        CarSettings carSettings = settingsMap.get("porsche_911");
        // If porsche_911 has no settings entry, carSettings is null and this call throws a
        // NullPointerException, which the catch logs; the method then returns an empty list. The
        // band is 0.7× to 1.0× the settings value, so an acc control of 0.8 gives accLow 0.56 and
        // accHigh 0.8.
        float accLow = carSettings.getAccControl() * 0.7f;
        float accHigh = carSettings.getAccControl() * 1.0f;
        // Point arrays handed to the effect constructors. The values are not sorted across arrays
        // and may overlap; for example, 1.3 appears in both shiftGearPoints and backFirePoints
        // here.
        float[] drivePoints = {1.0f};
        float[] shiftGearPoints = {1.3f, 2.3f, 3.3f};
        float[] backFirePoints = {0.6f, 1.3f, 2.3f, 3.3f};
        float[] fxPoints = {4.3f, 5.3f, 6.3f, 7.3f};
        float[] shiftPointsA = {3.3f};
        float[] shiftPointsB = {2.3f, 4.3f};

        // One-argument form; the Challenger block and the kids vehicles use the overload that also
        // takes a long.
        DriveForwardEffect driveForwardEffect = new DriveForwardEffect(drivePoints);
        // The float from getFxControl(true) is widened to double by the multiply. For example, 0.5
        // × 1.6 = 0.8.
        double gain = carSettings.getFxControl(true) * TH_PULLING_GEAR_HIGH;

        // The gain goes in with two separate point arrays; the Agera and BMW blocks later pass one
        // array in both roles.
        ShiftGearEffect shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        RevvEffect revvEffect = new RevvEffect(shiftGearPoints);
        BackfireEffect backfireEffect = new BackfireEffect(backFirePoints);
        FxEffect limiterEffect = new FxEffect(fxPoints);
        // Four integers passed positionally. Porsche uses −600, 500, 5, Agera −400, 500, 2, the
        // Challenger −700, 700, 1, and most later blocks −600, 600, 3; the last argument is −2 in
        // every call in this class.
        ForceShiftGear forceShiftGear = new ForceShiftGear(-600, 500, 5, -2);
        // Both gear tables receive the same baseline value from the settings, which each Gear
        // stores as its last argument.
        List<Gear> FmodGears = loadDefaultComfortPorscheCarSettings(carSettings.getBaselineControl());
        List<Gear> FmodGears2 = loadDefaultSportPorscheCarSettings(carSettings.getBaselineControl());
        // Three equalizer levels taken straight from the settings, with no scaling.
        float volumeBass = carSettings.getEqBase();
        float volumeMid = carSettings.getEqMid();
        float volumeHigh = carSettings.getEqHigh();

        // Takes the three settings levels first, then three per-car constants (100, 100, 90 here;
        // other blocks vary the first and last).
        Eq equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 90f);
        // The car key must match the settings key used at the top of the block; nothing here
        // checks that carMap.get found a car, so a missing car reaches FmodCar as null. The
        // arguments are, in order, the car, a display name, a float (1000 for most vehicles), the
        // equalizer, the comfort and sport gear tables, the pedal band, two ints and a flag.
        SportCar sportCar = new SportCar(new FmodCar(carMap.get("porsche_911"), "Porsche_911-73", 1000f,
                equalizer1, FmodGears, FmodGears2, accLow, accHigh, 120, 130, true), shiftGearEffect,
                revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

        // Appended before the next block runs, so it survives even if a later block throws.
        sportCars.add(sportCar);

            //Agera koenigsegg
            carSettings = settingsMap.get("agera_koenigsegg");
            // Agera widens the band to 0.8× to 1.2×; an acc control of 1.0 gives 0.8 and 1.2.
            accLow = carSettings.getAccControl() * 0.8f;
            accHigh = carSettings.getAccControl() * 1.2f;

            // Each block allocates new arrays instead of writing into the previous ones, so the
            // arrays already passed to the Porsche effects keep their contents.
            drivePoints = new float[]{1.0f};
            shiftGearPoints = new float[]{0.7f, 1.6f, 2.4f};
            backFirePoints = new float[]{0.5f, 1.3f, 2.3f};
            fxPoints = new float[]{3.3f, 4.3f, 5.3f, 6.4f, 7.4f};
            shiftPointsA = new float[]{5.3f};
            // Assigns the same array object, so the ShiftGearEffect below receives one array in
            // both positions; any write to one is seen through the other.
            shiftPointsB = shiftPointsA;


            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * TH_PULLING_GEAR_HIGH;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            // Agera's shift parameters: −400, 500 and 2 instead of Porsche's −600, 500 and 5.
            forceShiftGear = new ForceShiftGear(-400, 500, 2, -2);
            FmodGears = loadDefaultComfortAgeraCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportAgeraCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 90f);
            // The two ints are 90 and 100 here, against 120 and 130 for Porsche and Alfa Romeo.
            sportCar = new SportCar(new FmodCar(carMap.get("agera_koenigsegg"), "Agera", 1000f,
                    equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);
            sportCars.add(sportCar);


            //carChallenger 1971
            carSettings = settingsMap.get("dodge_challenger_1971");
            // The Challenger's band sits above the settings value: 1.4× to 1.6×, so an acc control
            // of 0.5 gives 0.7 to 0.8.
            accLow = carSettings.getAccControl() * 1.4f;
            accHigh = carSettings.getAccControl() * 1.6f;
            drivePoints = new float[] {1.0f};

            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {1.3f, 3.3f, 5.3f, 7.3f};
            fxPoints = new float[] {2.3f};
            shiftPointsA = new float[]{5.3f};
            shiftPointsB = new float[] {1.3f};
            // Uses the two-argument constructor with 1000, the only live sport block that passes a
            // second argument here.
            driveForwardEffect = new DriveForwardEffect(drivePoints, 1000);
            // Uses a literal 1.4 rather than TH_PULLING_GEAR_HIGH, so this vehicle's gain ignores
            // that constant.
            gain = carSettings.getFxControl(true) * 1.4;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            // The widest shift span in the class (−700 to 700) with a third argument of 1.
            forceShiftGear = new ForceShiftGear(-700, 700, 1, -2);

            FmodGears = loadDefaultComfortDodgeCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportDodgeCarSettings(carSettings.getBaselineControl());

            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            // The first equalizer constant drops to 90 for this car only in the live sport list.
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 90f, 100f, 90f);
            // Uses 80 and 90 as the two ints, the lowest pair in this method.
            sportCar = new SportCar(new FmodCar(carMap.get("dodge_challenger_1971"), "Dodge Challenger 1971", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 80, 90, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);


            //alfa romeo
            carSettings = settingsMap.get("alfa_romeo_c4");
            // Alfa Romeo has the highest band multipliers in this method: 2.0× to 2.1×, so an acc
            // control of 0.5 gives 1.0 to 1.05.
            accLow = carSettings.getAccControl() * 2.0f;
            accHigh = carSettings.getAccControl() * 2.1f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.1f, 2.1f, 3.1f};
            backFirePoints = new float[] {1.3f, 2.3f, 3.3f, 4.3f, 5.3f};
            // The last point is a whole 8f, unlike the .3 and .1 endings elsewhere.
            fxPoints = new float[] {6.3f, 7.3f, 8f};
            shiftPointsA = new float[] {1.1f, 2.1f, 3.1f};
            shiftPointsB = new float[] {4.2f, 5.2f};
            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            // −500, 600, 2, shared only with the Aston Martin's −500, 600 pair (which uses 3).
            forceShiftGear = new ForceShiftGear(-500, 600, 2, -2);

            FmodGears = loadDefaultComfortARCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportARCarSettings(carSettings.getBaselineControl());

            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 85f);
            // The only live sport car built with 300f as its third FmodCar argument and false as
            // its flag; it also keeps the 120/130 int pair used by Porsche.
            sportCar = new SportCar(new FmodCar(carMap.get("alfa_romeo_c4"), "Alfa Romeo", 300f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 120, 130, false), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

            //aston martin
            carSettings = settingsMap.get("aston_martin_db9");
            // The Aston Martin band is 1.2× to 1.5× the settings value.
            accLow = carSettings.getAccControl() * 1.2f;
            accHigh = carSettings.getAccControl() * 1.5f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {1.3f, 2.3f, 3.3f};
            fxPoints = new float[] {4.3f, 5.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            // Third argument 3, the value most later blocks also use.
            forceShiftGear = new ForceShiftGear(-500, 600, 3, -2);

            FmodGears = loadDefaultComfortDb9CarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportDb9CarSettings(carSettings.getBaselineControl());

            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            // Equalizer constants 100, 100, 95, which most following blocks copy.
            sportCar = new SportCar(new FmodCar(carMap.get("aston_martin_db9"), "Aston_Martin_DB9", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);


            //lamborghini
            carSettings = settingsMap.get("lamborghini_huracan");
            // A band of 0.8× to 1.25×; an acc control of 1.0 gives 0.8 to 1.25.
            accLow = carSettings.getAccControl() * 0.8f;
            accHigh = carSettings.getAccControl() * 1.25f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            fxPoints = new float[] {2.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            // The two-argument RevvEffect with 4000; the blocks before this one use the
            // single-argument form.
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

            FmodGears = loadDefaultComfortLambCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportLambCarSettings(carSettings.getBaselineControl());

            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("lamborghini_huracan"), "Lamborghini_Huracan", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

            //lamborghini spyder version
            carSettings = settingsMap.get("lamborghini_huracan_spyder");
            // The Spyder reuses the Huracan's points and effects but has a different band, 1.15×
            // to 1.5×.
            accLow = carSettings.getAccControl() * 1.15f;
            accHigh = carSettings.getAccControl() * 1.5f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
            fxPoints = new float[] {2.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

            FmodGears = loadDefaultComfortSpyderCarSettings(carSettings.getBaselineControl());
            // Pairs the Spyder comfort table with the Huracan sport table.
            FmodGears2 = loadDefaultSportLambCarSettings(carSettings.getBaselineControl());

            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("lamborghini_huracan_spyder"), "Lamborghini_Huracan_spyder", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);


            //Dodge Hellcat
            carSettings = settingsMap.get("dodge_srt_hellcat");
            // The Hellcat band is 0.8× to 1.2×, the same as Agera.
            accLow = carSettings.getAccControl() * 0.8f;
            accHigh = carSettings.getAccControl() * 1.2f;
            drivePoints = new float[] {1.0f};
            // Four shift points, starting lower (0.3) than most other blocks.
            shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f, 3.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * TH_PULLING_GEAR_HIGH;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            // Revv time 6000, higher than the 4000 used by the other two-argument RevvEffect calls
            // in this method.
            revvEffect = new RevvEffect(shiftGearPoints,6000);
            // Inline arrays are passed here, so backFirePoints and fxPoints still hold the
            // Spyder's values but are not read in this block.
            backfireEffect = new BackfireEffect(new float[] {1.3f, 3.3f, 5.3f, 7.3f});
            limiterEffect = new FxEffect(new float[] {3.3f, 5.3f});
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortHellcatCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportHellcatCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 95f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("dodge_srt_hellcat"), "Dodge Hellcat", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);
            sportCars.add(sportCar);

            //Ford Mustang GT
            carSettings = settingsMap.get("ford_mustang_gt");
            // The Mustang band is 1.1× to 1.4×.
            accLow = carSettings.getAccControl() * 1.1f;
            accHigh = carSettings.getAccControl() * 1.4f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            fxPoints = new float[] {2.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            // Mustang has its own comfort and sport tables; the comfort one matches the Spyder
            // comfort rows.
            FmodGears = loadDefaultComfortMustangCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportMustangCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 95f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("ford_mustang_gt"), "Ford Mustang GT", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

            sportCars.add(sportCar);

            // Looks up the Ferrari by the key ferrari_458_db9 in both the settings map and, below,
            // the car map.
            carSettings = settingsMap.get("ferrari_458_db9");
            // The lowest band in this method: 0.35× to 0.5×, so an acc control of 1.0 gives 0.35
            // to 0.5.
            accLow = carSettings.getAccControl() * 0.35f;
            accHigh = carSettings.getAccControl() * 0.5f;
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
            fxPoints = new float[] {0.6f, 1.3f, 2.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortFerrari458CarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportFerrari458CarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("ferrari_458_db9"), "Ferrari_458", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

            sportCars.add(sportCar);

             carSettings = settingsMap.get("mazda_rx_7");
             // The Mazda band is 0.7× to 1.0×, the same as the Porsche.
             accLow = carSettings.getAccControl() * 0.7f;
            accHigh = carSettings.getAccControl() * 1.0f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
            fxPoints = new float[] {0.6f, 1.3f, 2.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortMazdaRx7CarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportMazdaRx7CarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("mazda_rx_7"), "Mazda Rx7", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

             carSettings = settingsMap.get("chevrolet_camaro_zl1");
             // The Camaro band is 0.6× to 0.9×; its backfire and fx arrays share the values 0.6,
             // 2.3 and 4.3.
             accLow = carSettings.getAccControl() * 0.6f;
            accHigh = carSettings.getAccControl() * 0.9f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            backFirePoints = new float[] {0.6f, 2.3f, 4.3f};
            fxPoints = new float[] {0.6f, 2.3f, 4.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortCamaroCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportCamaroCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("chevrolet_camaro_zl1"), "Camaro_ZL1", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

             carSettings = settingsMap.get("dodge_viper_gts");
             // The Viper band is 0.5× to 0.9×; the rest of the block repeats the Camaro's effect
             // setup with Viper gear tables.
             accLow = carSettings.getAccControl() * 0.5f;
            accHigh = carSettings.getAccControl() * 0.9f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f};
            shiftPointsA = new float[] {2.3f};
            shiftPointsB = new float[] {1.3f};
            backFirePoints = new float[] {0.6f, 2.3f, 4.3f};
            fxPoints = new float[] {0.6f, 2.3f, 4.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortViperCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportViperCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("dodge_viper_gts"), "Dodge_Viper_GTS_2014", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

             carSettings = settingsMap.get("bmw_m_4");
             // The BMW band is 0.6× to 0.9×.
             accLow = carSettings.getAccControl() * 0.6f;
            accHigh = carSettings.getAccControl() * 0.9f;
            drivePoints = new float[] {1.0f};

            shiftGearPoints = new float[] {3.3f, 4.3f, 5.3f};
            // Aliases shiftGearPoints, so shift point set A is the same array as the points later
            // reused for revving in other blocks. Here, though, RevvEffect gets its own inline
            // array.
            shiftPointsA = shiftGearPoints;
            shiftPointsB = new float[] {0.3f, 1.3f, 2.3f};
            backFirePoints = new float[] {0.6f, 2.3f, 4.3f, 6.3f};
            fxPoints = new float[] {0.6f, 2.3f};

            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            // An inline two-point array with 4000; shiftGearPoints is not passed to RevvEffect in
            // this block.
            revvEffect = new RevvEffect(new float[] {0.3f, 1.3f}, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortBMWM$CarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportBMWM$CarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            sportCar = new SportCar(new FmodCar(carMap.get("bmw_m_4"), "BMW_M4", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);

             carSettings = settingsMap.get("nissan_gtr_r35");
             // The Nissan band is 0.65× to 0.9×.
             accLow = carSettings.getAccControl() * 0.65f;
            accHigh = carSettings.getAccControl() * 0.9f;
            drivePoints = new float[] {1.0f};
            shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f};
            shiftPointsA = new float[] {1.3f, 2.3f};
            // Listed in the order 4.3 then 2.3; the array is passed as written, with no sorting.
            shiftPointsB = new float[] {4.3f, 2.3f};
            backFirePoints = new float[] {1.3f, 2.3f, 4.3f};
            fxPoints = new float[] {2.3f, 4.3f};
            driveForwardEffect = new DriveForwardEffect(drivePoints);
            gain = carSettings.getFxControl(true) * 1.6;
            shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
            revvEffect = new RevvEffect(shiftGearPoints, 4000);
            backfireEffect = new BackfireEffect(backFirePoints);
            limiterEffect = new FxEffect(fxPoints);
            forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
            FmodGears = loadDefaultComfortNissanGTRCarSettings(carSettings.getBaselineControl());
            FmodGears2 = loadDefaultSportNissanGTRCarSettings(carSettings.getBaselineControl());
            volumeBass = carSettings.getEqBase();
            volumeMid = carSettings.getEqMid();
            volumeHigh = carSettings.getEqHigh();
            equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
            // The last vehicle; if every lookup succeeded, the list now holds fifteen entries.
            sportCar = new SportCar(new FmodCar(carMap.get("nissan_gtr_r35"), "Nissan_GTR", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true), shiftGearEffect,
                    revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);


            sportCars.add(sportCar);
            // Reached only when no block threw, so this count is logged only for a full build.
            Logger.logInfo(TAG, " cars size lis after fmod: " + sportCars.size());

        }
        catch (Exception exc){
            // Catches any exception, including a NullPointerException from a missing settings
            // entry. The exception is logged, and the method still returns normally, so callers
            // can detect a partial build only by the list size.
            Logger.logError(TAG, "crash on prepareSportCarData", exc);
        }
        // Returns the vehicles built before any failure, in insertion order.
        return sportCars;
    }

    /**
     * Indexes all repository settings by product id. It is rebuilt on every prepare call, with no
     * caching.
     */
    private Map<String, CarSettings> getHashSettings() {
        Map<String, CarSettings> settingsMap = new HashMap<>();

        for (CarSettings item : carSettingsRepository.getAllCarsSettings()
        ) {
            // With duplicate product ids, the last item returned by the repository wins, as in
            // getHashMapFromList.
            settingsMap.put(item.getProductId(), item);
        }
        return settingsMap;
    }

    /**
     * Builds the four kids vehicles in the order jetmobile, airplane, tractor_puma,
     * tractor_farm_puma, using the same lookup, scaling and wrapping steps as the sport method.
     * Unlike the sport method, several kids effects take an explicit long second argument.
     */
    private List<SportCar> prepareKidsCarData(Map<String, Car> carMap) {
        Logger.logDebug(TAG, " kids cars hash before fmod: " + carMap.values().size());

        // As in the sport method, this read happens outside the try, so repository failures
        // propagate.
        Map<String, CarSettings> settingsMap = getHashSettings();
         Logger.logDebug(TAG, " kids car settings hash before fmod: " + settingsMap.values().size());


        List<SportCar> sportCars = new ArrayList<>();


        //effects
        float accLow;
        // These locals are declared before the try rather than inside it, but nothing after the
        // catch reads them.
        float accHigh;
        float[] drivePoints;
        float[] shiftGearPoints;
        float[] backfirePoints;
        float[] fxPoints;
        float[] shiftPointsA;
        float[] shiftPointsB;
        // A single try again covers all four vehicles, so a missing key truncates the list at that
        // vehicle.
        try{


        //Batmobile
        CarSettings carSettings = settingsMap.get("jetmobile");
        // The jetmobile band is 1.05× to 1.35×; an acc control of 1.0 gives 1.05 and 1.35.
        accLow = carSettings.getAccControl() * 1.05f;
        accHigh = carSettings.getAccControl() * 1.35f;
        drivePoints = new float[]{1.0f};
        shiftGearPoints = new float[]{0.5f, 1.3f, 2.3f};
        shiftPointsA = new float[]{0.3f};
        shiftPointsB = new float[]{0.3f};
        backfirePoints = new float[]{0.3f, 1.3f, 2.3f};
        fxPoints = new float[]{0.3f, 1.3f, 2.3f};

        // The jetmobile's drive effect gets 3000 as its second argument.
        DriveForwardEffect driveForwardEffect = new DriveForwardEffect(drivePoints, 3000);
        //for shifting gear
        double gain = carSettings.getFxControl(true) * 1.6;
        ShiftGearEffect shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        RevvEffect revvEffect = new RevvEffect(shiftGearPoints, 6000);
        // The only live path where BackfireEffect gets 6000 as its long argument.
        BackfireEffect backfireEffect = new BackfireEffect(backfirePoints, 6000);
        FxEffect limiterEffect = new FxEffect(fxPoints);
        ForceShiftGear forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The jetmobile shares its gear rows with the Dodge Challenger comfort table and the
        // Lamborghini sport table.
        List<Gear> FmodGears = loadDefaultComfortbatCarSettings(carSettings.getBaselineControl());
        List<Gear> FmodGears2 = loadDefaultSportbatCarSettings(carSettings.getBaselineControl());
        float volumeBass = carSettings.getEqBase();
        float volumeMid = carSettings.getEqMid();
        float volumeHigh = carSettings.getEqHigh();
        Eq equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);

        // Fetched by the key jetmobile but labelled "Batmobile"; the label is only the FmodCar
        // string argument.
        SportCar sportCar = new SportCar(new FmodCar(carMap.get("jetmobile"), "Batmobile",
                1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

        sportCars.add(sportCar);


         carSettings = settingsMap.get("airplane");
         // The airplane band is the same as the jetmobile's, 1.05× to 1.35×.
         accLow = carSettings.getAccControl() * 1.05f;
        accHigh = carSettings.getAccControl() * 1.35f;
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.2f, 2.3f, 3.3f};
        shiftPointsA = new float[] {1.3f};
        shiftPointsB = new float[] {1.3f};
        backfirePoints = new float[] {0.5f, 1.3f, 2.3f, 3.3f};
        fxPoints = new float[] {0.5f, 1.3f, 2.3f};

        // Held as doubles and cast to long at each constructor call; the cast truncates, so 5000.0
        // becomes 5000.
        double shiftFactorGainA = 5000;
        double fxFactorGainA = 3500;
        double shiftFactorGainB = 12000;
        double fxFactorGainB = 3500;

        driveForwardEffect = new DriveForwardEffect(drivePoints, 4500);
        //for shifting gear
        gain = carSettings.getFxControl(true) * 1.6;
        // Four-argument ShiftGearEffect: gain, both point sets, then the long 5000.
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB, (long) shiftFactorGainA);
        // Revving gets 12000, the largest time argument in the class.
        revvEffect = new RevvEffect(shiftGearPoints, (long) shiftFactorGainB);
        backfireEffect = new BackfireEffect(backfirePoints, (long) fxFactorGainA);
        limiterEffect = new FxEffect(fxPoints, (long) fxFactorGainB);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The airplane tables are the only ones whose gear 1 fifth value is 1600.
        FmodGears = loadDefaultComfortPlaneCarSettings(carSettings.getBaselineControl());
        FmodGears2 = loadDefaultSportPlaneCarSettings(carSettings.getBaselineControl());
        volumeBass = carSettings.getEqBase();
        volumeMid = carSettings.getEqMid();
        volumeHigh = carSettings.getEqHigh();
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);

        // Passes 1600f as the third FmodCar argument instead of the 1000f the other kids vehicles
        // use.
        sportCar = new SportCar(new FmodCar(carMap.get("airplane"), "Jet_Kids", 1600f,
                equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

        sportCars.add(sportCar);


         carSettings = settingsMap.get("tractor_puma");
         // Both tractors use a band of 0.5× to 0.8×.
         accLow = carSettings.getAccControl() * 0.5f;
        accHigh = carSettings.getAccControl() * 0.8f;
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.3f, 2.3f};
        shiftPointsA = new float[] {1.3f};
        shiftPointsB = new float[] {1.3f};
        backfirePoints = new float[] {1.3f, 2.3f};
        fxPoints = new float[] {1.3f, 2.3f};


        // A drive time of 1500, shared by both tractors.
        driveForwardEffect = new DriveForwardEffect(drivePoints, 1500);
        //for shifting gear
        gain = carSettings.getFxControl(true) * 1.6;
        // The shift time is 2500 for both tractors, while the revv time differs (4000 here, 2500
        // for the farm tractor).
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB, 2500);
        revvEffect = new RevvEffect(shiftGearPoints, 4000);
        backfireEffect = new BackfireEffect(backfirePoints, 3500);
        limiterEffect = new FxEffect(fxPoints, 3500);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The four-row tractor tables, so this vehicle's gear lists have four entries.
        FmodGears = loadDefaultComfortTRCarSettings(carSettings.getBaselineControl());
        FmodGears2 = loadDefaultSportTRCarSettings(carSettings.getBaselineControl());
        volumeBass = carSettings.getEqBase();
        volumeMid = carSettings.getEqMid();
        volumeHigh = carSettings.getEqHigh();
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);

        sportCar = new SportCar(new FmodCar(carMap.get("tractor_puma"), "Tractor for kids", 1000f,
                equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

        sportCars.add(sportCar);


         carSettings = settingsMap.get("tractor_farm_puma");
         // The farm tractor reuses the tractor's band and points; only its effect times and gear
         // factories differ.
         accLow = carSettings.getAccControl() * 0.5f;
        accHigh = carSettings.getAccControl() * 0.8f;
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.3f, 2.3f};
        shiftPointsA = new float[] {1.3f};
        shiftPointsB = new float[] {1.3f};
        backfirePoints = new float[] {1.3f, 2.3f};
        fxPoints = new float[] {1.3f, 2.3f};


        driveForwardEffect = new DriveForwardEffect(drivePoints, 1500);
        //for shifting gear
        gain = carSettings.getFxControl(true) * 1.6;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB, 2500);
        // Revv time 2500, against 4000 for tractor_puma.
        revvEffect = new RevvEffect(shiftGearPoints, 2500);
        backfireEffect = new BackfireEffect(backfirePoints, 7000);
        limiterEffect = new FxEffect(fxPoints, 7000);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The farm tables hold the same rows as the tractor tables but are separate lists.
        FmodGears = loadDefaultComfortTRFRCarSettings(carSettings.getBaselineControl());
        FmodGears2 = loadDefaultSportTRFRCarSettings(carSettings.getBaselineControl());
        volumeBass = carSettings.getEqBase();
        volumeMid = carSettings.getEqMid();
        volumeHigh = carSettings.getEqHigh();
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);

        // The farm tractor is the last kids vehicle; a failure before this line leaves it out.
        sportCar = new SportCar(new FmodCar(carMap.get("tractor_farm_puma"), "Tractor farm for kids", 1000f,
                equalizer1, FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, limiterEffect, forceShiftGear, driveForwardEffect);

        sportCars.add(sportCar);

        }

        catch (Exception exc){
            // Logged and swallowed as in the sport method; the partial list is returned.
            Logger.logError(TAG, "crash on prepareKidsCarData", exc);
        }

        // Returns the kids vehicles built so far, in insertion order.
        return sportCars;
    }



    /**
     * Demo sport entry point: it builds a map from carList, then fixed-value SportCars with no
     * repository access.
     */
    public List<SportCar> getDemoSportCarDataFrom(List<Car> carList) {
        Map<String, Car> carMap = getHashMapFromList(carList);
        return prepareSportCarDataFromDemo(carMap);
    }

    /**
     * Demo kids entry point. Its order is the farm tractor, the tractor, jetmobile, then airplane,
     * which differs from the live kids order.
     */
    public List<SportCar> getDemoKidsDataFrom(List<Car> carList) {
        Map<String, Car> carMap = getHashMapFromList(carList);
        return prepareKidsDataFromDemo(carMap);
    }

    /**
     * Builds the same fifteen sport vehicles in the same order as the live method, from literal
     * bands, gains and equalizer levels and a baseline gain of 1.0f. There is no try, so any
     * exception propagates to the caller. Most blocks use the six-argument SportCar constructor
     * without a drive effect; only the Ferrari, Mazda, Viper and Nissan blocks pass one.
     */
    private List<SportCar> prepareSportCarDataFromDemo(Map<String, Car> carMap) {

        List<SportCar> sportCars = new ArrayList<>();


        //Porsche
        float accLow = 0.55f;
        // Literal pedal band; it equals the live Porsche values only for an acc control of about
        // 0.786 at the low end and 0.8 at the high end.
        float accHigh = 0.8f;
        float[] drivePoints;
        float[] shiftGearPoints = {1.3f, 2.3f, 3.3f};
        float[] backFirePoints = {0.6f, 1.3f, 2.3f, 3.3f};
        float[] fxPoints = {4.3f, 5.3f, 6.3f, 7.3f};
        float[] shiftPointsA = {3.3f};
        float[] shiftPointsB = {2.3f, 4.3f};

        // Declared without a value; Java's definite-assignment rule allows its use only after the
        // Ferrari block assigns it, which is why the earlier blocks call the constructor without
        // it.
        DriveForwardEffect driveForwardEffect;
        // The gain the live Porsche block would compute for an fx control of 1.0 (1.0 × 1.6).
        double gain = TH_PULLING_GEAR_HIGH;
        ShiftGearEffect shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        RevvEffect revvEffect = new RevvEffect(shiftGearPoints);
        // Unlike the live blocks, the first five demo backfire effects pass 3000 as a second
        // argument.
        BackfireEffect backfireEffect = new BackfireEffect(backFirePoints, 3000);
        FxEffect fxEffect = new FxEffect(fxPoints);
        // The same shift parameters as the live Porsche block.
        ForceShiftGear forceShiftGear = new ForceShiftGear(-600, 500, 5, -2);
        // Fixed baseline of 1.0f in place of the settings value.
        List<Gear> FmodGears = loadDefaultComfortPorscheCarSettings(1.0f);
        List<Gear> FmodGears2 = loadDefaultSportPorscheCarSettings(1.0f);
        // Literal equalizer levels; they are not read from settings.
        float volumeBass = 0.65f;
        float volumeMid = 0.70f;
        float volumeHigh = 0.35f;

        Eq equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 90f);
        // There is no null check on this lookup, so a missing porsche_911 passes null into
        // FmodCar.
        SportCar sportCar = new SportCar(new FmodCar(carMap.get("porsche_911"), "Porsche_911-73", 1000f,
                equalizer1, FmodGears, FmodGears2, accLow, accHigh,120, 130, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);

        sportCars.add(sportCar);

        //agere
        accLow = 0.6f;
        // The pair is 0.6 then 0.5, so the first band value exceeds the second for this car.
        accHigh = 0.5f;
        shiftGearPoints = new float[] {0.7f, 1.6f, 2.4f};
        backFirePoints = new float[] {0.5f, 1.3f, 2.3f};
        fxPoints = new float[] {3.3f, 4.3f, 5.3f, 6.4f, 7.4f};
        shiftPointsA = new float[] {5.3f};
        shiftPointsB = shiftPointsA;


        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(backFirePoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-400, 500, 2, -2);
        FmodGears = loadDefaultComfortAgeraCarSettings(1.0f);
        FmodGears2 = loadDefaultSportAgeraCarSettings(1.0f);
        volumeBass = 0.3f;
        volumeMid = 0.65f;
        volumeHigh = 0.4f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 90f);
        // Fetched into a local so the following assert can check it.
        Car carAgere = carMap.get("agera_koenigsegg");
        // Java assertions run only when enabled at launch; otherwise this line does nothing, and a
        // missing car reaches FmodCar as null.
        assert carAgere != null;
        sportCar = new SportCar(new FmodCar(carAgere, "Agera", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);
        sportCars.add(sportCar);

        //Dodge Challenger
        accLow = 0.4f;
        // The Challenger band is 0.4 to 0.8.
        accHigh = 0.8f;
        shiftPointsA = new float[] {5.3f};
        shiftPointsB = new float[] {1.3f};


        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        backFirePoints = new float[] {1.3f, 3.3f, 5.3f, 7.3f};
        fxPoints = new float[] {2.3f};
        // Gain 1.4, matching the live Challenger's multiplier at an fx control of 1.0.
        gain = 1.4;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(backFirePoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-700, 700, 1, -2);

        FmodGears = loadDefaultComfortDodgeCarSettings(1.0f);
        FmodGears2 = loadDefaultSportDodgeCarSettings(1.0f);

        volumeBass = 0.2f;
        volumeMid = 0.50f;
        volumeHigh = 0.50f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 90f, 100f, 90f);
        // Like the Porsche block, this one has no assert before the lookup.
        sportCar = new SportCar(new FmodCar(carMap.get("dodge_challenger_1971"),
                "Dodge Challenger 1971", 1000f, equalizer1, FmodGears, FmodGears2, accLow, accHigh,
                80, 90, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //alfa romeo
        accLow = 1.2f;
        accHigh = 1.0f;
        // In this block the array named shiftGearPoints feeds BackfireEffect and backFirePoints
        // feeds RevvEffect, so the values reaching each effect match those of the live Alfa Romeo
        // block.
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f, 4.3f, 5.3f};
        backFirePoints = new float[] {1.1f, 2.1f, 3.1f};
        fxPoints = new float[] {6.3f, 7.3f, 8f};
        shiftPointsA = new float[] {1.1f, 2.1f, 3.1f};
        shiftPointsB = new float[] {4.2f, 5.2f};
        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        // Receives {1.1, 2.1, 3.1}, the same revv points the live block uses.
        revvEffect = new RevvEffect(backFirePoints);
        backfireEffect = new BackfireEffect(shiftGearPoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-600, 600, 5, -2);

        FmodGears = loadDefaultComfortARCarSettings(1.0f);
        FmodGears2 = loadDefaultSportARCarSettings(1.0f);

        volumeBass = 0.5f;
        volumeMid = 0.50f;
        volumeHigh = 0.50f;
        // The only equalizer built with three equal constants, 75.
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 75f,75f, 75f);
        Car alfa = carMap.get("alfa_romeo_c4");
        assert alfa != null;
        // The third argument is 300f and the flag is false, as in the live Alfa Romeo block.
        sportCar = new SportCar(new FmodCar(alfa,
                "Alfa Romeo", 300f, equalizer1, FmodGears, FmodGears2,accLow, accHigh,
                 120, 130, false),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //Aston martin
        accLow = 1.8f;
        // The band is 1.8 then 1.5, so the first value is the larger one here too.
        accHigh = 1.5f;
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        backFirePoints = new float[] {1.3f, 2.3f, 3.3f};
        fxPoints = new float[] {4.3f, 5.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};
        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(backFirePoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-500, 600, 3, -2);

        FmodGears = loadDefaultComfortDb9CarSettings(1.0f);
        FmodGears2 = loadDefaultSportDb9CarSettings(1.0f);

        volumeBass = 0.4f;
        volumeMid = 0.65f;
        volumeHigh = 0.55f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car aston = carMap.get("aston_martin_db9");
        assert aston != null;
        // The flag is false here, while the live Aston Martin block passes true.
        sportCar = new SportCar(new FmodCar(aston, "Aston_Martin_DB9", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, false),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //lamborghini
        accLow = 0.5f;
        // The Huracan band is 0.5 to 0.9; the Spyder below uses the same values.
        accHigh = 0.9f;
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
        fxPoints = new float[] {2.3f};

        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(backFirePoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortLambCarSettings(1.0f);
        FmodGears2 = loadDefaultSportLambCarSettings(1.0f);

        volumeBass = 0.5f;
        volumeMid = 0.50f;
        volumeHigh = 0.50f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car lambo = carMap.get("lamborghini_huracan");
        assert lambo != null;
        sportCar = new SportCar(new FmodCar(lambo, "Lamborghini_Huracan", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //lamborghini spyder version
        accLow = 0.5f;
        accHigh = 0.9f;
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        backFirePoints = new float[] {0.6f, 1.3f, 2.3f};
        fxPoints = new float[] {2.3f};

        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(backFirePoints, 3000);
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortSpyderCarSettings(1.0f);
        // As in the live path, the Spyder's second table comes from the Huracan sport factory.
        FmodGears2 = loadDefaultSportLambCarSettings(1.0f);

        volumeBass = 0.5f;
        volumeMid = 0.50f;
        volumeHigh = 0.50f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car spyder = carMap.get("lamborghini_huracan_spyder");
        assert spyder != null;
        sportCar = new SportCar(new FmodCar(spyder, "Lamborghini_Huracan_spyder", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //Dodge Hellcat
        accLow = 0.7f;
        // The Hellcat band is 0.7 to 1.0.
        accHigh = 1.0f;
        shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f, 3.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};

        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints, 6000);
        // From this block on, the demo backfire effects use the single-argument constructor,
        // without 3000.
        backfireEffect = new BackfireEffect(new float[] {1.3f, 3.3f, 5.3f, 7.3f});
        fxEffect = new FxEffect(new float[] {3.3f, 5.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortHellcatCarSettings(1.0f);
        FmodGears2 = loadDefaultSportHellcatCarSettings(1.0f);

        volumeBass = 0.40f;
        volumeMid = 0.55f;
        volumeHigh = 0.75f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 95f, 100f, 95f);

        Car hellcat = carMap.get("dodge_srt_hellcat");
        assert hellcat != null;
        sportCar = new SportCar(new FmodCar(hellcat, "Dodge Hellcat", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //Ford Mustang
        accLow = 0.7f;
        // The Mustang band is 0.7 to 1.1; these variables are not updated again in this method.
        accHigh = 1.1f;
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};
        fxPoints = new float[] {2.3f};
        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 1.3f, 2.3f});
        fxEffect = new FxEffect(fxPoints);
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortMustangCarSettings(1.0f);
        FmodGears2 = loadDefaultSportMustangCarSettings(1.0f);

        volumeBass = 0.5f;
        volumeMid = 0.50f;
        volumeHigh = 0.50f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 95f, 100f, 95f);
        Car mustang = carMap.get("ford_mustang_gt");
        assert mustang != null;
        sportCar = new SportCar(new FmodCar(mustang, "Ford Mustang GT", 1000f, equalizer1,
                FmodGears, FmodGears2, accLow, accHigh, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);

        sportCars.add(sportCar);

        //Ferrari 458
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};

        gain = TH_PULLING_GEAR_HIGH;
        // The first assignment of driveForwardEffect; every later block that passes it must
        // reassign it first, or it passes this Ferrari effect on.
        driveForwardEffect = new DriveForwardEffect(drivePoints);
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints, 4000);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 1.3f, 2.3f});
        fxEffect = new FxEffect(new float[] {0.6f, 1.3f, 2.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortFerrari458CarSettings(1.0f);
        FmodGears2 = loadDefaultSportFerrari458CarSettings(1.0f);

        volumeBass = 0.2f;
        volumeMid = 0.65f;
        volumeHigh = 0.55f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car ferrari = carMap.get("ferrari_458_db9");
        assert ferrari != null;
        // The band is passed as literals 0.3 and 0.6, so accLow and accHigh still hold the
        // Mustang's 0.7 and 1.1 and go unused from here on.
        sportCar = new SportCar(new FmodCar(ferrari, "Ferrari_458", 1000f, equalizer1,
                FmodGears, FmodGears2, 0.3f, 0.6f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear,
                driveForwardEffect);

        sportCars.add(sportCar);

        //Mazda Rx7
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.3f, 2.3f, 3.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};


        gain = TH_PULLING_GEAR_HIGH;
        // The Mazda gets its own DriveForwardEffect, built from the reassigned drivePoints.
        driveForwardEffect = new DriveForwardEffect(drivePoints);
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints, 4000);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 1.3f, 2.3f});
        fxEffect = new FxEffect(new float[] {0.6f, 1.3f, 2.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortMazdaRx7CarSettings(1.0f);
        FmodGears2 = loadDefaultSportMazdaRx7CarSettings(1.0f);

        volumeBass = 0.6f;
        volumeMid = 0.7f;
        volumeHigh = 0.3f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car mazda = carMap.get("mazda_rx_7");
        assert mazda != null;
        // Literal band of 0.45 to 0.8.
        sportCar = new SportCar(new FmodCar(mazda, "Mazda Rx7", 1000f, equalizer1,
                FmodGears, FmodGears2, 0.45f, 0.8f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear,
                driveForwardEffect);

        sportCars.add(sportCar);

        //Camaro
        shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};

        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints, 4000);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 2.3f, 4.3f});
        fxEffect = new FxEffect(new float[] {0.6f, 2.3f, 4.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortCamaroCarSettings(1.0f);
        FmodGears2 = loadDefaultSportCamaroCarSettings(1.0f);

        volumeBass = 0.5f;
        volumeMid = 0.5f;
        volumeHigh = 0.5f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car camaro = carMap.get("chevrolet_camaro_zl1");
        assert camaro != null;
        // The Camaro uses the six-argument SportCar, so the Mazda's drive effect held in the
        // variable is not passed along.
        sportCar = new SportCar(new FmodCar(camaro, "Camaro_ZL1", 1000f,
                equalizer1, FmodGears, FmodGears2, 0.4f, 0.7f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //Dodge Viper
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {0.3f, 1.3f, 2.3f};
        shiftPointsA = new float[] {2.3f};
        shiftPointsB = new float[] {1.3f};

        gain = TH_PULLING_GEAR_HIGH;
        // A new drive effect for the Viper.
        driveForwardEffect = new DriveForwardEffect(drivePoints);
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        revvEffect = new RevvEffect(shiftGearPoints, 4000);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 2.3f, 4.3f});
        fxEffect = new FxEffect(new float[] {0.6f, 2.3f, 4.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortViperCarSettings(1.0f);
        FmodGears2 = loadDefaultSportViperCarSettings(1.0f);


        volumeBass = 0.35f;
        volumeMid = 0.5f;
        volumeHigh = 0.5f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car viper = carMap.get("dodge_viper_gts");
        assert viper != null;
        // Literal band of 0.35 to 0.75, and the drive effect is passed.
        sportCar = new SportCar(new FmodCar(viper, "Dodge_Viper_GTS_2014", 1000f, equalizer1,
                FmodGears, FmodGears2, 0.35f, 0.75f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear,
                driveForwardEffect);


        sportCars.add(sportCar);

        //Bmw M4
        shiftGearPoints = new float[] {3.3f, 4.3f, 5.3f};
        // As in the live path, shift point set A is the same array as shiftGearPoints.
        shiftPointsA = shiftGearPoints;
        shiftPointsB = new float[] {0.3f, 1.3f, 2.3f};

        gain = TH_PULLING_GEAR_HIGH;
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        // An inline two-point revv array with 4000, the same as in the live BMW block.
        revvEffect = new RevvEffect(new float[] {0.3f, 1.3f}, 4000);
        backfireEffect = new BackfireEffect(new float[] {0.6f, 2.3f, 4.3f, 6.3f});
        fxEffect = new FxEffect(new float[] {0.6f, 2.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortBMWM$CarSettings(1.0f);
        FmodGears2 = loadDefaultSportBMWM$CarSettings(1.0f);


        volumeBass = 0.55f;
        volumeMid = 0.5f;
        volumeHigh = 0.5f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car bmwM4 = carMap.get("bmw_m_4");
        assert bmwM4 != null;
        // The BMW band is 0.35 to 0.6, without a drive effect.
        sportCar = new SportCar(new FmodCar(bmwM4, "BMW_M4", 1000f, equalizer1,
                FmodGears, FmodGears2, 0.35f, 0.6f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear);


        sportCars.add(sportCar);

        //nissan-gtr-r35
        drivePoints = new float[] {1.0f};
        shiftGearPoints = new float[] {1.3f, 2.3f};
        // Shift point set A aliases {1.3, 2.3}, whereas the live Nissan block builds a separate
        // array with the same values.
        shiftPointsA = shiftGearPoints;
        shiftPointsB = new float[] {4.3f, 2.3f};

        gain = TH_PULLING_GEAR_HIGH;
        driveForwardEffect = new DriveForwardEffect(drivePoints);
        shiftGearEffect = new ShiftGearEffect(gain, shiftPointsA, shiftPointsB);
        // Revv points are inline {0.3, 1.3, 2.3}, the same values as the live Nissan's
        // shiftGearPoints.
        revvEffect = new RevvEffect(new float[] {0.3f, 1.3f, 2.3f}, 4000);
        backfireEffect = new BackfireEffect(new float[] {1.3f, 2.3f, 4.3f});
        fxEffect = new FxEffect(new float[] {2.3f, 4.3f});
        forceShiftGear = new ForceShiftGear(-600, 600, 3, -2);

        FmodGears = loadDefaultComfortNissanGTRCarSettings(1.0f);
        FmodGears2 = loadDefaultSportNissanGTRCarSettings(1.0f);


        volumeBass = 0.5f;
        volumeMid = 0.5f;
        volumeHigh = 0.5f;
        equalizer1 = new Eq(volumeBass, volumeMid, volumeHigh, 100f, 100f, 95f);
        Car gtr = carMap.get("nissan_gtr_r35");
        assert gtr != null;
        // The last demo sport vehicle, with a band of 0.35 to 0.6 and its own drive effect.
        sportCar = new SportCar(new FmodCar(gtr, "Nissan_GTR",
                1000f, equalizer1, FmodGears, FmodGears2, 0.35f, 0.6f, 90, 100, true),
                shiftGearEffect, revvEffect, backfireEffect, fxEffect, forceShiftGear,
                driveForwardEffect);


        sportCars.add(sportCar);
        // Returns all fifteen demo vehicles; there is no partial result, since any exception
        // escapes this method.
        return sportCars;
    }

    /**
     * Builds the four kids vehicles from literals, reusing some locals across vehicles. Numeric
     * arguments are passed by value, so reassigning timeForGear or timeForDrive after an effect is
     * built leaves that effect unchanged. None of these vehicles gets a drive effect.
     */
    private List<SportCar> prepareKidsDataFromDemo(Map<String, Car> carMap) {
        List<SportCar> sportCars = new ArrayList<>();

        //tractor farm
        long timeForGear = 2500;
        // timeForGear and timeForDrive start at 2500 and 7000, the live farm tractor's shift and
        // backfire times.
        long timeForDrive = 7000;
        double gainPushDrive = 1.6;
        float[] revvFxPoint = {1.3f, 2.3f};
        float[] shiftFxPointA = {1.3f};
        float[] shiftFxPointB = {1.3f};
        float[] backfireFxPoint = {1.3f, 2.3f};
        float[] fxTFPoint = {1.3f, 2.3f};

        // Band fractions shared by both tractors (0.5 to 0.8), equal to the live tractor
        // multipliers at an acc control of 1.0.
        float frStartPercent = 0.5f;
        float frEndPercent = 0.8f;


        // The farm tractor's shift, revv, backfire and fx times (2500, 2500, 7000, 7000) match the
        // live farm tractor.
        ShiftGearEffect ftrShiftGearEffect = new ShiftGearEffect(gainPushDrive, shiftFxPointA,
                shiftFxPointB, timeForGear);
        RevvEffect ftrRevvEffect = new RevvEffect(revvFxPoint, timeForGear);
        BackfireEffect ftrBackfireEffect = new BackfireEffect(backfireFxPoint, timeForDrive);
        FxEffect ftrFxEffect = new FxEffect(fxTFPoint, timeForDrive);
        ForceShiftGear ftrForceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The farm tractor uses the four-row TRFR tables.
        List<Gear> FTRFmodGears1 = loadDefaultComfortTRFRCarSettings(1.0f);
        List<Gear> FTRFmodGears2 = loadDefaultSportTRFRCarSettings(1.0f);
        float FTRvolumeBass = 0.50f;
        float FTRvolumeMid = 0.50f;
        float FTRvolumeHigh = 0.50f;
        Eq FTReq = new Eq(FTRvolumeBass, FTRvolumeMid, FTRvolumeHigh, 100f, 100f, 95f);
        Car FTRCarType = carMap.get("tractor_farm_puma");
        // An assert without enabled assertions checks nothing; see the note in the sport demo
        // method.
        assert FTRCarType != null;
        SportCar FTRSportCar = new SportCar(new FmodCar(FTRCarType, "Tractor farm for kids", 1000f,
                FTReq, FTRFmodGears1, FTRFmodGears2, frStartPercent, frEndPercent, 90, 100, true),
                ftrShiftGearEffect, ftrRevvEffect, ftrBackfireEffect,
                ftrFxEffect, ftrForceShiftGear);

        sportCars.add(FTRSportCar);

        //tractor puma
        long timeForGearTP = 4000;
        // The gain for tractor_puma, 1.6, the same as gainPushDrive.
        double gainPushDriveTP = 1.6;
        float[] shiftTPPointA = {1.3f};
        float[] shiftTPPointB = {1.3f};
        float[] revvTPFxPoint = {1.3f, 2.3f};
        float[] backfireTFPoint = {1.3f, 2.3f};
        float[] fxTFPointTP = {1.3f, 2.3f};

        // This call passes timeForGear (2500), not timeForGearTP, so the shift time is 2500 as in
        // the live tractor, while revving gets 4000.
        ShiftGearEffect tpShiftGearEffect = new ShiftGearEffect(gainPushDriveTP, shiftTPPointA, shiftTPPointB,
                timeForGear);
        RevvEffect tpRevvEffect = new RevvEffect(revvTPFxPoint, timeForGearTP);
        // Uses timeForDrive, still 7000, where the live tractor_puma block passes 3500.
        BackfireEffect tpBackfireEffect = new BackfireEffect(backfireTFPoint, timeForDrive);
        FxEffect tpFxEffect = new FxEffect(fxTFPointTP, timeForDrive);
        ForceShiftGear tpForceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        List<Gear> TPFmodGears1 = loadDefaultComfortTRCarSettings(1.0f);
        List<Gear> TPFmodGears2 = loadDefaultSportTRCarSettings(1.0f);
        float TPvolumeBass = 0.5f;
        float TPvolumeMid = 0.7f;
        float TPvolumeHigh = 0.8f;
        // The tractor's equalizer levels 0.5, 0.7, 0.8 are the only unequal set among the kids
        // demos.
        Eq TPeq = new Eq(TPvolumeBass, TPvolumeMid, TPvolumeHigh, 100f, 100f, 95f);
        Car TPCarType = carMap.get("tractor_puma");
        assert TPCarType != null;
        SportCar TPSportCar = new SportCar(new FmodCar(TPCarType, "Tractor for kids", 1000f,
                TPeq, TPFmodGears1, TPFmodGears2, frStartPercent, frEndPercent, 90, 100, true),
                tpShiftGearEffect, tpRevvEffect, tpBackfireEffect,
                tpFxEffect, tpForceShiftGear);

        sportCars.add(TPSportCar);

        //jet mobile
        float brPedalPercent = 1.35f;
        // The jetmobile band goes in as 1.0 then 1.35; the live version would give 1.05 to 1.35 at
        // an acc control of 1.0.
        float frPedalPercent = 1.0f;
        long time = 6000;
        double gainJetPush = 1.6;
        float[] revvPoint = {0.5f, 1.3f, 2.3f};
        float[] shiftPointA = {0.3f};
        float[] shiftPointB = {0.3f};
        float[] backfirePoint = {0.3f, 1.3f, 2.3f};
        float[] fxPoint = {0.3f, 1.3f, 2.3f};

         // Three-argument form with no time, matching the live jetmobile's shift effect.
         ShiftGearEffect shiftGearEffectJet = new ShiftGearEffect(gainJetPush, shiftPointA,
                 shiftPointB);
         RevvEffect revvEffectJet = new RevvEffect(revvPoint, time);
         BackfireEffect backfireEffectJet = new BackfireEffect(backfirePoint, time);
         FxEffect fxEffectJet = new FxEffect(fxPoint);
         ForceShiftGear forceShiftGearJet = new ForceShiftGear(-600, 600, 3, -2);
        // The same comfort and sport tables as the live jetmobile.
        List<Gear> JFmodGears1 = loadDefaultComfortbatCarSettings(1.0f);
        List<Gear> JFmodGears2 = loadDefaultSportbatCarSettings(1.0f);
         float JvolumeBass = 0.5f;
         float JvolumeMid = 0.5f;
         float JvolumeHigh = 0.5f;
         Eq Jeq = new Eq(JvolumeBass, JvolumeMid, JvolumeHigh, 100f, 100f, 95f);
         Car JCarType = carMap.get("jetmobile");
        assert JCarType != null;
        // frPedalPercent is passed before brPedalPercent, so the FmodCar band is 1.0 to 1.35.
        SportCar JSportCar = new SportCar(new FmodCar(JCarType, "Batmobile", 1000f,
                 Jeq, JFmodGears1, JFmodGears2, frPedalPercent, brPedalPercent, 90, 100, true),
                shiftGearEffectJet, revvEffectJet, backfireEffectJet,
                fxEffectJet, forceShiftGearJet);

        sportCars.add(JSportCar);

        //airplane kids
        timeForGear = 5000;
        // From here on both times change (5000 and 3500) for the airplane; the farm tractor's
        // effects already hold 2500 and 7000.
        timeForDrive = 3500;

        frStartPercent = 0.5f;
        frEndPercent = 0.7f;

        revvFxPoint = new float[] {1.2f, 2.3f, 3.3f};
        shiftFxPointA = new float[] {1.3f};
        shiftFxPointB = new float[] {1.3f};
        backfireFxPoint = new float[] {0.5f, 1.3f, 2.3f, 3.3f};
        fxTFPoint = new float[] {0.5f, 1.3f, 2.3f};

        // Reuses gainPushDrive (1.6) and the farm tractor's variable names. Those variables now
        // refer to new objects, while the farm tractor's SportCar already in the list keeps the
        // earlier ones.
        ftrShiftGearEffect = new ShiftGearEffect(gainPushDrive, shiftFxPointA,
                shiftFxPointB, timeForGear);
        // A literal 12000 revv time, the same as the live airplane.
        ftrRevvEffect = new RevvEffect(revvFxPoint, 12000);
        ftrBackfireEffect = new BackfireEffect(backfireFxPoint, timeForDrive);
        ftrFxEffect = new FxEffect(fxTFPoint, timeForDrive);
        ftrForceShiftGear = new ForceShiftGear(-600, 600, 3, -2);
        // The airplane tables replace the TRFR lists in the reused variables.
        FTRFmodGears1 = loadDefaultComfortPlaneCarSettings(1.0f);
        FTRFmodGears2 = loadDefaultSportPlaneCarSettings(1.0f);
        FTRvolumeBass = 0.5f;
        FTRvolumeMid = 0.5f;
        FTRvolumeHigh = 0.5f;
        FTReq = new Eq(FTRvolumeBass, FTRvolumeMid, FTRvolumeHigh, 100f, 100f, 95f);
        FTRCarType = carMap.get("airplane");
        assert FTRCarType != null;
        // 1600f and a band of 0.5 to 0.7 for the airplane.
        FTRSportCar = new SportCar(new FmodCar(FTRCarType, "Jet_Kids", 1600f,
                FTReq, FTRFmodGears1, FTRFmodGears2, frStartPercent, frEndPercent, 90, 100,
                true), ftrShiftGearEffect, ftrRevvEffect, ftrBackfireEffect,
                ftrFxEffect, ftrForceShiftGear);

        sportCars.add(FTRSportCar);
        // Returns the four kids demo vehicles in the order farm tractor, tractor, jetmobile,
        // airplane.
        return sportCars;
    }
}
