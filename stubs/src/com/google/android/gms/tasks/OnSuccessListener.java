// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks). Written from the callers only; not Google's code.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
