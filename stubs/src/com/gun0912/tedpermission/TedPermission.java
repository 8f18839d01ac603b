// Stand-in for TedPermission 1.x's TedPermission (com.gun0912.tedpermission). Written from the callers only; not the library's code.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Checks the listed permissions without asking for them. The listener hears the result on the
 * main looper: granted when every permission is held, otherwise denied with the missing ones,
 * after the denied message (if any) is shown as a toast.
 */
public class TedPermission {

	private final Context mContext;
	private PermissionListener mListener;
	private String mDeniedMessage;
	private String[] mPermissions = new String[0];

	public TedPermission(Context context) {
		mContext = context;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		mListener = listener;
		return this;
	}

	public TedPermission setDeniedMessage(String deniedMessage) {
		mDeniedMessage = deniedMessage;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public void check() {
		final ArrayList<String> denied = new ArrayList<>();
		for (String permission : mPermissions) {
			if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		final PermissionListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (denied.isEmpty()) {
					if (listener != null) listener.onPermissionGranted();
				} else {
					if (mDeniedMessage != null) {
						Toast.makeText(mContext, mDeniedMessage, Toast.LENGTH_LONG).show();
					}
					if (listener != null) listener.onPermissionDenied(denied);
				}
			}
		});
	}
}
