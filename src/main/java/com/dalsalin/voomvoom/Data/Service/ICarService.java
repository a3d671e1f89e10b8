/*
 * Contract for fetching a user's purchased cars as an asynchronous list.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.Car;

import io.reactivex.Single;

import java.util.List;

public interface ICarService {
    Single<List<Car>> getPurchasedCars(String uid);

}
