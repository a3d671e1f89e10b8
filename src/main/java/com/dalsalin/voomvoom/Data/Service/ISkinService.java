/*
 * Contract for reading a user's applied and purchased skins and storing a newly applied skin, all
 * asynchronously.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.Skin;

import io.reactivex.Single;

import java.util.List;

public interface ISkinService {
    Single<Skin> getAppliedSkin(String uid);

    Single<List<Skin>> getPurchasedSkins(String uid);

    Single<Skin> insertAppliedSkin(String uid,Skin skin);
}
