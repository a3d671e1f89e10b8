/*
 * Contract for reading a user's drive summary, as per-car data or as overall details,
 * asynchronously.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.DriveSummery;

import io.reactivex.Single;

public interface IDriveSummaryService {

    Single<DriveSummery> getDriveSummaryData(final String uId);

    Single<DriveSummery> getDriveSummaryDetails(String uId);
}
