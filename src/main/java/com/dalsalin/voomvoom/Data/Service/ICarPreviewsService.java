/*
 * Contract for asynchronously building a CarsPreviews result from a list of CarInformation
 * entries.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;

import io.reactivex.Single;

import java.util.List;

public interface ICarPreviewsService {

    Single<CarsPreviews> getCarPreviews(List<CarInformation> carInformations);
}
