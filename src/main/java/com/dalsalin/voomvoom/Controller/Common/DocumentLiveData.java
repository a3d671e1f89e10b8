/*
 * Streams one Firestore document reference to observers. While observers are active, the stored
 * snapshot listener is registered on the reference, and the registration is removed once they all
 * go inactive.
 */
package com.dalsalin.voomvoom.Controller.Common;

import androidx.lifecycle.LiveData;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.ListenerRegistration;
import com.dalsalin.voomvoom.Utils.Logger;

public class DocumentLiveData<T> extends LiveData<Resource<T>> {

    private static final String TAG = DocumentLiveData.class.getSimpleName();

    private final DocumentReference ref;
    private EventListener<DocumentSnapshot> documentSnapshotEventListener;
    private ListenerRegistration registration;

    public DocumentLiveData(DocumentReference ref) {

        this.ref = ref;
    }

    /**
     * Must be set before the first active observer, because onActive registers whatever listener
     * is stored at that moment. A later change takes effect only on the next activation.
     */
    public void setDocumentSnapshotEventListener(EventListener<DocumentSnapshot> eventListener) {

        this.documentSnapshotEventListener = eventListener;
    }

    public void postData(T data) {

        // postValue may be called off the main thread, and values posted before dispatch collapse
        // to the last one.
        this.postValue(new Resource<>(data));
    }

    public void postError(Exception e) {

        this.postValue(new Resource<T>(e));
    }

    @Override
    protected void onActive() {
        super.onActive();
        this.registration = this.ref.addSnapshotListener(this.documentSnapshotEventListener);
        Logger.logDebug(TAG, "active");
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if(this.registration != null) {
            this.registration.remove();
            this.registration = null;
        }
    }
}
