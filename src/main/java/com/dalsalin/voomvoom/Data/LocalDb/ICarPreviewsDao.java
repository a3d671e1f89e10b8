/*
 * Declares the car-previews operations that CarPreviewsLocalDb implements: listing rows, getting
 * the single record, adding one preview.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;

import java.util.List;

public interface ICarPreviewsDao {

    List<CarsPreviews> getAllCarsPreviews();

    CarsPreviews getCarPreviews();

    CarsPreviews insertCarPreviewsData(String previewGifUrl, String carId);
}
