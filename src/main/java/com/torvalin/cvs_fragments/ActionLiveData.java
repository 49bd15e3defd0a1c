package com.torvalin.cvs_fragments;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * LiveData for one-off actions: a posted value is handed to the observers once and then cleared to
 * null, so it is not delivered again when an observer subscribes later (e.g. after rotation).
 * Observers must ignore null.
 */
public class ActionLiveData<T> extends MutableLiveData<T> {

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, value -> {
            if (value == null) {
                return;
            }
            observer.onChanged(value);
            setValue(null);
        });
    }
}
