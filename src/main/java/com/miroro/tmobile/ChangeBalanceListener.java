/*
 * Receives a balance value, as a string, when it changes.
 */
package com.miroro.tmobile;

public interface ChangeBalanceListener {
	void onBalanceTextViewChange(String value);
}
