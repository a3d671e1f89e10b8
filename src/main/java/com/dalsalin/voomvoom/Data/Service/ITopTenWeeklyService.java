/*
 * Contract for weekly top ten data: the users as a Resource inside LiveData and the weekly ETA as
 * DocumentLiveData.
 */
package com.dalsalin.voomvoom.Data.Service;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;

import java.util.List;

public interface ITopTenWeeklyService {
    LiveData<Resource<List<TopTenUser>>> getAllWeeklyTopTenUsers();

    DocumentLiveData<TopTenETA> getWeeklyETA();
}
