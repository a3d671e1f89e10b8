/*
 * Routes car preview requests to two sources. The remote service serves a fresh fetch for a list
 * of products, returned as an RxJava Single. The local DAO serves synchronous reads and stores raw
 * JSON. The LiveData variant reads the DAO once and wraps the result, so it does not follow later
 * changes.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.LocalDb.ICarPreviewsDao;
import com.dalsalin.voomvoom.Data.Service.ICarPreviewsService;

import io.reactivex.Single;

import java.util.List;

public class CarPreviewsRepository implements ICarPreviewsRepository{

    private ICarPreviewsDao carPreviewsDao;
    private ICarPreviewsService carPreviewsService;

    public CarPreviewsRepository(ICarPreviewsDao carPreviewsDao, ICarPreviewsService carPreviewsService){
        this.carPreviewsDao=carPreviewsDao;
        this.carPreviewsService=carPreviewsService;
    }

    @Override
    public Single<CarsPreviews> getCarPreviews(List<CarInformation> productIds) {
        return carPreviewsService.getCarPreviews(productIds);
    }

    @Override
    public CarsPreviews getCarPreviews() {
        return carPreviewsDao.getCarPreviews();
    }

    @Override
    public LiveData<Resource<CarsPreviews>> getCarPreviewsAsLiveData() {
        MutableLiveData<Resource<CarsPreviews>> previews=new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so this method has to be called there,
        // and the DAO read also runs on that thread.
        previews.setValue(new Resource<>(carPreviewsDao.getCarPreviews()));
        return previews;
    }

    @Override
    public CarsPreviews insertCarPreviewsData(String source, String jsonData) {
        return carPreviewsDao.insertCarPreviewsData(source,jsonData);
    }
}
