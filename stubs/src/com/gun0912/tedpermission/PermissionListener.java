// Stand-in for TedPermission 1.x's PermissionListener (com.gun0912.tedpermission). Written from the callers only; not the library's code.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

	void onPermissionGranted();

	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
