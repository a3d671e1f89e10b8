/*
 * Callback pair a Subject invokes with a new list or with a failure.
 */
package com.dalsalin.voomvoom.Controller.Common;

import java.util.List;

public interface VVObserver<T> {

    void onDataChanged(List<T> list);

    void onDataError(String tag, String message, Exception exception);
}
