// Stand-in for Google Play services' CancellationTokenSource (com.google.android.gms.tasks). Written from the callers only; not Google's code.
package com.google.android.gms.tasks;

/** Callers only create one; nothing here is ever cancelled. */
public class CancellationTokenSource {

	public CancellationTokenSource() {
	}
}
