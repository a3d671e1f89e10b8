/*
 * Fans out list updates and errors to every attached VVObserver in attach order. Observers stay
 * attached for the Subject's lifetime.
 */
package com.dalsalin.voomvoom.Controller.Common;

import java.util.ArrayList;
import java.util.List;

public class Subject<T> {
    private List<VVObserver<T>> vvObservers = new ArrayList<VVObserver<T>>();

    public void onAttach(VVObserver<T> vvObserver) {
        // Duplicates are not checked, so attaching the same observer twice means it is notified
        // twice.
        this.vvObservers.add(vvObserver);
    }

    public void notifyDataChanged(List<T> inList) {

        for(VVObserver<T> vvObserver : this.vvObservers)
            vvObserver.onDataChanged(inList);
    }

    public void notifyDataError(String tag, String message, Exception exception) {

        for(VVObserver<T> vvObserver : this.vvObservers)
            vvObserver.onDataError(tag, message, exception);
    }
}
