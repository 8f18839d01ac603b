// Stand-in for Google Play services' Task (com.google.android.gms.tasks). Written from the callers only; not Google's code.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already succeeded with its result (which may be null). */
public class Task<TResult> {

	private final TResult mResult;

	public Task(TResult result) {
		mResult = result;
	}

	/** The listener hears the result on the main looper. */
	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(mResult);
			}
		});
		return this;
	}
}
