package com.miroro.tmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.android.internal.telephony.ISms;
import com.miroro.tmobile.retrofit.ApiService;
import com.miroro.tmobile.retrofit.ApiServicePicture;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandInServer;

/**
 * The app as the tests and the start command run it: an ordinary phone (permissions granted, a
 * line number, GPS and network on, battery and overlay allowances, do-not-disturb access, no root)
 * pointed at the stand-in server through the server_host setting.
 */
public class StandInApp extends TMobile {

    public static final String LINE_NUMBER = "01012345678";
    public static StandInServer server;
    private static StandInApp running;

    @Override
    public void onCreate() {
        if (server != null) {
            running.getTmobileSocket().close();     // the last test's app closes its socket as a closing app does
            server.stop();
        }
        running = this;
        server = new StandInServer(new File("stubs/server/data.json"));
        server.start();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("server_host", "127.0.0.1:" + server.getPort())
                .putBoolean("alert_location", false).commit();

        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        setLineNumber(LINE_NUMBER);
        shadowOf((PowerManager) getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(getPackageName(), true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5665);
        location.setLongitude(126.9780);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // A phone's SMS service, which SmsManager.divideMessage asks for the subscription; Robolectric has none
        final Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getName().equals("toString") ? "isms" : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null));
        // A phone without root cannot bind port 81: keep it taken while the tests run as root
        // (held in the JVM's properties, which outlive each test's class loader)
        if (!System.getProperties().containsKey("phone.port81")) {
            try {
                System.getProperties().put("phone.port81", new ServerSocket(81));
            } catch (Exception e) {
            }
        }
        // Each test has its own files folder: FileProvider must not keep the last test's folders
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }

        super.onCreate();
        // On a phone Retrofit answers on the main thread; on the JVM it can't tell it is Android
        Executor mainThread = new Handler(Looper.getMainLooper())::post;
        mApiService = new Retrofit.Builder().baseUrl(address(ApiService.BASE_URL)).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread).build().create(ApiService.class);
        mApiServicePicture = new Retrofit.Builder().baseUrl(address(ApiServicePicture.BASE_URL)).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread).build().create(ApiServicePicture.class);
    }

    public void setLineNumber(String lineNumber) {
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
    }
}
