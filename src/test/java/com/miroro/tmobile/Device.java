package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way Android would: activities and services the app starts are created, and
 * finished activities destroyed, while the main looper runs.
 */
public class Device {

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<Service> services = new ArrayList<>();
    /** What the app asked other apps to do (installer, dialer, settings screens...). */
    public static final List<Intent> outside = new ArrayList<>();

    /** Starts the app from the launcher, as a driver does. */
    public static IntroActivity launch() {
        activities.clear();
        services.clear();
        outside.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        activities.add(intro);
        return intro.get();
    }

    /** Starts the app and logs in the phone's driver: the main screen. */
    public static MainActivity login() {
        launch();
        return waitFor(MainActivity.class);
    }

    /** Creates what the app started and destroys what it finished. */
    @SuppressWarnings("unchecked")
    public static void follow() {
        StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                outside.add(intent);
                continue;
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (ActivityController<? extends Activity> c : activities)
                        if (c.get().getClass() == type)
                            c.get().finish();
                }
                activities.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NetworkService.class.getName()))
                services.add(Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1).get());
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** Runs the app until the condition holds, or fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long last = System.currentTimeMillis();
        while (true) {
            // the main looper's clock keeps pace with real time, so the app's timers run
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            follow();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast()
                        + "; dialog: " + (dialog() == null ? null : text(dialog().getWindow().getDecorView()))
                        + "; server got: " + StandInApp.server.httpRequests() + " " + StandInApp.server.received());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app for a while: timers fire and answers come in. */
    public static void pause(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitUntil("a moment", millis + 5000, () -> System.currentTimeMillis() > end);
    }

    /** What the socket tells its listeners: the messages it throws ("reconnected", "closeApp") and "closed". */
    public static List<String> socketEvents(AbstractSocket socket) {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        socket.registerSocketListener(new SocketListener() {
            public void onReceive(AbstractSocket s, ProtocolMessage m) {}
            public void onConnect(AbstractSocket s) {}
            public void onThrow(AbstractSocket s, Throwable th) { heard.add(th.getMessage()); }
            public void onClose(AbstractSocket s) { heard.add("closed"); }
            public int onSelect(AbstractSocket s, Selector selector) { return 0; }
        });
        return heard;
    }

    /** Waits for a live activity of the given class. */
    public static <T extends Activity> T waitFor(final Class<T> type) {
        waitUntil(type.getSimpleName(), 20000, () -> current(type) != null);
        return current(type);
    }

    /** The newest live activity of the given class, or null. */
    public static <T extends Activity> T current(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--)
            if (type.isInstance(activities.get(i).get()) && !activities.get(i).get().isFinishing())
                return type.cast(activities.get(i).get());
        return null;
    }

    public static NetworkService service() {
        return services.isEmpty() ? null : (NetworkService) services.get(services.size() - 1);
    }

    /** The dialog on top, when one shows. */
    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for a dialog whose text contains the given words. */
    public static AlertDialog waitForDialog(final String words) {
        waitUntil("a dialog with \"" + words + "\"", 20000, () -> dialog() != null && text(dialog().getWindow().getDecorView()).contains(words));
        return dialog();
    }

    /** Taps a dialog's button; the dialog hands the click on through the main looper. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        follow();
    }

    /** Taps a dialog's button that must carry that word and be enabled. */
    public static void click(AlertDialog dialog, int which, String label) {
        assertEquals(label, dialog.getButton(which).getText().toString());
        assertTrue(dialog.getButton(which).isEnabled());
        click(dialog, which);
    }

    /** The socket requests of that type the stand-in server got, in order. */
    public static List<JsonObject> sent(int type) {
        List<JsonObject> requests = new ArrayList<>();
        for (JsonObject request : StandInApp.server.received())
            if (request.get("type").getAsInt() == type)
                requests.add(request);
        return requests;
    }

    /** The last request of that type, waiting a while for the first one. */
    public static JsonObject last(final int type) {
        waitUntil(type + " at the server", 10000, () -> !sent(type).isEmpty());
        List<JsonObject> requests = sent(type);
        return requests.get(requests.size() - 1);
    }

    /** The page's alert (or confirm, answered Cancel) as the app shows it: what the page gets back. */
    public static String pageDialog(WebView web, boolean confirm, String title) {
        final String[] answer = new String[1];
        JsResult result = new JsResult(r -> answer[0] = "confirmed");
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String message = confirm ? "진행하시겠습니까?" : "저장되었습니다.";
        assertTrue(confirm ? chrome.onJsConfirm(web, web.getUrl(), message, result) : chrome.onJsAlert(web, web.getUrl(), message, result));
        AlertDialog dialog = waitForDialog(message);
        assertTrue(text(dialog.getWindow().getDecorView()).startsWith(title));
        click(dialog, confirm ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE, confirm ? "Cancel" : "확인");
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled() ? "cancelled" : answer[0];
    }

    /** The first view of the given type under a view. */
    public static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Every visible text under a view, one per line. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
