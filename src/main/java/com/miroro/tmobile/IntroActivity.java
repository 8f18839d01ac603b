/*
 * Runs the app's startup gate and login. onStart shows a location notice and then checks runtime
 * permissions and a chain of device conditions: an installed package, the phone number, battery
 * and overlay exemptions, developer options, GPS, network, mock location, do-not-disturb access
 * and root. Only when every condition passes does login begin, as chained AsyncTasks.
 * AssignWorkingServerTask asks a load-balancing HTTP endpoint for a server.
 * ConnetWorkingServerTask opens a TCP socket, authenticates by line number and logs in; its
 * onPostExecute then retries, shows an error, downloads an update, or copies the login data into
 * the shared TMobile object. Later exchanges for SMS consent, the four-digit app password and the
 * installed-app report reuse that socket through shared fields, one framed request and reply at a
 * time, until startMiroro hands the socket to TmobileSocket, starts NetworkService and
 * MainActivity, and finishes.
 */
package com.miroro.tmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skt.Tmap.TMapTapi;
import com.miroro.tmobile.Messages.AgreeShareSMSRequest;
import com.miroro.tmobile.Messages.AgreeShareSMSResponse;
import com.miroro.tmobile.Messages.AppCheckingListReportRequest;
import com.miroro.tmobile.Messages.AppCheckingListResponse;
import com.miroro.tmobile.Messages.AppLoginRequest;
import com.miroro.tmobile.Messages.AppLoginResponse;
import com.miroro.tmobile.Messages.AuthenticationRequest;
import com.miroro.tmobile.Messages.AuthenticationResponse;
import com.miroro.tmobile.Messages.BasicMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.LoginRequest;
import com.miroro.tmobile.Messages.LoginResponse;
import com.miroro.tmobile.Messages.WorkingServerAssign;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.permissions.Permission;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each instance registers itself in the shared TMobile object as mIntroActivity in onCreate. The
 * socket fields below outlive the individual tasks and stay open until closeApp, an explicit close
 * on a failure path, or the hand-off in startMiroro.
 */
public class IntroActivity extends BaseActivity{

    private final String tag = "IntroActivity";
    private TMobile mGlobalContext;
    /**
     * Device phone number read in checkApp. It is sent in the load-balancer query and the
     * authentication request, and handed to TmobileSocket together with the socket.
     */
    private String mLineNumber;
    private TMobileNotification mNotification;
    private ProgressBar mProgressBar;

    /**
     * Number of failed login attempts so far. onPostExecute allows three retries, and any value
     * above zero makes ConnetWorkingServerTask pick a random server instead of the assigned one.
     */
    private int mRetryCount;

    private DeviceInfoManager mDeviceInfoManager;

    /**
     * Request codes for the settings screens opened from the three dialogs; onActivityResult
     * reruns the checks only for these values.
     */
    private final int ACTION_LOCATION_SOURCE_SETTINGS = 1;
    private final int ACTION_WIRELESS_SETTINGS = 2;
    private final int ACTION_MOCK_LOCATION_SETTINGS = 3;

    /**
     * Assigned server endpoint, where null and -1 mean none is assigned. In that state
     * AssignWorkingServerTask queries the load balancer and ConnetWorkingServerTask falls back to
     * the built-in pools.
     */
    private String mWorkingServerIP;
    private int mWorkingServerPort;
    /**
     * One socket and its two streams, opened in ConnetWorkingServerTask and then used by each
     * later request task in turn. Failure paths close them; otherwise they are passed on to
     * mTmobileSocket in startMiroro.
     */
    private Socket mSocket;
    private DataInputStream mInputStream;
    private OutputStream mOutputStream;
    private TmobileSocket mTmobileSocket;

    /**
     * The tasks are kept so onDestroy can cancel them. A non-null mAssignWorkingServerTask is also
     * the guard that stops connectToWorkingServer from starting a second login chain.
     */
    private ConnetWorkingServerTask mConnectWorkingServerTask = null;
    private AssignWorkingServerTask mAssignWorkingServerTask = null;

    /**
     * Helper built in onCreate; checkPermission hands the denied-permission case to it.
     */
    private Permission permission;
    /**
     * Fallback pools for the random choice made when no server is assigned or after a failed
     * attempt; onCreate can shrink both to a single entry.
     */
    public String[] ip_arr = {"203.0.113.5", "203.0.113.6", "203.0.113.11"};
    public int[] port_arr = {8801,8802,8803,8804,8805};

    /**
     * Only sets up state here; the checks and login start from onStart, which follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Set first so that uncaught exceptions on threads without their own handler go to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        mWorkingServerIP = null;
        mWorkingServerPort = -1;

        //TMobile 전역객체 가져오기.
        mGlobalContext = (TMobile)getApplicationContext();
        // Shared holder that receives the open socket in startMiroro.
        mTmobileSocket = mGlobalContext.getTmobileSocket();
        mNotification = mGlobalContext.getTMobileNotification();

        mDeviceInfoManager = new DeviceInfoManager(this);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_intro);
        mRetryCount = 0;

        // Stored globally before login because the login request sends it and onPostExecute
        // compares it with the server's version. It is 0 if the package lookup fails.
        mGlobalContext.mVersionCode = getVersionCode();
        mGlobalContext.mAppPath = getAppPath();

        mGlobalContext.mIntroActivity = this;
        // A non-empty mServerHost must be a host and port joined by one colon. For "gw:9000" the
        // pools become {"gw"} and {9000}, so every random pick yields that single server.
        if (!mGlobalContext.mServerHost.isEmpty()) {    //설정(server_host)의 서버만 쓴다
            ip_arr = new String[]{ mGlobalContext.mServerHost.split(":")[0] };
            port_arr = new int[]{ Integer.parseInt(mGlobalContext.mServerHost.split(":")[1]) };
        }
        permission = new Permission(this);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // onStart runs again whenever the user returns from a settings screen opened with
        // startActivity, so the whole check chain restarts from here each time.
        alertLocation();
    }

    /**
     * The dialog cannot be cancelled, so the chain only moves on through a button, and both
     * buttons continue to checkPermission.
     */
    private void alertLocation(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getBoolean("alert_location", true)) {
            new AlertDialog.Builder(IntroActivity.this)
                    .setTitle("위치권한설정안내")
                    .setCancelable(false)
                    .setMessage(R.string.dialog_msg_permission_location)
                    .setPositiveButton("표시하지않음", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button stores the flag, so after the negative
                            // button the notice appears again on the next onStart.
                            preferences.edit().putBoolean("alert_location", false).apply();
                            checkPermission();
                        }
                    })
                    .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            checkPermission();
                        }
                    })
                    .create().show();

        } else {
            checkPermission();
        }
    }

    /**
     * From API 23, if any listed permission is denied the handling is left to Permission. Both
     * location permissions must be granted for the location part to pass. Otherwise checkApp runs.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*
            checkSelfPermission : 사용자가 요청한 권한이 승인되어 있는지 확인하기 위해(반환 : PERMISSION_DENIED : -1 아직 승인되지 않음,
             PERMISSION_GRANTED : 0 승인이 되었음).
             */

            if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
                    || !(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)) {

                // checkApp is not called on this branch; what follows the request is up to
                // Permission.
                permission.checkPermission();
            } else {
                checkApp();
            }

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // Below API 23 permissions are granted at install time, so only the app checks run.
            checkApp();
        }
    }

    /**
     * Runs the device checks in a fixed order and returns at the first one that fails. Each
     * failure either finishes the activity or opens a settings screen or dialog, from which the
     * chain restarts through onStart or onActivityResult. Only when every check passes are the
     * driver-info upload and the login started.
     */
    private void checkApp(){

        String versionName = getVersionName();
        // A null version name means the lookup of this app's own package failed; the else branch
        // at the bottom closes the screen.
        if(versionName != null){
            TextView version_textview = (TextView)findViewById(R.id.txt_version);
            version_textview.setText(versionName);
            //GPickr 설치여부 검사
            PackageManager manager = this.getApplicationContext().getPackageManager();
            // A launch intent exists only if that package is installed, and its presence stops the
            // app.
            Intent intent = manager.getLaunchIntentForPackage("com.pinetree.g_picker");
            if(intent == null){
            }else{
                Toast.makeText(IntroActivity.this, R.string.str_toast_location_make_program, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            mLineNumber = mDeviceInfoManager.getPhoneNumber();
            // A null number and an empty one get different messages. Both end the activity before
            // the substring formatting, which could not handle either.
            if(mLineNumber == null){
                Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_null_linenumber, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if(mLineNumber.length() == 0) {
                Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_empty_linenumber, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Splits the number into the first three digits, the middle and the last four. An
            // 11-digit number becomes groups of 3-4-4 and a 10-digit one 3-3-4; the substrings
            // need at least seven characters.
            String tempLineNumber = mLineNumber.substring(0, 3) + "-" + mLineNumber.substring(3, mLineNumber.length() - 4) + "-" + mLineNumber.substring(mLineNumber.length() - 4);
            TextView phonenumber_textview = (TextView)findViewById(R.id.txt_phonenumber);
            phonenumber_textview.setText(tempLineNumber);

            //Doze 모드 비활성화 하기.
            if(!checkDoze()){
                return;
            }

            //개발자 모드 검사
            int developmentSetting = Settings.Secure.getInt(IntroActivity.this.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
            LocationInfoManager locationInfoManager = mGlobalContext.getLocationInfoManager();
            if(developmentSetting > 0){
                Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_developer_option, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                return;
            }
            else{
                //GPS 검사
                if(!locationInfoManager.isGpsProviderEnabled()){
                    showGpsDialog();
                }
                else{
                    //LTE 검사
                    if(!mDeviceInfoManager.isMobileNetworkAvailable() && !mDeviceInfoManager.isWifiAvailable()){
                        showMobileNetworkDialog();
                    }else{
                        //MockLocation 검사
                        if(locationInfoManager.isMockLocationEnabled()){
                            showMockLocationDialog();
                        }else{
                            //Notification Policy(방해금지) 검사
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // From API 23 access to the do-not-disturb policy is required. The
                            // policy settings screen is opened and the chain resumes through
                            // onStart when the user returns.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                                    Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_notification_policy, Toast.LENGTH_SHORT).show();
                                    Intent intent1 = new Intent(
                                            android.provider.Settings
                                                    .ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    startActivity(intent1);
                                    return;
                                }
                            }

                            // A positive root check ends the app before any network traffic.
                            if(rootingCheck()){
                                Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_rooting, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            else{
                                //최신버전검사는 로그인이 성공하면서 서버에서 정보를 내려주면서 같이 확인.
                                uploadDriverInfo();
                                connectToWorkingServer();
                            }
                        }
                    }
                }
            }
        }else{
            // Reached only when getVersionName returned null.
            Toast.makeText(IntroActivity.this, R.string.str_toast_exit_by_null_versioncode, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but a cancelled task gets
     * onCancelled instead of onPostExecute. A task that finishes after destruction therefore does
     * not show dialogs or start activities from this screen.
     */
    @Override
    protected void onDestroy() {
        mProgressBar.setVisibility(View.INVISIBLE);
        if(mAssignWorkingServerTask != null && !mAssignWorkingServerTask.isCancelled()){
            mAssignWorkingServerTask.cancel(false);
        }

        if(mConnectWorkingServerTask != null && !mConnectWorkingServerTask.isCancelled()){
            mConnectWorkingServerTask.cancel(false);
        }
        // Only a request to the runtime to collect garbage; it gives no guarantee.
        System.gc();
        super.onDestroy();
    }

    /**
     * Treats the device as rooted if the su command can be started at all. Otherwise it tries to
     * bind port 81; on Linux ports below 1024 need root privileges, so a successful bind also
     * counts as rooted. Any exception from both attempts yields false.
     */
    public boolean rootingCheck(){
        try{
            Runtime.getRuntime().exec("su");
            return true;
        }catch(Exception e0){
            try{
                // The socket is closed right away because only the success of binding matters.
                ServerSocket ss = new ServerSocket(81);
                ss.close();
                return true;
            }catch(Exception e1){
                return false;
            }
        }
    }

    /**
     * Returns null when this app's own package cannot be looked up, and checkApp treats null as
     * fatal.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, e.getMessage());
        }
        return versionName;
    }

    /**
     * Returns 0 if the lookup fails. onPostExecute would then see any server version above 0 as
     * newer and start an update.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, e.getMessage());
        }
        return versionCode;
    }

    /**
     * Data directory of this app, or null on any exception; onCreate stores it in the shared
     * object.
     */
    private String getAppPath(){
        String appPath = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            appPath = pi.applicationInfo.dataDir;

        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
        return appPath;
    }

    /**
     * Runs on a plain background thread. It downloads the installer from mUpdateServerDomain,
     * which the login result sets just before calling this, asks the system to install it, and
     * finishes. A failure shows a message and closes the app through closeApp on the UI thread.
     */
    private void appUpdate(){
        mProgressBar.setVisibility(View.VISIBLE);

        Thread downloadThread = new Thread(){
            public void run() {
                URL url = null;
                try {
                    // The value is used as the complete download URL, and a malformed one closes
                    // the app.
                    url = new URL(mGlobalContext.mUpdateServerDomain);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> closeApp("업데이트를 받지 못하여 종료합니다."));
                    return;
                }
                try {
                    HttpURLConnection conn_downapk = (HttpURLConnection)url.openConnection();
                    conn_downapk.setConnectTimeout(1000 * 4);
                    conn_downapk.setDoInput(true);
                    conn_downapk.connect();

                    InputStream is = conn_downapk.getInputStream();

                    // The file goes into a TMobile folder under the app-specific external
                    // directory. An existing copy is deleted first so the new file starts empty.
                    File dir = new File(getExternalFilesDir(null)+"/TMobile");
                    if(!dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    File df = new File(getExternalFilesDir(null)+"/TMobile/TMobile.apk");
                    if(df.exists()) {
                        df.delete();
                    }

                    if(df.createNewFile()) {
                        FileOutputStream fout = new FileOutputStream(getExternalFilesDir(null)+"/TMobile/TMobile.apk");
                        byte buf[]= new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream. A blocking read into a non-empty buffer does not return 0, so
                        // the loop ends only at the end of the stream.
                        while((len = is.read(buf))>0) {
                            fout.write(buf, 0, len);
                        }
                        fout.flush();
                        fout.close();
                    }
                    is.close();
                    conn_downapk.disconnect();

                    File dd = new File(getExternalFilesDir(null)+"/TMobile/TMobile.apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        intent.setDataAndType(Uri.fromFile(dd), "application/vnd.android.package-archive");
                    } else {
                        // android 7.0
                        Uri photoUri = FileProvider.getUriForFile(IntroActivity.this, getApplicationContext().getPackageName() + ".provider", dd);
                        intent.setDataAndType(photoUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // Called from the download thread; the installer takes over and this screen
                    // finishes.
                    startActivity(intent);
                    finish();

                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> closeApp("업데이트를 받지 못하여 종료합니다."));
                }
            }
        };
        downloadThread.start();
    }

    /**
     * The dialog cannot be cancelled. The positive button opens location settings with this
     * request code so the checks rerun on return, and the negative button ends the app.
     */
    private void showGpsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setMessage(R.string.dialog_msg_gps)
                .setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(mGlobalContext, R.string.str_toast_exit_by_gpsoff, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same pattern as showGpsDialog, using the wireless settings screen and its request code.
     */
    private void showMobileNetworkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setMessage(R.string.dialog_msg_network)
                .setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivityForResult(intent, ACTION_WIRELESS_SETTINGS);
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Toast.makeText(mGlobalContext, R.string.str_toast_exit_by_network, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same pattern for mock locations, sending the user to developer settings.
     */
    private void showMockLocationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
        builder.setMessage(R.string.dialog_msg_mocklocation)
                .setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        // setAction replaces the action given to the constructor, so this action
                        // string is the one launched.
                        intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        startActivityForResult(intent, ACTION_MOCK_LOCATION_SETTINGS);
                    }
                });
        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(mGlobalContext, R.string.str_toast_exit_by_mocklocation, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Returns false after opening a settings request and finishing this activity, so the user
     * starts the app again after granting. From API 23 it first requires the battery optimization
     * exemption and then overlay permission. Below API 23 it always returns true.
     */
    private boolean checkDoze(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            Intent intentD = new Intent();
            String packageName = getPackageName();

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intentD.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package: Uri names this app, so the system prompt targets it.
                intentD.setData(Uri.parse("package:" + packageName));
                startActivity(intentD);
                Toast.makeText(IntroActivity.this, "기사용앱의 올바른 동작을 위해 배터리 최적화 사용안함 설정에 동의하여 주세요.", Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }


            // Checked only after the battery exemption passes. A device missing both grants
            // therefore gets the two requests on two separate launches.
            if (!Settings.canDrawOverlays(IntroActivity.this)) {
                Intent intentOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                startActivity(intentOverlay);
                Toast.makeText(IntroActivity.this, "앱의 올바른 동작을 위해 다른 앱 위에 표시를 사용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                finish();
                return false;
            }

        }
        return true;
    }

    /**
     * From API 23, opens the do-not-disturb access screen and finishes when that access is
     * missing. checkApp makes the same check inline but returns without finishing.
     */
    private void doNotTouch(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(mNotificationManager.isNotificationPolicyAccessGranted()){
            }else{
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
                Toast.makeText(IntroActivity.this, "방해 금지 권한을 허용으로 바꿔주세요.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Starts the login chain only when no assignment task exists, so repeated passes through
     * checkApp start nothing new. The retry path in ConnetWorkingServerTask.onPostExecute clears
     * the field first so a new chain can start.
     */
    private void connectToWorkingServer(){
        if(mAssignWorkingServerTask == null){
            mAssignWorkingServerTask = new AssignWorkingServerTask();
            mAssignWorkingServerTask.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result codes are ignored. Returning from any of the three settings screens reruns the
     * checks, which show the dialog again if the condition still fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ACTION_LOCATION_SOURCE_SETTINGS || requestCode == ACTION_WIRELESS_SETTINGS || requestCode == ACTION_MOCK_LOCATION_SETTINGS){
            checkPermission();
        }
    }


    /**
     * 4자리 숫자 모두 같은지 검사
     */
    public boolean appLoginNumberOverlapCheck(String number){
        // Compares each character with the first: "1111" gives true, and "1121" gives false at
        // index 2. The caller has already ensured four characters; an empty string would throw at
        // charAt(0).
        char first_number = number.charAt(0);
        for(int index=1;index<number.length();++index){
            char position_number = number.charAt(index);
            if(position_number!=first_number){
                return false;
            }
        }
        return true;
    }

    /**
     * 드라이버 정보 전송 및 설치된 앱 목록 수집
     */
    private void uploadDriverInfo() {
        // Keeps network I/O off the UI thread. Every exception is only printed, so a failure
        // leaves mPackageList unchanged and never blocks the login that checkApp starts right
        // after this call.
        Thread obj_Thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceInfoManager deviceInfoManager = mGlobalContext.getDeviceInfoManager();
                    String PhoneNumber = deviceInfoManager.getPhoneNumber();

                    // The phone number is sent encrypted through AES256Cipher with a fixed key,
                    // and the reply is decrypted with the same key.
                    String encype_phonenumber = AES256Cipher.AES_Encode(PhoneNumber,"YOUR_32_CHARACTER_AES_KEY_HERE__");

                    HashMap<String, String> params = new HashMap<>();
                    params.put("PhoneNumber", encype_phonenumber);
                    params.put("LogTypeCode", "0");
                    // Form-encoded POST carrying the encrypted number and LogTypeCode 0; the URL
                    // string passes through mGlobalContext.address before use.
                    URL url = new URL(mGlobalContext.address("https://api.example/SmartApp/ActiveLogCheck"));
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(1000*10);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setDoInput(true);
                    con.setDoOutput(true);

                    // The body is written and its stream closed before getInputStream, which
                    // completes the request and waits for the response.
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostString(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    // Lines are joined without separators, so the whole encrypted reply becomes
                    // one string regardless of line breaks.
                    StringBuffer sb = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    String json = "";
                    while ((json = br.readLine()) != null) {
                        sb.append(json);
                    }

                    String json_result = sb.toString();
                    // The decrypted text must be a JSON object with a Result field, or the thread
                    // ends in the catch blocks.
                    json_result = AES256Cipher.AES_Decode(json_result,"YOUR_32_CHARACTER_AES_KEY_HERE__");
                    JSONObject root_obj = new JSONObject(json_result);
                    String result = root_obj.getString("Result");
                    // Only Result "10" triggers the package scan; any other value ends the thread
                    // without changes.
                    if (result.equals("10")) {
                        PackageManager packageManager = getPackageManager();
                        // Builds {"packageInfo":[{"packName":...,"packageLabel":...}, ...]} with
                        // one entry per installed package.
                        List<PackageInfo> installedApps = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                        JSONArray jsonArr_pack = new JSONArray();
                        StringBuilder conbuStr = new StringBuilder();
                        for (PackageInfo pack : installedApps) {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pack.packageName, 0);
                            String label = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                            String appinformString = String.format("%s:%s,", pack.packageName, label);
                            JSONObject jsonObj_pack = new JSONObject();
                            jsonObj_pack.put("packName", pack.packageName);
                            jsonObj_pack.put("packageLabel", label);
                            jsonArr_pack.put(jsonObj_pack);
                            conbuStr.append(appinformString);
                        }
                        JSONObject mainObj = new JSONObject();
                        mainObj.put("packageInfo", jsonArr_pack);
                        // Stored as a JSON string in the shared object. This can happen while the
                        // login tasks are still running, since both start together.
                        mGlobalContext.mPackageList = mainObj.toString();
                        Log.d("패키지리스트", mainObj.toString());
                    }
                    // Reached only on the success path; the catch blocks only print.
                    br.close();
                    con.disconnect();
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        obj_Thread.start();
    }


    /**
     * Joins URL-encoded key=value pairs with &, with none before the first pair. Order follows
     * HashMap iteration, which is unspecified. For PhoneNumber "a b" and LogTypeCode "0" one
     * possible result is "PhoneNumber=a+b&LogTypeCode=0", since URLEncoder writes a space as +.
     */
    private String getPostString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            try {
                // An encoding error on one entry is printed, and the loop continues with the rest.
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.toString();

    }



    /**
     * Opens the socket and runs authentication, then login, in doInBackground. onPostExecute turns
     * the resulting LoginResponse into a retry, an error, an update or the post-login steps. On
     * success the socket stays open for the tasks that follow.
     */
    private class ConnetWorkingServerTask extends AsyncTask<Void, Void, LoginResponse>{
        @Override
        protected LoginResponse doInBackground(Void... voids) {
            // A random pick happens when nothing was assigned or on any retry, so a retry never
            // goes back to the assigned server. With the default pools each pick chooses one of 3
            // hosts and one of 5 ports independently, giving 15 combinations.
            if(mWorkingServerIP == null || mWorkingServerPort == -1 || mRetryCount > 0){
                Random random = new Random();
                long seed = Math.abs(random.nextLong());
                mWorkingServerIP = ip_arr[random.nextInt(ip_arr.length)];
                mWorkingServerPort = port_arr[random.nextInt(port_arr.length)];
                Log.i(tag, "IP: " + mWorkingServerIP + " /PORT: " + mWorkingServerPort);
            }

            Gson gson = mGlobalContext.getGson();
            LoginResponse loginResponse;

            try{
                SocketAddress remoteAddr = new InetSocketAddress(mWorkingServerIP, mWorkingServerPort);
                mSocket = new Socket();
                mSocket.setSoTimeout(10000);
                // The connect and each read wait at most 10 seconds. A read timeout throws
                // SocketTimeoutException, which is an IOException and ends in the error response
                // below.
                mSocket.connect(remoteAddr, 10000);
                mInputStream = new DataInputStream(mSocket.getInputStream());
                mOutputStream = mSocket.getOutputStream();

                mOutputStream.flush();
                int flag = -1;
                AuthenticationRequest authenticationRequest;
                authenticationRequest = new AuthenticationRequest(mLineNumber);
                // Each request is the JSON of a message object wrapped by ProtocolMessage.toBytes.
                // Replies are unwrapped with the ProtocolMessage byte-array constructor and
                // toString.
                mOutputStream.write(new ProtocolMessage(gson.toJson(authenticationRequest)).toBytes());
                mOutputStream.flush();

                while(true){
                    // Bytes are read one at a time and any value other than 1 is skipped, so 1
                    // marks the start of a reply frame. -1 means the server closed the stream.
                    flag = mInputStream.read();
                    if(flag == -1)
                        throw new IOException("서버와의 연결이 끊어졌습니다.");
                    if(flag == 1){
                        byte length_Buffer[] = new byte[4];
                        mInputStream.readFully(length_Buffer);
                        ByteBuffer bb = ByteBuffer.wrap(length_Buffer);
                        // The 4-byte length is big-endian, ByteBuffer's default order. It counts
                        // the whole frame including the marker byte and the length field, so 5 is
                        // subtracted: a length of 105 leaves a 100-byte payload, which readFully
                        // reads completely.
                        int length = bb.getInt() - 5;

                        byte read_Buffer[] = new byte[length];
                        mInputStream.readFully(read_Buffer);
                        ProtocolMessage protocolMessage = new ProtocolMessage(read_Buffer);

                        AuthenticationResponse authenticationResponse;
                        authenticationResponse = gson.fromJson(protocolMessage.toString(), AuthenticationResponse.class);
                        int successYN = authenticationResponse.getSuccessYN();
                        // successYN 1 means authenticated. The driver code from the reply
                        // identifies the driver in the login and in every later request.
                        if(successYN == 1){
                            mGlobalContext.mDriverCode = authenticationResponse.getDriverCode();
                            mGlobalContext.mDriverLineNumber = mLineNumber;

                            LoginRequest loginRequest;
                            String deviceName = mDeviceInfoManager.getProductName();
                            String osVersion = mDeviceInfoManager.getOsVersion();
                            // The token stored under FcmToken in preferences, or an empty string
                            // when none is stored.
                            String tempFcmToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("FcmToken","");
                            loginRequest = new LoginRequest(mGlobalContext.mDriverCode, deviceName, osVersion, 0, mGlobalContext.mVersionCode, tempFcmToken);

                            mOutputStream.write(new ProtocolMessage(gson.toJson(loginRequest)).toBytes());
                            mOutputStream.flush();

                            // A second framed read on the same stream yields the login reply, and
                            // the outer break then ends the authentication loop.
                            while (true) {
                                flag = mInputStream.read();
                                if (flag == -1)
                                    throw new IOException("서버와의 연결이 끊어졌습니다.");
                                if (flag == 1) {
                                    byte buffer[] = new byte[4];
                                    mInputStream.readFully(buffer);
                                    bb = ByteBuffer.wrap(buffer);
                                    length = bb.getInt() - 5;

                                    byte message_buffer[] = new byte[length];
                                    mInputStream.readFully(message_buffer);
                                    protocolMessage = new ProtocolMessage(message_buffer);

                                    loginResponse = gson.fromJson(protocolMessage.toString(), LoginResponse.class);
                                    break;
                                }
                            }
                            break;
                        }
                        else{
                            // Authentication was refused, so the server's message is wrapped in a
                            // LoginResponse for onPostExecute to handle by its successYN.
                            String successYNMessage = authenticationResponse.getSuccessYNMessage();
                            loginResponse = new LoginResponse(successYNMessage);
                            break;
                        }
                    }
                }
            } catch (JsonParseException e) {
                // Malformed JSON and I/O errors both return a default LoginResponse, and the
                // socket is left for onPostExecute to close.
                Log.e(tag, "connectWorkingServer():JsonParseException(워킹서버에러)");
                loginResponse = new LoginResponse();
            } catch (IOException e) {
                Log.e(tag, "connectWorkingServer():IOException(워킹서버에러)");
                loginResponse = new LoginResponse();
            }

            return loginResponse;
        }

        /**
         * Handles four outcomes. -1 retries or closes the app, 0 shows the server's message and
         * ends, and a newer server version downloads an update. Anything else stores the login
         * data and moves on to consent, the password or startMiroro.
         */
        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            mProgressBar.setVisibility(View.INVISIBLE);
            if(loginResponse.getSuccessYN() == -1){
                // Trace of the retry count: failures at counts 0, 1 and 2 retry and raise the
                // count to 3, and the next failure sees 3 and closes. That allows at most four
                // connection attempts, and the toast shows the retry number starting at 1.
                if(mRetryCount < 3) {
                    Toast.makeText(mGlobalContext, "서버접속에 문제가 있어 재시도합니다 : " + (mRetryCount + 1), Toast.LENGTH_SHORT).show();
                    try{
                        if(mInputStream != null)
                            mInputStream.close();
                        if(mOutputStream != null)
                            mOutputStream.close();
                        if(mSocket != null)
                            mSocket.close();
                    }catch (IOException ex){

                    }
                    // Clearing the field lets connectToWorkingServer start a new chain.
                    // AssignWorkingServerTask then skips its query if a server was assigned
                    // earlier, and the nonzero count makes the connection pick a random server.
                    mAssignWorkingServerTask = null;
                    ++mRetryCount;
                    connectToWorkingServer();
                }else{
                    closeApp("서버접속에 문제가 있어 종료됩니다.");
                }
            }
            else if(loginResponse.getSuccessYN() == 0){
                // The socket is closed before the dialog because this outcome ends the app when
                // the button is pressed.
                try{
                    if(mInputStream != null)
                        mInputStream.close();
                    if(mOutputStream != null)
                        mOutputStream.close();
                    if(mSocket != null)
                        mSocket.close();
                }catch (IOException ex){

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                builder.setMessage(loginResponse.getSuccessYNMessage())
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else if (mGlobalContext.mVersionCode < loginResponse.getVersion()) {
                // Only reached when successYN is neither -1 nor 0 and the local version code is
                // lower than the server's. The download path comes from the login reply.
                Toast.makeText(mGlobalContext,"업데이트 다운중입니다.",Toast.LENGTH_LONG).show();
                mGlobalContext.mUpdateServerDomain = loginResponse.getDownloadPath();
                appUpdate();
            }
            else{
                // Copies the login reply into the shared TMobile object for later screens, always
                // starting the driver state at NORMAL.
                mGlobalContext.mDriverCondition = loginResponse.getDriverCondition();

                mGlobalContext.mBalance = loginResponse.getAmount();
                mGlobalContext.mDriverState = CommonMessageField.DriverState.NORMAL;//현재상태

                mGlobalContext.mDriverGrade = loginResponse.getDriverGrade();
                mGlobalContext.mCostWork = loginResponse.getCostWork();
                mGlobalContext.mWorkTime = loginResponse.getWorkTime();
                mGlobalContext.mDestViewAgree = loginResponse.getDestViewAgree();

                mGlobalContext.mRequestVehicle = loginResponse.getRequestVehicle();
                mGlobalContext.mRequestVehicleText = loginResponse.getRequestVehicleText();
                mGlobalContext.mDriverAgency = loginResponse.getDriverAgency();
                mGlobalContext.mDriverName = loginResponse.getDriverName();
                mGlobalContext.mDriverType = loginResponse.getDriverType();
                mGlobalContext.mLocalPopupYN = loginResponse.isLocalPopupYN();
                mGlobalContext.mNotificationServiceMessage = loginResponse.getSuccessYNMessage();
                // A fresh list replaces any earlier one; startMiroro later checks which of these
                // packages are installed.
                mGlobalContext.mAppCheckingList = new ArrayList<>();
                for(String appPackage : loginResponse.getAppCheckingList()){
                    mGlobalContext.mAppCheckingList.add(appPackage);
                }

                //T Map 연결
                TMapTapi tmaptapi = new TMapTapi(mGlobalContext) ;
                // The map SDK key comes from the login reply. The listener records asynchronously
                // whether authentication succeeded, and the flow below continues without waiting
                // for it.
                tmaptapi.setSKTMapAuthentication (loginResponse.getTMapAppKey());
                tmaptapi.setOnAuthenticationListener( new TMapTapi.OnAuthenticationListenerCallback() {
                    @Override
                    public void SKTMapApikeySucceed() {
                        mGlobalContext.mIsTMapAuthentication = true;
                    }
                    @Override
                    public void SKTMapApikeyFailed(String error) {
                        mGlobalContext.mIsTMapAuthentication = false;
                    }
                });

                // agreeShareSMS 0 means consent is missing. Agreeing sends the consent request,
                // whose task goes on to startMiroro. Closing stores share_sms=false, closes the
                // socket and ends the app.
                if(loginResponse.getAgreeShareSMS() == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this)
                        .setTitle("알림")
                        .setView(getLayoutInflater().inflate(R.layout.customdialog_agreement, null))
                        .setPositiveButton("동의",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AgreeShareSMSRequestTask task = new AgreeShareSMSRequestTask();
                                task.execute();
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("share_sms", false).commit();
                                try{
                                    if(mInputStream != null)
                                        mInputStream.close();
                                    if(mOutputStream != null)
                                        mOutputStream.close();
                                    if(mSocket != null)
                                        mSocket.close();
                                }catch (IOException ex){

                                }
                                finish();
                            }
                        })
                        .setCancelable(false);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else{

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Otherwise the share_sms preference mirrors shareSMS and is true only for 1.
                    preferences.edit().putBoolean("share_sms", loginResponse.getShareSMS() == 1).commit();

                    // Without an app password the flow goes straight to startMiroro.
                    if(!loginResponse.getAppLoginYN()){
                        startMiroro();
                    }
                    else{
                        //앱로그인 여부
                        EditText editText;
                        // Numeric password field; LengthFilter and the custom filter below each
                        // cap the input at four characters.
                        editText = new EditText(IntroActivity.this);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                                InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4), new InputFilter() {
                            public CharSequence filter(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {

                                // diff is the room left once the replaced range is removed. With
                                // "12" in the field and "345" pasted at the end, diff = 4 - 2 = 2
                                // and only "34" is kept. With four characters present diff is 0
                                // and the input is dropped; null keeps the input unchanged when it
                                // fits.
                                int diff = 4 - (dest.length() - (dend - dstart));
                                if (diff <= 0) return "";
                                if (diff >= (end - start)) return null; // Accept the original replacement.
                                return source.subSequence(start, start + diff); // The new string after the appropriate truncation.


                            }
                        }});

                        // Index range of the last four digits of the driver's line number, which
                        // the password may not equal.
                        int appLoginLastNumberIndex1 = mGlobalContext.mDriverLineNumber.length()-4;
                        int appLoginLastNumberIndex2 = mGlobalContext.mDriverLineNumber.length();

                        // sAppLogin is the encrypted password cached locally after an earlier
                        // successful entry, and appLogin is the one the server holds. An empty
                        // server value means no password has been set yet, so the title asks for
                        // an initial one.
                        String sAppLogin = preferences.getString("AppLogin","");
                        String appLogin = loginResponse.getAppLogin();
                        AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                        builder.setTitle(appLogin.isEmpty() ? "초기 비밀번호 설정 (숫자4자리)" : "로그인 비밀번호 입력")
                            .setView(editText)
                            .setPositiveButton("입력",null)
                            .setNegativeButton("로그인 취소",null);

                        AlertDialog dialog = builder.create();
                        // The buttons are created with null listeners and rewired after the dialog
                        // is shown, so a click can validate without the dialog dismissing itself.
                        // Only the actions below end it.
                        dialog.setOnShowListener(newDialog-> {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view->{
                                // Rejects, in this order, fewer than four digits, the last four
                                // digits of the phone number, the value returned by getShortcut,
                                // and four equal digits; each rejection leaves the dialog open.
                                if(editText.getText().toString().isEmpty() || editText.getText().length() < 4){
                                    Toast.makeText(IntroActivity.this, "비밀번호는 4자리여야 합니다.", Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    String sText = editText.getText().toString();

                                    if (sText.equals(mGlobalContext.mDriverLineNumber.substring(appLoginLastNumberIndex1, appLoginLastNumberIndex2))){
                                        Toast.makeText(IntroActivity.this, "전화번호 뒷자리와 같은 번호는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    else if(sText.equals(loginResponse.getShortcut())){
                                        Toast.makeText(IntroActivity.this, "아이디와 같은 번호는 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    else if(appLoginNumberOverlapCheck(sText)){
                                        Toast.makeText(IntroActivity.this, "같은 숫자 4개는 사용할 수 없습니다..", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    //앱 로그인
                                    sText = mGlobalContext.encryption(sText);
                                    // Newlines are removed from the encrypted value before it is
                                    // sent or compared with the server's stored value.
                                    sText = sText.replace("\n","");
                                    // With no server password yet, the encrypted value is
                                    // registered through AppLoginRequestTask on the open socket.
                                    // Otherwise it is compared locally with the server value, and
                                    // a match is cached under AppLogin so a later launch can skip
                                    // the prompt.
                                    if(loginResponse.getAppLogin().isEmpty()){
                                        AppLoginRequestTask appLoginRequestTask = new AppLoginRequestTask();
                                        appLoginRequestTask.execute(sText);
                                    }
                                    else{
                                        if(sText.equals(appLogin)){
                                            preferences.edit().putString("AppLogin", sText).commit();
                                            startMiroro();
                                        }
                                        else{
                                            Toast.makeText(IntroActivity.this, "저장된 비밀번호와 다릅니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });

                            // Cancelling the prompt closes the socket and ends the app.
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view->{
                                closeApp("로그인에 실패하여 앱을 종료합니다.");
                            });
                        });

                        dialog.setCanceledOnTouchOutside(false);

                        // The prompt is skipped only when the cached value and the server value
                        // are both non-empty and equal. Any mismatch, such as a password changed
                        // on the server, shows the prompt again.
                        if(sAppLogin.isEmpty() || appLogin.isEmpty()){
                            dialog.show();
                        }
                        else{
                            if(sAppLogin.equals(appLogin)){
                                startMiroro();
                            }
                            else{
                                dialog.show();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Completes login on the UI thread. It reports which monitored packages are installed and
     * waits for the reply, gives the socket to mTmobileSocket, and starts NetworkService and
     * MainActivity. It is reached from the post-login branch, AppLoginRequestTask and
     * AgreeShareSMSRequestTask.
     */
    private void startMiroro(){
        //모니터링 앱 중 설치된 것을 보고하고, 응답까지 이 화면의 스트림에서 읽은 뒤 소켓을 넘긴다.
        ArrayList<String> installedApps = new ArrayList<>();
        for(String appPackage : mGlobalContext.mAppCheckingList){
            try{
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so only installed packages are collected.
                getPackageManager().getPackageInfo(appPackage, 0);
                installedApps.add(appPackage);
            }catch (PackageManager.NameNotFoundException e){}
        }
        try{
            // get() blocks the UI thread until the report's reply has been read, so no unread
            // reply stays on the stream when the socket changes owner. The task's onPostExecute
            // runs only after this method returns, and its failures are ignored here.
            new AppCheckingListReportTask().execute(installedApps).get();
        }catch (Exception e){}

        //소켓 전송
        mTmobileSocket.connectWorkingServer(mSocket, mLineNumber);
        // Finishing does not stop the rest of this method, which still reports and starts the
        // service and activities.
        finish();

        //startMiroro 호출을 서버에 보고.
        try {
            // Tells the server through the Retrofit API that this point was reached; enqueue is
            // asynchronous, and both callbacks ignore the outcome.
            Call<BasicMessage> call = mGlobalContext.mApiService.ReportUncaughtException("TMobile", "IntroActivity startMiroro()", "", mGlobalContext.mDriverCode);
            call.enqueue(new Callback<BasicMessage>() {
                @Override
                public void onResponse(Call<BasicMessage> call, Response<BasicMessage> response) {

                }
                @Override
                public void onFailure(Call<BasicMessage> call, Throwable t) {

                }
            });
        }catch(Exception e){}


        //NetworkService Start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, startForegroundService lets the service start while the app may not be
            // in the foreground, provided the service then calls startForeground.
            startForegroundService(new Intent(getApplicationContext(), NetworkService.class));
        } else {
            startService(new Intent(getApplicationContext(), NetworkService.class));
        }

        startActivity(new Intent(getApplicationContext(), MainActivity.class));

        //24시간 기준 공지팝업 보여주기.
        try{
            // The saved appdate is compared with today as an eight-digit yyyyMMdd string. Any
            // difference, including the empty default, opens PopupNoticeActivity; this method only
            // reads appdate, and errors are ignored.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String savedAppDate = pref.getString("appdate", "");
            Log.v("SPG", "savedAppDate : " + savedAppDate);

            long nowTime = System.currentTimeMillis();
            Date nDate = new Date(nowTime);
            SimpleDateFormat nSdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String nowAppDate = nSdf.format(nDate);
            Log.v("SPG", "nowAppDate : " + nowAppDate);

            if(savedAppDate.equals(nowAppDate)){}
            else {
                Log.v("SPG", "popup!!!");
                startActivity(new Intent(getApplicationContext(), PopupNoticeActivity.class));
            }
        }catch (Exception e){

        }
    }

    /**
     * Used for every fatal login outcome. The message is shown through the application context so
     * it stays visible after finish, the streams and socket are closed if set, and close errors
     * are ignored.
     */
    private void closeApp(String errorMessage){
        Toast.makeText(mGlobalContext, errorMessage, Toast.LENGTH_LONG).show();
        try{
            if(mInputStream != null)
                mInputStream.close();
            if(mOutputStream != null)
                mOutputStream.close();
            if(mSocket != null)
                mSocket.close();
        }catch (IOException ex){

        }
        finish();
    }


    /**
     * Back is ignored so the intro screen can only end through the explicit finish paths.
     */
    @Override
    public void onBackPressed() {
        //뒤로가기 버튼 무시
    }

    /**
     * First step of the login chain: asks the load-balancing endpoint which server to use, then
     * always starts ConnetWorkingServerTask, whether or not a server was assigned.
     */
    private class AssignWorkingServerTask extends AsyncTask<Void, Void, WorkingServerAssign>{
        @Override
        protected WorkingServerAssign doInBackground(Void... voids) {
            Gson gson = mGlobalContext.getGson();
            WorkingServerAssign workingServerAssign = null;

            // The query is skipped once a server is known, as on retries, and null is returned.
            if(mWorkingServerIP == null || mWorkingServerPort == -1){
                try{
                    URL url;
                    URLConnection urlConnection;

                    InputStream is;
                    BufferedReader br;
                    char buf[] = new char[512];
                    int len = -1;
                    String json = null;

                    StringBuffer sbParams = new StringBuffer();
                    sbParams.append(URLEncoder.encode("LineNumber","UTF-8")).append("=").append(URLEncoder.encode(mLineNumber,"UTF-8"));

                    // The encoded LineNumber pair is appended directly, so
                    // mLoadBalancingServerAddress must already end where a query parameter can
                    // follow.
                    url = new URL(mGlobalContext.mLoadBalancingServerAddress + sbParams);

                    urlConnection = url.openConnection();
                    urlConnection.setConnectTimeout(1000*10); //10 seconds
                    urlConnection.setReadTimeout(1000*10);
                    urlConnection.setUseCaches(false);
                    is = urlConnection.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    // Reads in 512-character chunks. json stays null for an empty body, and Gson
                    // returns null for null input, which leaves the random fallback.
                    while((len = br.read(buf))!= -1){
                        json = (json == null ? "" : json) + new String(buf, 0, len);
                    }
                    br.close();
                    workingServerAssign = gson.fromJson(json, WorkingServerAssign.class);
                }catch (JsonParseException e){
                    e.printStackTrace();
                }catch (MalformedURLException e){
                    e.printStackTrace();
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            return workingServerAssign;
        }

        @Override
        protected void onPostExecute(WorkingServerAssign workingServerAssign) {
            // Only an answer whose assign result is true sets the server. A null answer or a
            // refused assignment keeps the sentinels, so ConnetWorkingServerTask picks randomly.
            if(workingServerAssign != null){
                if(workingServerAssign.isAssignResult()){
                    mWorkingServerIP = workingServerAssign.getIP();
                    mWorkingServerPort = workingServerAssign.getPort();
                    Log.i(tag, "mWorkingServerIP : " + mWorkingServerIP + ", mWorkingServerPort : " + mWorkingServerPort);
                }
            }
            mConnectWorkingServerTask = new ConnetWorkingServerTask();
            mConnectWorkingServerTask.execute();
        }
    }

    /**
     * Registers a new app password over the open socket. args[0] is the already-encrypted password
     * and is sent with the line number and driver code.
     */
    private class AppLoginRequestTask extends AsyncTask<String, Void, String>{
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
         * visible there.
         */
        boolean successYN = false;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... args) {
            Gson gson = mGlobalContext.getGson();
            String resultString = null;
            try{
                AppLoginRequest appLoginRequest = new AppLoginRequest(mGlobalContext.mDriverLineNumber, mGlobalContext.mDriverCode, args[0]);
                mOutputStream.write(new ProtocolMessage(gson.toJson(appLoginRequest)).toBytes());
                mOutputStream.flush();

                // Same framed read as the login reply.
                while(true){
                    int first = mInputStream.read();
                    if(first == -1)
                        throw new IOException("서버와의 연결이 끊어졌습니다.");
                    if(first == 1){
                        byte buffer[] = new byte[4];
                        mInputStream.readFully(buffer);
                        ByteBuffer bb = ByteBuffer.wrap(buffer);
                        int length = bb.getInt() - 5;

                        byte message_buffer[] = new byte[length];
                        mInputStream.readFully(message_buffer);
                        ProtocolMessage protocolMessage = new ProtocolMessage(message_buffer);
                        AppLoginResponse appLoginResponse = gson.fromJson(protocolMessage.toString(), AppLoginResponse.class);
                        int success_YN = appLoginResponse.getSuccessYN();
                        // On success the encrypted password is also cached under AppLogin so the
                        // next launch can skip the prompt when it matches the server.
                        if(success_YN == 1){
                            successYN = true;
                            resultString = "앱 로그인 비밀번호 설정 완료";
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("AppLogin", args[0]).commit();
                        }
                        else{
                            resultString = appLoginResponse.getSuccessYNMessage();
                        }
                        break;
                    }
                }
            }
            catch (JsonParseException e){
                // The exception message becomes the result, which onPostExecute shows through
                // closeApp.
                resultString = e.getMessage();
            } catch (IOException e){
                resultString = e.getMessage();
            }catch (Exception e){
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressBar.setVisibility(View.INVISIBLE);
            // Success continues to startMiroro, and any other result, including the server's
            // refusal message, ends the app.
            if(successYN){
                startMiroro();
            }
            else{
                closeApp(result);
            }
        }
    }



    /**
     * sms 공유 동의하였을시 서버에통신
     */

    private class AgreeShareSMSRequestTask extends AsyncTask<Void, Void, String>{
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override

        protected String doInBackground(Void... voids) {
            // Sends the consent message with the driver code and two flags set to 1, then reads
            // one reply framed like the login reply. resultString stays null unless successYN is
            // 1, and errors are only logged.
            Gson gson = mGlobalContext.getGson();
            String resultString = null;

            try{
                AgreeShareSMSRequest agreeShareSMSRequest = new AgreeShareSMSRequest(mGlobalContext.mDriverCode, 1, 1);
                mOutputStream.write(new ProtocolMessage(gson.toJson(agreeShareSMSRequest)).toBytes());
                mOutputStream.flush();

                while(true){
                    int first = mInputStream.read();
                    if(first == -1)
                        throw new IOException("서버와의 연결이 끊어졌습니다.");
                    if(first == 1){

                byte buffer[] = new byte[4];
                mInputStream.readFully(buffer);
                ByteBuffer bb = ByteBuffer.wrap(buffer);

                int length = bb.getInt() - 5;
                byte message_buffer[] = new byte[length];
                mInputStream.readFully(message_buffer);
                ProtocolMessage protocolMessage = new ProtocolMessage(message_buffer);

                AgreeShareSMSResponse agreeShareSMSResponse = gson.fromJson(protocolMessage.toString(), AgreeShareSMSResponse.class);
                int success_YN = agreeShareSMSResponse.getSuccessYN();
                if(success_YN == 1){
                resultString = "sms공유 동의 완료";
                }
                break;
            }
        }
    }
            catch(JsonParseException e){
                Log.e(tag, "sms공유 응답 메세지 파싱에러");
            }catch (IOException e){
                Log.e(tag, "sms 공유 응답 통신에러:IOException(워킹서버에러)");
            }catch(Exception e){
                e.printStackTrace();
            }
            return resultString;
        }


        @Override
        protected void onPostExecute(String result) {
            mProgressBar.setVisibility(View.INVISIBLE);
   // A non-null, non-empty result means consent was accepted, so share_sms is stored as true and
   // startMiroro hands over the socket. Otherwise the app closes.
   if(result != null && result.length() > 0){
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("share_sms", true).commit();
            startMiroro();
        }
   else{
            closeApp("동의설정실패로 종료합니다.");
   }
}
}

    /*
        로그인 후 인증작업이 완료, 앱이 실행되고 모니터링 되고 있는 목록을 서버로 전송한다.
     */
    private class AppCheckingListReportTask extends AsyncTask<ArrayList<String>, Void, String>{
        /**
         * Only startMiroro starts this task, and it blocks in get() until the task finishes. The
         * progress bar shown here is hidden in onPostExecute, which runs after startMiroro
         * returns.
         */
        @Override
        protected void onPreExecute(){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(ArrayList<String>... args){
            Gson gson = mGlobalContext.getGson();
            String resultString = null;
            try{
                // Reports the installed subset of the server's check list with the driver code,
                // then reads one framed reply. Every exception is swallowed and leaves the result
                // null.
                AppCheckingListReportRequest appCheckingListReportRequest = new AppCheckingListReportRequest(mGlobalContext.mDriverCode, args[0]);
                mOutputStream.write(new ProtocolMessage(gson.toJson(appCheckingListReportRequest)).toBytes());
                mOutputStream.flush();
                while(true){
                    int first = mInputStream.read();
                    if(first == -1)
                        throw new IOException("서버와의 연결이 끊어졌습니다.");
                    if(first == 1){
                        byte buffer[] = new byte[4];
                        mInputStream.readFully(buffer);
                        ByteBuffer bb = ByteBuffer.wrap(buffer);
                        int length = bb.getInt() -5;
                        byte message_buffer[] = new byte[length];
                        mInputStream.readFully(message_buffer);
                        ProtocolMessage protocolMessage = new ProtocolMessage(message_buffer);
                        AppCheckingListResponse appCheckingListResponse = gson.fromJson(protocolMessage.toString(),AppCheckingListResponse.class);
                        int success_YN = appCheckingListResponse.getSuccessYN();
                        // The result is "OK" only for successYN 1 and null otherwise.
                        if(success_YN == 1){
                            resultString = "OK";
                        }
                        break;
                    }
                }
            }catch(JsonParseException e){
            }catch(IOException e){
            }catch(Exception e){
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result){
            mProgressBar.setVisibility(View.INVISIBLE);
            // The result is not acted on; startMiroro proceeds either way.
            if(result!=null && result.length()>0){
                //success.
            }
            else{
                //fail
            }
        }
    }
}
