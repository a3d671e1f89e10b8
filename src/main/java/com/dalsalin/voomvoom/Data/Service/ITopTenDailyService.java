/*
 * Contract for daily top ten data: the daily users as a Resource inside LiveData, the daily ETA as
 * DocumentLiveData, and yesterday's users as StateLiveData.
 */
package com.dalsalin.voomvoom.Data.Service;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Controller.Common.StateLiveData;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;

import java.util.List;

public interface ITopTenDailyService {
    LiveData<Resource<List<TopTenUser>>> getAllDailyTopTenUsers();

    DocumentLiveData<TopTenETA> getDailyETA();

    StateLiveData<List<TopTenUser>> getAllYesterdayTopTenUsers();
}
