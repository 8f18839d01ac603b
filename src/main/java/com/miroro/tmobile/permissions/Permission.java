/*
 * Asks the user for a fixed set of runtime permissions through the TedPermission library and sends
 * the result back to the intro screen. checkPermission starts the request with this object as the
 * listener. If every permission is granted, the library calls onPermissionGranted, which hands
 * control back to the intro activity stored on the application object. On denial, a dialog says
 * the program will end, and its button finishes the activity. The constructor's context must be an
 * IntroActivity whose application class is TMobile, because both casts depend on it.
 */
package com.miroro.tmobile.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.miroro.tmobile.IntroActivity;
import com.miroro.tmobile.TMobile;

import java.util.ArrayList;

public class Permission implements PermissionListener {

    private static final String TAG = "Permission";
    private Context context;
    private TMobile global;

    public Permission(Context context){
        this.context = context;
        // Throws ClassCastException unless the application class is TMobile.
        global = (TMobile)context.getApplicationContext();
    }

    @Override
    public void onPermissionGranted() {
        Log.d(TAG, "허용");
        // Lets the intro activity continue its own checkPermission flow once every requested
        // permission is granted. mIntroActivity must already be set on the application object, or
        // this call throws.
        global.mIntroActivity.checkPermission();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        Log.d(TAG, "취소:" + deniedPermissions.toString());

        AlertDialog alertDialog;

        // The dialog is built on the globally held intro activity, but its button finishes the
        // constructor's context. Both are therefore expected to be the same IntroActivity.
        alertDialog = new AlertDialog.Builder(global.mIntroActivity).setMessage("서비스를 이용하기 위해 필요한 권한이 설정되지 않아 프로그램이 종료됩니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((IntroActivity)context).finish();
                    }
                }).create();
        alertDialog.show();
    }

    public void checkPermission(){
        // Requests all ten permissions in one library call. The denied message is the library's
        // prompt pointing the user to the settings screen, and the listener methods above receive
        // the final outcome.
        new TedPermission(context)
                .setPermissionListener(this)
                .setDeniedMessage("[설정] > [권한]에서 해당 권한을 부여해주시기 바랍니다.\n서비스를 이용하기 위해선 권한이 필요합니다.")
                .setPermissions(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.CALL_PHONE",
                        "android.permission.CAMERA",
                        "android.permission.PROCESS_OUTGOING_CALLS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.RECORD_AUDIO",
                        "android.permission.SEND_SMS",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .check();
    }

}
