/*
 * Keeps the stored CarSettings rows in step with a built-in default list. createCarSettings builds
 * the defaults in memory. updateToLatestCarsSettings saves all of them on an empty table;
 * otherwise it saves, through updateCarSettings, only defaults whose product id has no stored row.
 * getAllCarSettingsByOpenCars narrows the stored settings to cars that are paid for or free.
 * Product ids are compared ignoring case.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CarSettingsLocalDb implements ICarSettingsDao {

    private static final String TAG = CarSettingsLocalDb.class.getSimpleName();

    @Override
    public List<CarSettings> getAllCarSettings() {
        return CarSettings.listAll(CarSettings.class);
    }

    /**
     * Returns stored settings whose product id matches, ignoring case, an open car that is paid
     * for or free. A setting is added once per matching car, so duplicate product ids in openCars
     * give duplicate entries, and an empty openCars gives an empty list.
     */
    @Override
    public List<CarSettings> getAllCarSettingsByOpenCars(List<com.dalsalin.voomvoom.Data.Entity.Car> openCars) {
        List<CarSettings> carSettingsList = getAllCarSettings();
        List<CarSettings> openCarSettingsList = new ArrayList<>();
        for (CarSettings carSettings : carSettingsList) {
            for (com.dalsalin.voomvoom.Data.Entity.Car openCar : openCars) {
                if(carSettings.getProductId()
                        .equalsIgnoreCase(openCar.getProductId()) &&
                        (openCar.isHasPaid() || openCar.isFree())){
                    openCarSettingsList.add(carSettings);
                }
            }
        }
        return openCarSettingsList;
    }

    /**
     * Builds the 19 default settings in memory without saving them. Each entry passes d for its
     * three performance arguments, then either its own values or the nKpl/nlps defaults for the
     * next three, and false last.
     */
    @Override
    public List<CarSettings> createCarSettings() {
        List<CarSettings> carSettingsList = new ArrayList<>();
        try {
            // add Normal Car(Puma)
            float d = 1.0f;//default value all performance fields
            float nKpl = 0.5f;// default value for kpl
            float nlps = 0.5f;// default value for lps

            carSettingsList.add(new CarSettings("tractor_puma",d,d,d,0.5f,0.7f,0.8f,false));
            carSettingsList.add(new CarSettings("airplane",d,d,d,nKpl,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("jetmobile",d,d,d,nKpl,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("tractor_farm_puma",d,d,d,nKpl,nKpl,nlps,false));

            carSettingsList.add(new CarSettings("dodge_srt_hellcat",d,d,d,0.4f,0.55f,0.75f,false));
            carSettingsList.add(new CarSettings("lamborghini_huracan",d,d,d,nKpl,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("dodge_challenger_1971",d,d,d,0.25f,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("dodge_viper_gts",d,d,d,0.35f,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("nissan_gtr_r35",d,d,d,0.45f,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("bmw_m_4",d,d,d,0.55f,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("ferrari_458_db9",d,d,d,0.2f,0.65f,0.55f,false));
            carSettingsList.add(new CarSettings("chevrolet_camaro_zl1",d,d,d,nKpl,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("mazda_rx_7",d,d,d,0.6f,0.7f,0.3f,false));
            carSettingsList.add(new CarSettings("porsche_911",d,d,d,0.65f,0.7f,0.35f,false));
            carSettingsList.add(new CarSettings("agera_koenigsegg",d,d,d,0.3f,0.65f,0.4f,false));
            carSettingsList.add(new CarSettings("alfa_romeo_c4",d,d,d,nKpl,nKpl,nlps,false));
            carSettingsList.add(new CarSettings("aston_martin_db9",d,d,d,0.4f,0.65f,0.55f,false));
            carSettingsList.add(new CarSettings("lamborghini_huracan_spyder",d,d,d,nKpl,0.7f,nlps,false));
            carSettingsList.add(new CarSettings("ford_mustang_gt",d,d,d,0.25f,0.35f,nlps,false));
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on createCarSettings", ex);
        }
        return carSettingsList;
    }

    @Override
    public List<CarSettings> updateToLatestCarsSettings() {
        try {
            boolean carExist = false;
            List<CarSettings> dbCarSettingsList = getAllCarSettings();
            if (dbCarSettingsList.size() > 0) {

                Logger.logDebug(TAG, "Car settings exists update new cars");
                List<CarSettings> newCarSettingsList = createCarSettings();
                for (CarSettings newCarSettings : newCarSettingsList) {
                    // Reset for each default; the inner loop has no break, so it scans every
                    // stored row and only records whether any matched. Example: with 18 of the 19
                    // defaults stored, only the missing one reaches updateCarSettings.
                    carExist = false;
                    for (CarSettings carSettings : dbCarSettingsList) {

                        if (newCarSettings.getProductId()
                                .equalsIgnoreCase(carSettings.getProductId())) {
                            carExist = true;
                        }
                    }
                    if (!carExist) {

                        Logger.logDebug(TAG, "car not exist add it: " + newCarSettings.getProductId());
                        // updateCarSettings rebuilds the whole default list to save this one
                        // entry, so each missing car costs one more full build.
                        updateCarSettings(newCarSettings.getProductId());
                    }
                }
                return CarSettings.listAll(CarSettings.class);

            } else {
                // Empty table, for example on first run: all 19 defaults are saved.
                Logger.logDebug(TAG, "no car setings createing new ones");

                for (CarSettings carSettings : createCarSettings()) {
                    carSettings.save();
                }

                Logger.logDebug(TAG, "Car settings updatete seccufullty");
                return CarSettings.listAll(CarSettings.class);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on getUpdateCarsSettings", ex);
        }
        return new ArrayList<>();
    }

    @Override
    public void updateCarSettings(String carName) {
        for (CarSettings carSettings : createCarSettings()) {
            if (carSettings.getProductId().equalsIgnoreCase(carName)) {
                carSettings.save();
                Logger.logDebug(TAG, "Car settings updatete seccufullty: " + carName);
            }
        }
    }
}
