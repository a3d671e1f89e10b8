/*
 * Maintains the locally stored car catalogue: it seeds a fixed set of nineteen cars, marks cars as
 * paid, moves the "free" flag between cars and refreshes their display text. createCarsByState is
 * the seeding entry point: it wipes the table, asks getListCarByState for either the admin or the
 * regular list and saves every car. The getters read the table through Car.listAll and filter it
 * in memory, so each call reflects what was saved last. The context held since construction
 * resolves string resources when cars are built and when getFreeCar has to make a fallback car.
 * Failures in most methods are caught and logged rather than thrown.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ICarDao over the Car entity's own static listAll and deleteAll calls and each
 * instance's save, so there is no separate database helper or cache in this class.
 */
public class CarLocalDb implements ICarDao {

    /**
     * Tag passed as the first argument of every Logger call in this class.
     */
    private static final String TAG = "CarLocalDb";
    /**
     * Used by the list builders and by getFreeCar to turn R.string ids into text.
     * updateCarsTitleLanguage takes its own context parameter, which shadows this field inside
     * that method.
     */
    private Context context;


    public CarLocalDb(Context context) {
        this.context = context;
    }

    @Override
    public List<Car> getAllCars() {
        // Every read in this class starts here, so each filter below issues a fresh listAll and
        // sees the current saved state, not a snapshot.
        return  Car.listAll(Car.class);
    }

    /**
     * Returns the cars the user may use, in the order listAll gives them. An empty table gives an
     * empty list, not null.
     */
    @Override
    public List<Car> getAllOpenCars() {

        List<Car> cars = new ArrayList<>();

        for (Car c : getAllCars()){
            // A car counts as open when it is paid, free or both. For example, in the regular seed
            // only tractor_puma and dodge_viper_gts pass the first boolean constructor argument as
            // true.
            if (c.isHasPaid() || c.isFree())
            cars.add(c);

        }


        return cars;

    }

    /**
     * Exact complement of getAllOpenCars: by De Morgan, "not paid and not free" is the negation of
     * "paid or free". The two lists together cover every stored car once, as long as nothing is
     * saved between the two calls.
     */
    @Override
    public List<Car> getAllCloseCars() {

        List<Car> cars = new ArrayList<>();
        for (Car c : getAllCars()){
            // Both flags must be false. A car that is free but unpaid stays out of this list.
            if (!c.isHasPaid() && !c.isFree())
                cars.add(c);

        }

        return cars;

    }

    @Override
    public List<Car> insertCars(List<Car> cars) {
        return null;
    }

    /**
     * Rebuilds the whole table for the given state and returns the list that was built. It returns
     * null only if getListCarByState returns null, which happens only when an exception escapes
     * both of its builders.
     */
    @Override
    public List<Car> createCarsByState(Settings.STATE state) {
        List<Car> newcars = null;
        try {


            // Deletion comes before the new list is built, so the old rows are never mixed with
            // the new ones. It also means that a failure after this point can leave the table
            // empty or partly filled.
            if (getAllCars().size() > 0)
                deleteAllCars();


            // The builders catch their own exceptions and return whatever they added before the
            // failure. A resource lookup that fails at car 7 would therefore seed only cars 1 to
            // 6, with no error reaching this method.
            newcars = getListCarByState(state);

            // Saves one car at a time. If a save throws, the cars before it stay saved, the rest
            // are skipped, and the full in-memory list is still returned after the catch below.
            for (Car c : newcars)
                c.save();

            Logger.logInfo(TAG ,"Cars created Succefully");


        } catch (Exception e) {
            // Errors are only logged, so the caller cannot tell a failed seed from a successful
            // one by the return value alone.
            Logger.logError(TAG , "Crash on creating new CARS" , e);
        }

        return newcars;
    }

    @Override
    public List<Car> getListCarByState(Settings.STATE state) {

        // Stays null only if the chosen builder throws past its own catch block.
        List<Car> newcars = null;


        try {

            // Only ADMIN selects the admin list. Every other state, including a null state (null
            // == ADMIN is false), falls through to the regular list.
            if (state == Settings.STATE.ADMIN)
                newcars = createCarsAdmin();
            else
                newcars = createCarsRegular();


        } catch (Exception e) {
            Logger.logError(TAG , "unable to get list car by settings" , e);
        }


        return newcars;
    }


    /**
     * Linear scan over every stored car. It returns the first car whose product id matches,
     * ignoring case, or null when none does.
     */
    @Override
    public Car getCaryById(String product_id) {

        Car car = null;
        try {

            // Reads the table directly rather than through getAllCars. The effect is the same.
            for (Car c : Car.listAll(Car.class)) {

                // A null product_id never matches, because equalsIgnoreCase(null) returns false,
                // so the result is null. A stored car with a null product id throws here, which
                // the catch turns into a null result plus a log entry.
                if (c.getProductId().equalsIgnoreCase(product_id)) {
                    car = c;
                    break;
                }
            }

        } catch (Exception e) {

            // On failure the method returns the match found so far, which is null unless the break
            // had already run.
            Logger.logError(TAG , "crash on getCaryById" ,e);
        }

        return car;
    }

    @Override
    public void deleteAllCars() {

        // Removes every saved car. createCarsByState calls this before reseeding.
        Car.deleteAll(Car.class);
    }


    /**
     * Moves the free flag from the current free car of one group to the car with the given product
     * id, and swaps their positions so the new free car takes the old one's slot. The groups are
     * "kids" (category kids_cars_category) and "everything else".
     */
    @Override
    public void switchFreeCar(String productId, boolean isKidsCategory) {

        // One snapshot is used for both the lookup and the update, so the indexes found below
        // refer to this same list.
        List<Car> allcars = getAllCars();

        int old_car_pos = -1;
        int new_car_pos = -1;
        // The loop has no break, so when several free cars share a group, the last one in list
        // order becomes old_car_pos. The product-id match also keeps the last matching index.
        // indexOf returns the first element equal to car.
        for (Car car : allcars){

            if (car.isFree()) {

                if (isKidsCategory) {

                    // get old free car kids
                    if (car.getCategory().equalsIgnoreCase("kids_cars_category"))
                        old_car_pos = allcars.indexOf(car);
                }else{

                    // get old free car cars
                    if (!car.getCategory().equalsIgnoreCase("kids_cars_category"))
                        old_car_pos = allcars.indexOf(car);

                }

            }

            // get new car
            if (car.getProductId().equalsIgnoreCase(productId))
                new_car_pos =  allcars.indexOf(car);


        }

        // Both cars must be found. If the product id is unknown, or the group has no free car,
        // nothing changes and only a warning is logged.
        if (old_car_pos != -1 && new_car_pos != -1) {

            Car old_car = allcars.get(old_car_pos);

            Car new_car = allcars.get(new_car_pos);


            // Selecting the car that is already free is a no-op, apart from a debug log. Swapping
            // a car with itself would change nothing anyway.
            if (old_car.getProductId().equalsIgnoreCase(new_car.getProductId())) {
                Logger.logDebug(TAG ,"same car: " + old_car.getProductId() );
            }else {

                Logger.logDebug(TAG ,"try to switch old car : "+ old_car.getProductId() + " pos: "+old_car.getPosition() +  " is free: "+old_car.isFree()
                        +", new car: " +  new_car.getProductId() + " pos " +new_car.getPosition() + " is free: "+new_car.isFree() );

                //update cars info free/not free, new car: free, old car: not free
                new_car.setFree(true);
                // The flags are set before the positions are swapped, and both cars are saved only
                // at the end. A crash between the two saves would leave two free cars.
                old_car.setFree(false);

                // Worked example on the regular seed: dodge_viper_gts is free at position 5 and
                // nissan_gtr_r35 sits at 6. Switching to nissan gives nissan free at position 5
                // and the viper not free at position 6.
                int temp_pos = new_car.getPosition();
                new_car.setPosition(old_car.getPosition());
                old_car.setPosition(temp_pos);


                // save
                new_car.save();
                // This method has no try block, so an exception from save or from a null category
                // propagates to the caller.
                old_car.save();
                Logger.logDebug(TAG ,"after switch old car : "+ old_car.getProductId() + " pos: "+old_car.getPosition() +  " is free: "+old_car.isFree()
                        +", new car: " +  new_car.getProductId() + " pos " +new_car.getPosition() + " is free: "+new_car.isFree() );
            }

        }else
            Logger.logWarn(TAG , "not found free cars: " + productId);

    }

    /**
     * Sets hasPaid on every stored car whose product id appears in cars_purchased, ignoring case.
     * It never clears the flag, so cars missing from the list keep the paid state they already
     * had.
     */
    @Override
    public void updateCarsPurchased(List<Car> cars_purchased) {

        // The full table is loaded before the empty check. A null cars_purchased throws a
        // NullPointerException at the check below, since nothing here catches it.
        List<Car> allCars = getAllCars();

        // An empty purchase list is treated as "nothing to apply" and leaves every car untouched.
        if (cars_purchased.isEmpty()) {
            Logger.logDebug(TAG ,"cars purchased is empty");
            return;
        }


        // Nested scan costing stored cars times purchased cars, for example 19 × 3 = 57
        // comparisons. A product id listed twice causes the same car to be set and saved twice,
        // with the same result.
        for (Car myCar : allCars) {

            for (Car purchased_car : cars_purchased) {

                if (myCar.getProductId().equalsIgnoreCase(purchased_car.getProductId())){
                    Logger.logDebug(TAG , "car purchased: "+myCar.getProductId());
                    myCar.setHasPaid(true);
                    myCar.save();
                }

            }


        }


    }

    /**
     * Marks every stored car as paid and reports whether the whole loop finished. It returns false
     * on an exception, and the cars saved before the failure stay paid.
     */
    @Override
    public boolean updateCarsPurchaseBySubSupportOld() {

        boolean isupdated = false;

        try {


            // Runs on the current table, so cars added by a later createCarsByState are not
            // covered until this is called again.
            for (Car c : getAllCars()){

                c.setHasPaid(true);
                c.save();
            }


            Logger.logInfo(TAG , "updating Cars by Sub , old support sucess");

            // Reached only after every save succeeded. An empty table also yields true.
            isupdated = true;


        } catch (Exception e) {
           Logger.logError(TAG ,"crash on updateCarsPurchaseBySubSupportOld",e);
        }


        return isupdated;
    }

    /**
     * Rewrites title, name, model and year from string resources for each of the 19 known product
     * ids. The text therefore follows the resource set of the given context, for example after a
     * locale change.
     */
    @Override
    public void updateCarsTitleLanguage(Context context) {

        List<Car> allCars = getAllCars();

        for (Car c : allCars) {

            // Matching ignores case. A car whose product id is not in this chain keeps its text
            // unchanged, but is still saved below.
            if (c.getProductId().equalsIgnoreCase("tractor_puma")){

                c.setTitle(context.getString(R.string.car_title_tr));
                c.setCarName(context.getString(R.string.car_name_tr));
                c.setModel(context.getString(R.string.car_model_tr));
                c.setYear(context.getString(R.string.car_year_tr));

            }else if (c.getProductId().equalsIgnoreCase("airplane")){

                c.setTitle(context.getString(R.string.car_title_plane));
                c.setCarName(context.getString(R.string.car_name_plane));
                c.setModel(context.getString(R.string.car_model_plane));
                c.setYear(context.getString(R.string.car_year_plane));

            }else if (c.getProductId().equalsIgnoreCase("jetmobile")){

                c.setTitle(context.getString(R.string.car_title_bat));
                c.setCarName(context.getString(R.string.car_name_bat));
                c.setModel(context.getString(R.string.car_model_bat));
                c.setYear(context.getString(R.string.car_year_bat));


            }else if (c.getProductId().equalsIgnoreCase("tractor_farm_puma")){

                c.setTitle(context.getString(R.string.car_title_tr_fr));
                c.setCarName(context.getString(R.string.car_name_tr_fr));
                c.setModel(context.getString(R.string.car_model_tr_fr));
                c.setYear(context.getString(R.string.car_year_tr_fr));


            }else if (c.getProductId().equalsIgnoreCase("dodge_srt_hellcat")){

                c.setTitle(context.getString(R.string.car_title_dodge_hellcat));
                c.setCarName(context.getString(R.string.car_name_dodge_hellcat));
                c.setModel(context.getString(R.string.car_model_dodge_hellcat));
                c.setYear(context.getString(R.string.car_year_dodge_hellcat));

            }else if (c.getProductId().equalsIgnoreCase("ferrari_458_db9")){

                c.setTitle(context.getString(R.string.car_title_ferrari_458));
                c.setCarName(context.getString(R.string.car_name_ferrari_458));
                c.setModel(context.getString(R.string.car_model_ferrari_458));
                c.setYear(context.getString(R.string.car_year_ferrari_458));

            }else if (c.getProductId().equalsIgnoreCase("lamborghini_huracan")){

                c.setTitle(context.getString(R.string.car_title_lamb));
                c.setCarName(context.getString(R.string.car_name_lamb));
                c.setModel(context.getString(R.string.car_model_lamb));
                c.setYear(context.getString(R.string.car_year_lamb));



            }else if (c.getProductId().equalsIgnoreCase("dodge_challenger_1971")){

                c.setTitle(context.getString(R.string.car_title_dodge));
                c.setCarName(context.getString(R.string.car_name_dodge));
                c.setModel(context.getString(R.string.car_model_dodge));
                c.setYear(context.getString(R.string.car_year_dodge));


            }else if (c.getProductId().equalsIgnoreCase("porsche_911")){

                c.setTitle(context.getString(R.string.car_title_porsche));
                c.setCarName(context.getString(R.string.car_name_porsche));
                c.setModel(context.getString(R.string.car_model_porsche));
                c.setYear(context.getString(R.string.car_year_porsche));


            }else if (c.getProductId().equalsIgnoreCase("agera_koenigsegg")){

                c.setTitle(context.getString(R.string.car_title_agera));
                c.setCarName(context.getString(R.string.car_name_agera));
                c.setModel(context.getString(R.string.car_model_agera));
                c.setYear(context.getString(R.string.car_year_agera));



            }else if (c.getProductId().equalsIgnoreCase("alfa_romeo_c4")){

                // The title for this car comes from R.string.car_string_alfa, the same resource
                // createCarsRegular and createCarsAdmin use for it.
                c.setTitle(context.getString(R.string.car_string_alfa));
                c.setCarName(context.getString(R.string.car_name_alfa));
                c.setModel(context.getString(R.string.car_model_alfa));
                c.setYear(context.getString(R.string.car_year_alfa));


            }else if (c.getProductId().equalsIgnoreCase("aston_martin_db9")){

                c.setTitle(context.getString(R.string.car_title_aston));
                c.setCarName(context.getString(R.string.car_name_aston));
                c.setModel(context.getString(R.string.car_model_aston));
                c.setYear(context.getString(R.string.car_year_aston));

            }else if (c.getProductId().equalsIgnoreCase("lamborghini_huracan_spyder")){

                c.setTitle(context.getString(R.string.car_title_spyder));
                c.setCarName(context.getString(R.string.car_name_spyder));
                c.setModel(context.getString(R.string.car_model_spyder));
                c.setYear(context.getString(R.string.car_year_spyder));


            }else if (c.getProductId().equalsIgnoreCase("ford_mustang_gt")){

                c.setTitle(context.getString(R.string.car_title_mustang_gt));
                c.setCarName(context.getString(R.string.car_name_mustang_gt));
                c.setModel(context.getString(R.string.car_model_mustang_gt));
                c.setYear(context.getString(R.string.car_year_mustang_gt));


            }else if (c.getProductId().equalsIgnoreCase("mazda_rx_7")){

                c.setTitle(context.getString(R.string.car_title_mazda_rx7));
                c.setCarName(context.getString(R.string.car_name_mazda_rx7));
                c.setModel(context.getString(R.string.car_model_mazda_rx7));
                c.setYear(context.getString(R.string.car_year_mazda_rx7));

            }else if (c.getProductId().equalsIgnoreCase("chevrolet_camaro_zl1")){

                c.setTitle(context.getString(R.string.car_title_camaro_zl));
                c.setCarName(context.getString(R.string.car_name_camaro_zl));
                c.setModel(context.getString(R.string.car_model_camaro_zl));
                c.setYear(context.getString(R.string.car_year_camaro_zl));

            }else if (c.getProductId().equalsIgnoreCase("dodge_viper_gts")){

                c.setTitle(context.getString(R.string.car_title_viper));
                c.setCarName(context.getString(R.string.car_name_viper));
                c.setModel(context.getString(R.string.car_model_viper));
                c.setYear(context.getString(R.string.car_year_viper));

            }else if (c.getProductId().equalsIgnoreCase("bmw_m_4")){

                c.setTitle(context.getString(R.string.car_title_bmw_m4));
                c.setCarName(context.getString(R.string.car_name_bmw));
                c.setModel(context.getString(R.string.car_model_bmw_m4));
                c.setYear(context.getString(R.string.car_year_bmw_m4));

            }else if (c.getProductId().equalsIgnoreCase("nissan_gtr_r35")){

                c.setTitle(context.getString(R.string.car_title_nissan_gtr_r35));
                c.setCarName(context.getString(R.string.car_name_nissan_gtr_r35));
                c.setModel(context.getString(R.string.car_model_nissan_gtr_r35));
                c.setYear(context.getString(R.string.car_year_nissan_gtr_r35));

            }

            // Every car is saved once, whether or not a branch matched.
            c.save();

        }


        Logger.logInfo(TAG ,"Cars Titles updated successs");


    }


    /**
     * Returns the first free car in list order for the requested group. When there is none, it
     * returns a newly built default car that this method does not save.
     */
    @Override
    public Car getFreeCar(boolean isKidsCategory) {


        try{

            List<Car> cars = getAllCars();

            // An empty table skips the loop and goes straight to the default car below.
            if (cars.size() > 0) {

                for (Car c : cars) {

                    if (c.isFree()) {

                        Logger.logDebug(TAG, "free car: "+c.getProductId());

                        // In kids mode only kids_cars_category qualifies. The continue skips the
                        // adult-category check for any other free car.
                        if (isKidsCategory) {



                            if (c.getCategory().equalsIgnoreCase("kids_cars_category")) {
                                 Logger.logDebug(TAG, "free car kids: "+c.getProductId());
                                return c;
                            }

                            continue;
                        }


                        // Adult mode accepts only these three category names, ignoring case. A
                        // free car in a kids category or an unknown category is skipped, so the
                        // scan continues.
                        if (c.getCategory().equalsIgnoreCase("all_cars_category") ||
                                c.getCategory().equalsIgnoreCase("muscle_cars_category")
                                || c.getCategory().equalsIgnoreCase("sports_cars_category")) {
                            Logger.logDebug(TAG, "free car Sports: "+c.getProductId());
                            return c;
                        }



                    }


                }


            }

        }catch (Exception e){

            // Any exception, such as a null category, ends the scan and falls back to the default
            // car rather than failing.
            Logger.logError(TAG , "crash on get getKidsFreeCar" , e);
        }

        // no free car found, create a default one

        if (isKidsCategory){

            // Kids fallback: tractor_puma with the same arguments as entry 1 of createCarsRegular.
            // Because it is never saved, calling switchFreeCar afterwards still finds no free kids
            // car in the table.
            Car c = new Car(1, "tractor_puma" ,context.getString(R.string.car_title_tr), context.getString(R.string.car_name_tr), context.getString(R.string.car_model_tr)
                    , context.getString(R.string.car_year_tr), "kids_cars_category", 1000.0 ,true, false, R.drawable.tractor  );

            return c;

        }else {

            // Adult fallback: dodge_srt_hellcat with first argument 5, double 2000.0 and the first
            // boolean true, also unsaved.
            Car c = new Car(5 , "dodge_srt_hellcat" ,context.getString(R.string.car_title_dodge_hellcat), context.getString(R.string.car_name_dodge_hellcat),
                    context.getString(R.string.car_model_dodge_hellcat), context.getString(R.string.car_year_dodge_hellcat), "muscle_cars_category" ,2000.0, true, false, R.drawable.dodge_srt_hellcat);

            return c;

        }


    }

    /**
     * Builds a static detail table for the same 19 product ids. Unlike the Car builders, it passes
     * raw R.string ids and never resolves them through a context, so the text is looked up later
     * by whoever reads these objects.
     */
    @Override
    public List<CarInformation> getAllCarsInfo() {

        // Returned even if an entry fails, so the caller may receive fewer than 19 entries but
        // never null.
        List<CarInformation> carsinformation = new ArrayList<>();
        try {

            // The order here differs from the seed order, so callers should match entries by
            // product id rather than by index.
            carsinformation.add(new CarInformation("tractor_farm_puma", R.string.car_class_tr_fr, R.string.car_model_tr_fr,
                    R.string.car_origin_tr_fr, R.string.car_year_tr_fr, R.string.car_engine_tr_fr, R.string.car_body_tr_fr, R.string.car_speed_tr_fr));

            carsinformation.add(new CarInformation("tractor_puma", R.string.car_class_tr, R.string.car_model_tr,
                    R.string.car_origin_tr, R.string.car_year_tr, R.string.car_engine_tr, R.string.car_body_tr, R.string.car_speed_tr));

            carsinformation.add(new CarInformation("airplane", R.string.car_class_plane, R.string.car_model_plane,
                    R.string.car_origin_plane, R.string.car_year_plane, R.string.car_engine_plane, R.string.car_body_plane, R.string.car_speed_plane));

            carsinformation.add(new CarInformation("jetmobile", R.string.car_class_bat, R.string.car_model_bat,
                    R.string.car_origin_bat, R.string.car_year_bat, R.string.car_engine_bat, R.string.car_body_bat, R.string.car_speed_bat));

            carsinformation.add(new CarInformation("ferrari_458_db9", R.string.car_class_ferrari_458, R.string.car_model_ferrari_458,
                    R.string.car_origin_ferrari_458, R.string.car_year_ferrari_458, R.string.car_engine_ferrari_458, R.string.car_body_ferrari_458, R.string.car_speed_ferrari_458));

            carsinformation.add(new CarInformation("dodge_viper_gts", R.string.car_class_viper, R.string.car_model_viper,
                    R.string.car_origin_viper, R.string.car_year_viper, R.string.car_engine_viper, R.string.car_body_viper, R.string.car_speed_viper));

            carsinformation.add(new CarInformation("bmw_m_4", R.string.car_class_bmw_m4, R.string.car_model_bmw_m4,
                    R.string.car_origin_bmw_m4, R.string.car_year_bmw_m4, R.string.car_engine_bmw_m4, R.string.car_body_bmw_m4, R.string.car_speed_bmw_m4));

            carsinformation.add(new CarInformation("nissan_gtr_r35", R.string.car_class_nissan_gtr_r35, R.string.car_model_nissan_gtr_r35
                    , R.string.car_origin_nissan_gtr_r35, R.string.car_year_nissan_gtr_r35, R.string.car_engine_nissan_gtr_r35, R.string.car_body_nissan_gtr_r35, R.string.car_speed_nissan_gtr_r35));

            carsinformation.add(new CarInformation("chevrolet_camaro_zl1", R.string.car_class_camaro_zl, R.string.car_model_camaro_zl,
                    R.string.car_origin_camaro_zl, R.string.car_year_camaro_zl, R.string.car_engine_camaro_zl, R.string.car_body_camaro_zl, R.string.car_speed_camaro_zl));

            carsinformation.add(new CarInformation("mazda_rx_7", R.string.car_class_mazda_rx7, R.string.car_model_mazda_rx7,
                    R.string.car_origin_mazda_rx7, R.string.car_year_mazda_rx7, R.string.car_engine_mazda_rx7, R.string.car_body_mazda_rx7, R.string.car_speed_mazda_rx7));

            carsinformation.add(new CarInformation("dodge_srt_hellcat", R.string.car_class_dodge_hellcat, R.string.car_model_dodge_hellcat,
                    R.string.car_origin_dodge_hellcat, R.string.car_year_dodge_hellcat, R.string.car_engine_dodge_hellcat, R.string.car_body_dodge_hellcat, R.string.car_speed_dodge_hellcat));

            carsinformation.add(new CarInformation("ford_mustang_gt", R.string.car_class_mustang_gt, R.string.car_model_mustang_gt,
                    R.string.car_origin_mustang_gt, R.string.car_year_mustang_gt, R.string.car_engine_mustang_gt, R.string.car_body_mustang_gt, R.string.car_speed_mustang_gt));

            carsinformation.add(new CarInformation("lamborghini_huracan_spyder", R.string.car_class_spyder, R.string.car_model_spyder,
                    R.string.car_origin_spyder, R.string.car_year_spyder, R.string.car_engine_spyder, R.string.car_body_spyder, R.string.car_speed_spyder));

            carsinformation.add(new CarInformation("lamborghini_huracan", R.string.car_class_lamb, R.string.car_model_lamb,
                    R.string.car_origin_lamb, R.string.car_year_lamb, R.string.car_engine_lamb, R.string.car_body_lamb, R.string.car_speed_lamb));

            carsinformation.add(new CarInformation("alfa_romeo_c4", R.string.car_class_alfa, R.string.car_model_alfa,
                    R.string.car_origin_alfa, R.string.car_year_alfa, R.string.car_engine_alfa, R.string.car_body_alfa, R.string.car_speed_alfa));

            carsinformation.add(new CarInformation("dodge_challenger_1971", R.string.car_class_dodge, R.string.car_model_dodge,
                    R.string.car_origin_dodge, R.string.car_year_dodge, R.string.car_engine_dodge, R.string.car_body_dodge, R.string.car_speed_dodge));

            carsinformation.add(new CarInformation("porsche_911", R.string.car_class_porsche, R.string.car_model_porsche,
                    R.string.car_origin_porsche, R.string.car_year_porsche, R.string.car_engine_porsche, R.string.car_body_porsche, R.string.car_speed_porsche));

            carsinformation.add(new CarInformation("agera_koenigsegg", R.string.car_class_agera, R.string.car_model_agera,
                    R.string.car_origin_agera, R.string.car_year_agera, R.string.car_engine_agera, R.string.car_body_agera, R.string.car_speed_agera));

            carsinformation.add(new CarInformation("aston_martin_db9", R.string.car_class_aston, R.string.car_model_aston,
                    R.string.car_origin_aston, R.string.car_year_aston, R.string.car_engine_aston, R.string.car_body_aston, R.string.car_speed_aston));


        }catch (Exception e){

            Logger.logError(TAG , "Crash on create Cars Info" , e);
        }



        return carsinformation;
    }


    /**
     * Builds the 19 cars for a regular user. Each first argument runs from 1 to 19 in list order,
     * and only tractor_puma and dodge_viper_gts get the first boolean argument true. That gives
     * exactly one car with that flag in the kids group and one outside it, which is the pair
     * switchFreeCar and getFreeCar look for.
     */
    private List<Car> createCarsRegular() {

        List<Car> cars = new ArrayList<>();

        try {

            // Every context.getString call can throw if the resource is missing. The catch below
            // then returns the cars added so far.
            cars.add(new Car(1, "tractor_puma" ,context.getString(R.string.car_title_tr), context.getString(R.string.car_name_tr), context.getString(R.string.car_model_tr)
                    , context.getString(R.string.car_year_tr), "kids_cars_category", 1000.0 ,true, false, R.drawable.tractor  ));
            cars.add(new Car(2, "airplane", context.getString(R.string.car_title_plane), context.getString(R.string.car_name_plane),
                    context.getString(R.string.car_model_plane), context.getString(R.string.car_year_plane), "kids_cars_category" , 500.0, false, false, R.drawable.plane));
            cars.add(new Car(3, "jetmobile", context.getString(R.string.car_title_bat), context.getString(R.string.car_name_bat), context.getString(R.string.car_model_bat),
                    context.getString(R.string.car_year_bat), "kids_cars_category" , 1000.0, false, false, R.drawable.jetmobile_bat));
            cars.add(new Car(4, "tractor_farm_puma", context.getString(R.string.car_title_tr_fr), context.getString(R.string.car_name_tr_fr), context.getString(R.string.car_model_tr_fr),
                    context.getString(R.string.car_year_tr_fr), "kids_cars_category" ,1000.0, false, false, R.drawable.tractor_farm));
            // The first adult-category car, and the only one of them built with the first boolean
            // set to true.
            cars.add(new Car(5, "dodge_viper_gts",  context.getString(R.string.car_title_viper), context.getString(R.string.car_name_viper), context.getString(R.string.car_model_viper),
                    context.getString(R.string.car_year_viper), "sports_cars_category", 1500.0, true, false, R.drawable.viper));
            cars.add(new Car(6, "nissan_gtr_r35", context.getString(R.string.car_title_nissan_gtr_r35), context.getString(R.string.car_name_nissan_gtr_r35)
                    , context.getString(R.string.car_model_nissan_gtr_r35), context.getString(R.string.car_year_nissan_gtr_r35), "sports_cars_category", 3000.0, false, false, R.drawable.nissan_gtr_r35));
            cars.add(new Car(7, "bmw_m_4", context.getString(R.string.car_title_bmw_m4), context.getString(R.string.car_name_bmw), context.getString(R.string.car_model_bmw_m4),
                    context.getString(R.string.car_year_bmw_m4), "sports_cars_category", 2500.0, false, false, R.drawable.bmw_m4));
            cars.add(new Car(8, "lamborghini_huracan", context.getString(R.string.car_title_lamb), context.getString(R.string.car_name_lamb),
                    context.getString(R.string.car_model_lamb), context.getString(R.string.car_year_lamb), "sports_cars_category", 1500.0, false, false, R.drawable.huracan));
            cars.add(new Car(9, "dodge_challenger_1971", context.getString(R.string.car_title_dodge), context.getString(R.string.car_name_dodge),
                    context.getString(R.string.car_model_dodge), context.getString(R.string.car_year_dodge), "muscle_cars_category", 500.0, false, false, R.drawable.dodg_challenger_v2));
            cars.add(new Car(10, "dodge_srt_hellcat", context.getString(R.string.car_title_dodge_hellcat),
                    context.getString(R.string.car_name_dodge_hellcat), context.getString(R.string.car_model_dodge_hellcat), context.getString(R.string.car_year_dodge_hellcat),
                    "muscle_cars_category" ,2000.0, false, false, R.drawable.dodge_srt_hellcat));
            cars.add(new Car(11, "ferrari_458_db9",context.getString(R.string.car_title_ferrari_458),
                    context.getString(R.string.car_name_ferrari_458), context.getString(R.string.car_model_ferrari_458), context.getString(R.string.car_year_ferrari_458),
                    "sports_cars_category", 2000.0, false, false, R.drawable.ferrari_458));
            cars.add(new Car(12, "chevrolet_camaro_zl1", context.getString(R.string.car_title_camaro_zl), context.getString(R.string.car_name_camaro_zl),
                    context.getString(R.string.car_model_camaro_zl), context.getString(R.string.car_year_camaro_zl), "muscle_cars_category", 2500.0, false, false, R.drawable.camaro_zl1));
            cars.add(new Car(13, "mazda_rx_7", context.getString(R.string.car_title_mazda_rx7), context.getString(R.string.car_name_mazda_rx7),
                    context.getString(R.string.car_model_mazda_rx7), context.getString(R.string.car_year_mazda_rx7), "sports_cars_category", 1500.0, false, false, R.drawable.mazda_rx_7));
            cars.add(new Car(14, "porsche_911", context.getString(R.string.car_title_porsche), context.getString(R.string.car_name_porsche),
                    context.getString(R.string.car_model_porsche), context.getString(R.string.car_year_porsche), "sports_cars_category", 1500.0, false, false, R.drawable.porsche_911));
            cars.add(new Car(15, "agera_koenigsegg", context.getString(R.string.car_title_agera), context.getString(R.string.car_name_agera),
                    context.getString(R.string.car_model_agera), context.getString(R.string.car_year_agera), "sports_cars_category", 1500.0, false, false, R.drawable.koenigsegg_agera));
            cars.add(new Car(16, "alfa_romeo_c4", context.getString(R.string.car_string_alfa), context.getString(R.string.car_name_alfa),
                    context.getString(R.string.car_model_alfa), context.getString(R.string.car_year_alfa), "sports_cars_category", 1000.0, false, false, R.drawable.alfa_romeo_4c));
            cars.add(new Car(17, "aston_martin_db9", context.getString(R.string.car_title_aston), context.getString(R.string.car_name_aston),
                    context.getString(R.string.car_model_aston), context.getString(R.string.car_year_aston), "sports_cars_category", 1500.0, false, false, R.drawable.aston_martin_db9));
            cars.add(new Car(18, "lamborghini_huracan_spyder", context.getString(R.string.car_title_spyder), context.getString(R.string.car_name_spyder),
                    context.getString(R.string.car_model_spyder), context.getString(R.string.car_year_spyder), "sports_cars_category", 1000.0, false, false, R.drawable.lamborghini_spyder));
            cars.add(new Car(19, "ford_mustang_gt", context.getString(R.string.car_title_mustang_gt), context.getString(R.string.car_name_mustang_gt),
                    context.getString(R.string.car_model_mustang_gt), context.getString(R.string.car_year_mustang_gt), "muscle_cars_category", 1000.0, false, false, R.drawable.ford_mustang));




        }catch (Exception e){

            // Logged only; the partial list is still returned and then saved by createCarsByState.
            Logger.logError(TAG , "Crash on create Cars Regular" , e);

        }

        return cars;
    }

    /**
     * Builds the same 19 product ids for the admin state, with every double set to 0.0 and every
     * first boolean set to true. Each of these cars therefore lands in getAllOpenCars.
     */
    private  List<Car>createCarsAdmin() {


        List<Car> cars = new ArrayList<>();



        try{

            // The order from entry 8 onward differs from the regular list; for example
            // chevrolet_camaro_zl1 is 8 here but 12 there. Anything that relies on the first
            // argument must allow for the state the table was seeded with.
            cars.add(new Car(1, "tractor_puma" ,context.getString(R.string.car_title_tr), context.getString(R.string.car_name_tr), context.getString(R.string.car_model_tr)
                    , context.getString(R.string.car_year_tr), "kids_cars_category", 0.0,true, false, R.drawable.tractor  ));
            cars.add(new Car(2, "airplane", context.getString(R.string.car_title_plane), context.getString(R.string.car_name_plane),
                    context.getString(R.string.car_model_plane), context.getString(R.string.car_year_plane), "kids_cars_category" , 0.0, true, false, R.drawable.plane));
            cars.add(new Car(3, "jetmobile", context.getString(R.string.car_title_bat), context.getString(R.string.car_name_bat), context.getString(R.string.car_model_bat),
                    context.getString(R.string.car_year_bat), "kids_cars_category" , 0.0, true, false, R.drawable.jetmobile_bat));
            cars.add(new Car(4, "tractor_farm_puma", context.getString(R.string.car_title_tr_fr), context.getString(R.string.car_name_tr_fr), context.getString(R.string.car_model_tr_fr),
                    context.getString(R.string.car_year_tr_fr), "kids_cars_category" , 0.0, true, false, R.drawable.tractor_farm));
            cars.add(new Car(5, "dodge_viper_gts",  context.getString(R.string.car_title_viper), context.getString(R.string.car_name_viper), context.getString(R.string.car_model_viper),
                    context.getString(R.string.car_year_viper), "sports_cars_category", 0.0, true, false, R.drawable.viper));
            cars.add(new Car(6, "nissan_gtr_r35", context.getString(R.string.car_title_nissan_gtr_r35), context.getString(R.string.car_name_nissan_gtr_r35)
                    , context.getString(R.string.car_model_nissan_gtr_r35), context.getString(R.string.car_year_nissan_gtr_r35), "sports_cars_category",0.0, true, false, R.drawable.nissan_gtr_r35));
            cars.add(new Car(7, "bmw_m_4", context.getString(R.string.car_title_bmw_m4), context.getString(R.string.car_name_bmw), context.getString(R.string.car_model_bmw_m4),
                    context.getString(R.string.car_year_bmw_m4), "sports_cars_category", 0.0, true, false, R.drawable.bmw_m4));
            // With every car built the same way, getFreeCar picks the first matching car in list
            // order. In adult mode that is dodge_viper_gts at entry 5.
            cars.add(new Car(8, "chevrolet_camaro_zl1", context.getString(R.string.car_title_camaro_zl), context.getString(R.string.car_name_camaro_zl),
                    context.getString(R.string.car_model_camaro_zl), context.getString(R.string.car_year_camaro_zl), "muscle_cars_category", 0.0, true, false, R.drawable.camaro_zl1));
            cars.add(new Car(9, "mazda_rx_7", context.getString(R.string.car_title_mazda_rx7), context.getString(R.string.car_name_mazda_rx7),
                    context.getString(R.string.car_model_mazda_rx7), context.getString(R.string.car_year_mazda_rx7), "sports_cars_category", 0.0, true, false, R.drawable.mazda_rx_7));
            cars.add(new Car(10, "dodge_srt_hellcat", context.getString(R.string.car_title_dodge_hellcat),
                    context.getString(R.string.car_name_dodge_hellcat), context.getString(R.string.car_model_dodge_hellcat), context.getString(R.string.car_year_dodge_hellcat),
                    "muscle_cars_category", 0.0, true, false, R.drawable.dodge_srt_hellcat));
            cars.add(new Car(11, "lamborghini_huracan", context.getString(R.string.car_title_lamb), context.getString(R.string.car_name_lamb),
                    context.getString(R.string.car_model_lamb), context.getString(R.string.car_year_lamb), "sports_cars_category", 0.0, true, false, R.drawable.huracan));
            cars.add(new Car(12, "dodge_challenger_1971", context.getString(R.string.car_title_dodge), context.getString(R.string.car_name_dodge),
                    context.getString(R.string.car_model_dodge), context.getString(R.string.car_year_dodge), "muscle_cars_category", 0.0, true, false, R.drawable.dodg_challenger_v2));
            cars.add(new Car(13, "ferrari_458_db9",context.getString(R.string.car_title_ferrari_458),
                    context.getString(R.string.car_name_ferrari_458), context.getString(R.string.car_model_ferrari_458), context.getString(R.string.car_year_ferrari_458),
                    "sports_cars_category", 0.0, true, false, R.drawable.ferrari_458));
            cars.add(new Car(14, "porsche_911", context.getString(R.string.car_title_porsche), context.getString(R.string.car_name_porsche),
                    context.getString(R.string.car_model_porsche), context.getString(R.string.car_year_porsche), "sports_cars_category", 0.0, true, false, R.drawable.porsche_911));
            cars.add(new Car(15, "agera_koenigsegg", context.getString(R.string.car_title_agera), context.getString(R.string.car_name_agera),
                    context.getString(R.string.car_model_agera), context.getString(R.string.car_year_agera), "sports_cars_category", 0.0, true, false, R.drawable.koenigsegg_agera));
            cars.add(new Car(16, "alfa_romeo_c4", context.getString(R.string.car_string_alfa), context.getString(R.string.car_name_alfa),
                    context.getString(R.string.car_model_alfa), context.getString(R.string.car_year_alfa), "sports_cars_category", 0.0, true, false, R.drawable.alfa_romeo_4c));
            cars.add(new Car(17, "aston_martin_db9", context.getString(R.string.car_title_aston), context.getString(R.string.car_name_aston),
                    context.getString(R.string.car_model_aston), context.getString(R.string.car_year_aston), "sports_cars_category", 0.0, true, false, R.drawable.aston_martin_db9));
            cars.add(new Car(18, "lamborghini_huracan_spyder", context.getString(R.string.car_title_spyder), context.getString(R.string.car_name_spyder),
                    context.getString(R.string.car_model_spyder), context.getString(R.string.car_year_spyder), "sports_cars_category", 0.0, true, false, R.drawable.lamborghini_spyder));
            cars.add(new Car(19, "ford_mustang_gt", context.getString(R.string.car_title_mustang_gt), context.getString(R.string.car_name_mustang_gt),
                    context.getString(R.string.car_model_mustang_gt), context.getString(R.string.car_year_mustang_gt), "muscle_cars_category", 0.0, true, false, R.drawable.ford_mustang));



        }catch (Exception e){

            // As in the regular builder, an exception truncates the list instead of aborting the
            // seed.
            Logger.logError(TAG , "Crash on create Cars Admin" , e);
        }



        return cars;
    }


}
