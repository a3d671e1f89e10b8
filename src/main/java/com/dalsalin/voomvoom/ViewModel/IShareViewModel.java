/*
 * Declares what a share view model handles: share-mode flags, success and failure per mode, and
 * uploading golds for a share type.
 */
package com.dalsalin.voomvoom.ViewModel;

public interface IShareViewModel {

    void setShareWithImage(boolean shareWithImage);

    void setClickedShare(boolean clickedShare);

    void handleShareSuccess(boolean shareWithImage);

    void handleShareFailed(boolean shareWithImage);

    void uploadShareGolds(String shareType, int golds);
}
