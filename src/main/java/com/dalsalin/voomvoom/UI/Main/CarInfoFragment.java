package com.dalsalin.voomvoom.UI.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

/**
 * Car information (navigation_car_info), opened from the demo tab's my-cars grid with the car
 * under SportCar.KEY and its CarInformation (string resource ids, may be null) under
 * CarInformation.KEY: the car's name, image and spec texts, as the home tabs show them.
 */
public class CarInfoFragment extends Fragment {

    private static final String TAG = CarInfoFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_info, container, false);
        try {
            Car car = ((SportCar) requireArguments().getSerializable(SportCar.KEY)).getBaseCar();
            CarInformation carInfo = (CarInformation) requireArguments().getSerializable(CarInformation.KEY);

            ((TextView) view.findViewById(R.id.car_name)).setText(car.getTitle());
            ((ImageView) view.findViewById(R.id.car_image)).setImageResource(car.getMainImage());

            // No information for this car: the spec rows stay hidden.
            if (carInfo == null) {
                view.findViewById(R.id.car_specs).setVisibility(View.GONE);
                return view;
            }
            ((TextView) view.findViewById(R.id.car_manu_text)).setText(getString(carInfo.getManufacturer()));
            ((TextView) view.findViewById(R.id.car_origin_text)).setText(getString(carInfo.getOrigin()));
            ((TextView) view.findViewById(R.id.car_prod_text)).setText(getString(carInfo.getProduction()));
            ((TextView) view.findViewById(R.id.car_engine_text)).setText(getString(carInfo.getEngine()));
            ((TextView) view.findViewById(R.id.car_body_text)).setText(getString(carInfo.getBody()));
            ((TextView) view.findViewById(R.id.car_speed_text)).setText(getString(carInfo.getSpeed()));
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on showing car info", e);
        }
        return view;
    }
}
