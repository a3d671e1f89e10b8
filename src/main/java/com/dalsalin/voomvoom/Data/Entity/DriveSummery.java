/*
 * DriveSummery is a Sugar ORM record that accumulates distance per vehicle id, a total drive count
 * and the last drive date. addCarDriveDistanceByID adds a distance to the field chosen by the id
 * and counts one drive. getCarDriveDistanceByID reads the same field back, and toMap wraps that
 * value for one vehicle under the key totalKm. The add and get switches must map each id to the
 * same field, and unknown ids in both fall back to the porsche_911 total.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DriveSummery extends SugarRecord {

    /**
     * Set only through the constructor or setLastDriveDate; adding distance does not change it.
     */
    private Date lastDriveDate;
    /**
     * Counts calls to addCarDriveDistanceByID across all vehicles, on top of whatever the
     * constructor or setter started it at.
     */
    private int totalDrives;

    //Cars stats
    private double alfaDistance;
    private double nissanGtrDistance;
    private double bmwm4Distance;
    private double viperDistance;
    private double camaroDistance;
    private double mazdaRxDistance;
    private double astonDistance;
    private double huracanDistance;
    private double airplaneDistance;
    private double jetmobileDistance;
    private double spyderDistance;
    private double ferrariDistance;
    private double dodgeDistance;
    private double dodgeSRTDistance;
    private double ageraDistance;
    private double porcheDistance;
    private double tractorDistance;
    private double tractorFarmDistance;


    @Override
    public String toString() {
        return "DriveSummery{" +
                "alfaDistance=" + alfaDistance +
                ", astonDistance=" + astonDistance +
                ", huracanDistance=" + huracanDistance +
                ", airplaneDistance=" + airplaneDistance +
                ", jetmobileDistance=" + jetmobileDistance +
                ", spyderDistance=" + spyderDistance +
                ", dodgeDistance=" + dodgeDistance +
                ", ageraDistance=" + ageraDistance +
                ", porcheDistance=" + porcheDistance +
                ", tractorDistance=" + tractorDistance +
                ", tractorFarmDistance=" + tractorFarmDistance +
                ", totalDrives=" + totalDrives +
                '}';
    }

    /**
     * Empty constructor for Sugar ORM; all distances and totalDrives start at 0 and lastDriveDate
     * at null.
     */
    public DriveSummery() {
    }

    public DriveSummery(Date lastDriveDate, int totalDrives) {
        this.lastDriveDate = lastDriveDate;
        this.totalDrives = totalDrives;
    }

    /**
     * Distances are summed as given, with no sign or range check, so a negative value lowers the
     * total. E.g. adding 12.5 then 7.5 for bmw_m_4 leaves bmwm4Distance at 20.0 and raises
     * totalDrives by 2. A null carID throws NullPointerException before anything changes.
     */
    public synchronized void addCarDriveDistanceByID(String carID, double distance) {
        switch (carID) {
            case "nissan_gtr_r35":
                nissanGtrDistance += distance;
                break;

            case "bmw_m_4":
                bmwm4Distance += distance;
                break;

            case "dodge_viper_gts":
                viperDistance += distance;
                break;

            case "chevrolet_camaro_zl1":
                camaroDistance += distance;
                break;

            case "mazda_rx_7":
                mazdaRxDistance += distance;
                break;

            case "ferrari_458_db9":
                ferrariDistance += distance;
                break;

            case "alfa_romeo_c4":
                alfaDistance += distance;
                break;
            case "aston_martin_db9":
                astonDistance += distance;
                break;

            case "lamborghini_huracan":
                huracanDistance += distance;
                break;

            case "airplane":
                airplaneDistance += distance;
                break;

            case "jetmobile":
                jetmobileDistance += distance;
                break;

            case "lamborghini_huracan_spyder":
                spyderDistance += distance;
                break;

            case "dodge_challenger_1971":
                dodgeDistance += distance;
                break;

            case "dodge_srt_hellcat":
                dodgeSRTDistance += distance;
                break;


            case "agera_koenigsegg":
                ageraDistance += distance;
                break;


            case "porsche_911":
                porcheDistance += distance;
                break;

            case "tractor_puma":
                tractorDistance += distance;
                break;

            case "tractor_farm_puma":
                tractorFarmDistance += distance;
                break;

            default:
                // Unknown ids add to porcheDistance, so e.g. foo with 3.0 raises the porsche_911
                // total by 3.0.
                porcheDistance += distance;

        }
        // Runs after the switch for every id, known or unknown, so each call counts as one drive
        // even with distance 0.
        totalDrives++;
    }


    /**
     * Returns 0.0 for a known id that never received distance; unknown ids read porcheDistance,
     * the same field the default branch of the add method writes.
     */
    public double getCarDriveDistanceByID(String carID) {

        switch (carID) {
            case "nissan_gtr_r35":
                return nissanGtrDistance;

            case "bmw_m_4":
                return bmwm4Distance;

            case "alfa_romeo_c4":
                return alfaDistance;

            case "aston_martin_db9":
                return astonDistance;

            case "lamborghini_huracan":
                return huracanDistance;

            case "airplane":
                return airplaneDistance;

            case "jetmobile":
                return jetmobileDistance;

            case "lamborghini_huracan_spyder":
                return spyderDistance;

            case "ferrari_458_db9":
                return ferrariDistance;

            case "mazda_rx_7":
                return mazdaRxDistance;

            case "chevrolet_camaro_zl1":
                return camaroDistance;

            case "dodge_challenger_1971":
                return dodgeDistance;

            case "dodge_viper_gts":
                return viperDistance;

            case "dodge_srt_hellcat":
                return dodgeSRTDistance;


            case "agera_koenigsegg":
                return ageraDistance;


            case "porsche_911":
                return porcheDistance;

            case "tractor_puma":
                return tractorDistance;

            case "tractor_farm_puma":
                return tractorFarmDistance;

            default:
                return porcheDistance;
        }
    }

    public Date getLastDriveDate() {
        return lastDriveDate;
    }

    public int getTotalDrives() {
        return totalDrives;
    }

    public void setTotalDrives(int totalDrives) {
        this.totalDrives = totalDrives;
    }

    public void setLastDriveDate(Date lastDriveDate) {
        this.lastDriveDate = lastDriveDate;
    }


    /**
     * Builds a new single-entry map on each call whose totalKm value is the boxed double from
     * getCarDriveDistanceByID, e.g. totalKm=20.0 for bmw_m_4 after the trace above.
     */
    public Map<String, Object> toMap(String carId) {
        HashMap<String, Object> userInfo = new HashMap<>();

        userInfo.put("totalKm", getCarDriveDistanceByID(carId));
        return userInfo;
    }

}
