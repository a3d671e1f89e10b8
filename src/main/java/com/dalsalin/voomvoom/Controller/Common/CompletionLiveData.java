/*
 * Turns a completed task with no result into a Resource holding either true or the task's
 * exception, and publishes it to observers.
 */
package com.dalsalin.voomvoom.Controller.Common;

import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CompletionLiveData extends LiveData<Resource<Boolean>>
        implements OnCompleteListener<Void> {

    @Override
    public final void onComplete(final Task<Void> task) {
        if (task.isSuccessful()) {
            // setValue is main-thread only, so completion callbacks must arrive on the main
            // thread.
            this.setValue(new Resource<Boolean>(true));
        } else {
            this.setValue(new Resource<Boolean>(task.getException()));
        }
    }

}
