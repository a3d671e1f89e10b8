/*
 * CarsPreviews is a Sugar ORM record holding one preview url per known vehicle id, each in its own
 * field, plus a running counter. addCarPreviewByID routes an id string to its field and increments
 * the counter. getCarPreviewsByID routes the same id strings back to the same fields. The two
 * switches must list matching ids and fields, or a stored url reads back from the wrong place.
 * Both methods and the counter getter are synchronized on the instance, so concurrent adds do not
 * lose counter increments.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

public class CarsPreviews extends SugarRecord {

    private String nissanGtrUrl;
    private String viperUrl;
    private String alfaURL;
    private String astonURL;
    private String bmwm4Url;
    private String huracanURL;
    private String ferrariURL;
    private String porcheURL;
    private String airplaneURL;
    private String jetmobileURL;
    private String spyderURL;
    private String dodgeURL;
    private String mustangUrl;
    private String camaroUrl;
    private String mazdaUrl;
    private String dodgeSrtURL;
    private String ageraURL;
    private String tractorURL;
    private String tractorFarmURL;
    /**
     * Counts calls that hit a known id, not distinct ids: adding the same id twice overwrites the
     * url but counts 2.
     */
    private int totalCarPreviews;
    private static final String TAG = "CarsPreviews";

    /**
     * Synchronized so a reader sees the count left by any add that finished on another thread.
     */
    public synchronized int getTotalCarPreviews() {
        return totalCarPreviews;
    }

    /**
     * A null carID throws NullPointerException from the string switch before any field changes.
     */
    public synchronized void addCarPreviewByID(String carID, String url) {

        // Matching is exact and case-sensitive, so an id such as BMW_M_4 in upper case falls to
        // the default branch.
        switch (carID) {
            case "nissan_gtr_r35":
                nissanGtrUrl = url;
                totalCarPreviews++;
                break;

            case "bmw_m_4":
                bmwm4Url = url;
                totalCarPreviews++;
                break;

            case "dodge_viper_gts":
                viperUrl = url;
                totalCarPreviews++;
                break;

            case "alfa_romeo_c4":
                alfaURL = url;
                totalCarPreviews++;
                break;

            case "aston_martin_db9":
                astonURL = url;
                totalCarPreviews++;
                break;

            case "lamborghini_huracan":
                huracanURL = url;
                totalCarPreviews++;
                break;

            case "ferrari_458_db9":
                ferrariURL = url;
                totalCarPreviews++;
                break;

            case "airplane":
                airplaneURL = url;
                totalCarPreviews++;
                break;

            case "jetmobile":
                jetmobileURL = url;
                totalCarPreviews++;
                break;

            case "lamborghini_huracan_spyder":
                spyderURL = url;
                totalCarPreviews++;
                break;

            case "chevrolet_camaro_zl1":
                camaroUrl = url;
                totalCarPreviews++;
                break;

            case "mazda_rx_7":
                mazdaUrl = url;
                totalCarPreviews++;
                break;

            case "dodge_challenger_1971":
                dodgeURL = url;
                totalCarPreviews++;
                break;

            case "ford_mustang_gt":
                mustangUrl = url;
                totalCarPreviews++;
                break;

            case "dodge_srt_hellcat":
                dodgeSrtURL = url;
                totalCarPreviews++;
                break;


            case "agera_koenigsegg":
                ageraURL = url;
                totalCarPreviews++;
                break;


            case "porsche_911":
                porcheURL = url;
                totalCarPreviews++;
                break;

            case "tractor_puma":
                tractorURL = url;
                totalCarPreviews++;
                break;

            case "tractor_farm_puma":
                tractorFarmURL = url;
                totalCarPreviews++;
                break;

            default:
                // Unknown ids overwrite the porsche_911 url without incrementing totalCarPreviews,
                // so e.g. foo replaces whatever porsche_911 stored and leaves the count as it was.
                porcheURL = url;

        }
    }

    /**
     * Returns null for a known id whose url was never added; a null carID throws
     * NullPointerException.
     */
    public synchronized String getCarPreviewsByID(String carID) {
        // Every label here must have a twin in addCarPreviewByID that maps to the same field; e.g.
        // bmw_m_4 writes and reads bmwm4Url.
        switch (carID) {
            case "nissan_gtr_r35":
                return nissanGtrUrl;

            case "dodge_viper_gts":
                return viperUrl;

            case "alfa_romeo_c4":
                return alfaURL;

            case "bmw_m_4":
                return bmwm4Url;

            case "aston_martin_db9":
                return astonURL;

            case "lamborghini_huracan":
                return huracanURL;

            case "airplane":
                return airplaneURL;

            case "jetmobile":
                return jetmobileURL;

            case "lamborghini_huracan_spyder":
                return spyderURL;

            case "ferrari_458_db9":
                return ferrariURL;

            case "mazda_rx_7":
                return mazdaUrl;

            case "chevrolet_camaro_zl1":
                return camaroUrl;

            case "ford_mustang_gt":
                return mustangUrl;

            case "dodge_challenger_1971":
                return dodgeURL;

            case "dodge_srt_hellcat":
                return dodgeSrtURL;


            case "agera_koenigsegg":
                return ageraURL;


            case "porsche_911":
                return porcheURL;

            case "tractor_puma":
                return tractorURL;

            case "tractor_farm_puma":
                return tractorFarmURL;

            default:
                // Unknown ids fall back to the porsche_911 url, matching the default branch in
                // addCarPreviewByID.
                return porcheURL;

        }
    }

    @Override
    public String toString() {
        // Lists each url field and the counter in one string, useful for logging the whole record.
        return "CarsPreviews{" +
                "alfaURL='" + alfaURL + '\'' +
                ", astonURL='" + astonURL + '\'' +
                ", huracanURL='" + huracanURL + '\'' +
                ", airplaneURL='" + airplaneURL + '\'' +
                ", jetmobileURL='" + jetmobileURL + '\'' +
                ", spyderURL='" + spyderURL + '\'' +
                ", dodgeURL='" + dodgeURL + '\'' +
                ", mustangUrl='" + mustangUrl + '\'' +
                ", viperUrl='" + viperUrl + '\'' +
                ", bmwm4Url='" + bmwm4Url + '\'' +
                ", camaroUrl='" + camaroUrl + '\'' +
                ", mazdaUrl='" + mazdaUrl + '\'' +
                ", dodgeSrtURL='" + dodgeSrtURL + '\'' +
                ", ageraURL='" + ageraURL + '\'' +
                ", ferrariURL='" + ferrariURL + '\'' +
                ", porcheURL='" + porcheURL + '\'' +
                ", tractorURL='" + tractorURL + '\'' +
                ", tractorFarmURL='" + tractorFarmURL + '\'' +
                ", totalCarPreviews=" + totalCarPreviews +
                '}';
    }
}
