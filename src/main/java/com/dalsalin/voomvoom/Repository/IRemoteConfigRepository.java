/*
 * Contract for fetching remote configuration; the Boolean result arrives asynchronously.
 */
package com.dalsalin.voomvoom.Repository;

import io.reactivex.Single;

public interface IRemoteConfigRepository {
    Single<Boolean> fetchRemoteConfigData();
}
