/*
 * Contract for the current sale state as a Single, and for observing sale and sale cycle documents
 * as DocumentLiveData addressed by document and subDoc.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;

import io.reactivex.Single;

public interface ISaleService {

    Single<SaleModel> getSaleState();

    DocumentLiveData<SaleModel> getSaleData(String document, String subDoc);

    DocumentLiveData<SaleModel> getSaleCycleData(String document, String subDoc);
}
