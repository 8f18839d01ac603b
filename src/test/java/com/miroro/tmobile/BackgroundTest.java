/*
 * Robolectric tests of what the app does once logged in, each talking to the StandInServer held by
 * StandInApp: the encrypted driver upload and installed-app report, socket close and reconnect,
 * frame reassembly, NetworkService's location report, order list and notification, queued pushes,
 * a server-side close, recording and crash reporting. All but the framing test start with
 * Device.login(); that one wires its own TmobileSocket to a local ServerSocket. Waits go through
 * Device.waitUntil, which runs the main looper at real-time pace, so each wait is bounded by its
 * timeout.
 */
package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.orderlist.AllocationDialogActivity;
import com.miroro.tmobile.orderlist.InstantMessageInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** What runs behind the screens after login: upload, reconnect, NetworkService, crash report. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInApp.server;

    @Test
    public void driverInfoIsUploadedEncryptedThenInstalledAppsAreListed() throws Exception {
        // The second name on the server's app-checking list is installed in the shadow package
        // manager, so the app finds a monitored app.
        String monitored = server.state().appCheckingList.get(1);
        PackageInfo installed = new PackageInfo();
        installed.packageName = monitored;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = monitored;
        shadowOf(app.getPackageManager()).installPackage(installed);
        Device.login();
        assertEquals(List.of(monitored), server.state().driverByCode("D0001").reportedApps);   // reported before MainActivity
        // The package list itself is filled later, so it is polled for up to 20 seconds.
        Device.waitUntil("the package list", 20000, () -> app.mPackageList != null);

        // The regex keeps only the PhoneNumber form value (for "A=1&PhoneNumber=ab%2Bc&B=2" it
        // leaves "ab%2Bc", decoded to "ab+c"), which must AES-decrypt with TMobile.AES_KEY to the
        // line number; without the field, replaceAll returns the whole body.
        String body = server.httpBodies().get(0);
        String phone = URLDecoder.decode(body.replaceAll(".*PhoneNumber=([^&]*).*", "$1"), "UTF-8");
        assertEquals(StandInApp.LINE_NUMBER, AES256Cipher.AES_Decode(phone, TMobile.AES_KEY));
        assertTrue(app.mPackageList.contains("\"packName\":\"com.miroro.tmobile\""));
    }

    @Test
    public void droppedSocketReconnectsAndListenersHear() {
        Device.login();
        // The listener records each thrown message and "closed", in the order the socket reports
        // them.
        final List<String> heard = Device.socketEvents(app.getTmobileSocket());
        server.state().splitFrames = true;     // the answers to the reconnect come in pieces
        server.closeConnections();     // an orderly close is noticed at once, not at the next write

        Device.waitUntil("the close", 3000, () -> heard.contains("closed"));
        Device.waitUntil("reconnected", 20000, () -> heard.contains("reconnected"));
        assertEquals("closed", heard.get(0));
        // The reconnect asks for a working server again, so two assignment requests reach the
        // server in all: login's and the reconnect's.
        assertEquals(2, server.httpRequests().stream().filter(r -> r.startsWith("GET /WorkingServerAssign")).count());
    }

    @Test
    public void frameAndPartOfTheNextArriveWholeAndAManualCloseStaysClosed() throws Exception {
        try (ServerSocket working = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final List<String> heard = Collections.synchronizedList(new ArrayList<>());
            // A fresh socket, not the app's, with one listener that records each message's text
            // and "closed".
            TmobileSocket socket = new TmobileSocket(app);
            socket.registerSocketListener(new SocketListener() {
                public void onReceive(AbstractSocket s, ProtocolMessage m) { heard.add(m.toString()); }
                public void onConnect(AbstractSocket s) {}
                public void onThrow(AbstractSocket s, Throwable th) {}
                public void onClose(AbstractSocket s) { heard.add("closed"); }
                public int onSelect(AbstractSocket s, Selector selector) { return 0; }
            });
            socket.connectWorkingServer(new Socket(working.getInetAddress(), working.getLocalPort()), StandInApp.LINE_NUMBER);
            OutputStream out = working.accept().getOutputStream();
            byte[] first = new ProtocolMessage("{\"type\":5092}").toBytes();
            byte[] second = new ProtocolMessage("{\"type\":5172}").toBytes();
            // firstAndPart holds the whole first frame plus the first 10 bytes of the second; a
            // 30-byte first frame gives 40 bytes.
            byte[] firstAndPart = Arrays.copyOf(first, first.length + 10);
            System.arraycopy(second, 0, firstAndPart, first.length, 10);
            out.write(firstAndPart);
            out.flush();
            // The pause lets the socket read the partial frame on its own before the remaining
            // bytes, from offset 10, arrive.
            Thread.sleep(200);
            out.write(second, 10, second.length - 10);
            Device.waitUntil("both messages", 5000, () -> heard.size() == 2);

            socket.close();
            Thread.sleep(500);
            // The exact list proves each frame came out once, whole and in order, and that a
            // manual close reports "closed" once with nothing after it.
            assertEquals(List.of("{\"type\":5092}", "{\"type\":5172}", "closed"), heard);
        }
    }

    @Test
    public void serviceReportsLocationAndKeepsTheOrderListAndDriverState() {
        Device.login();
        // Waits until both the public order list and the allocation radius have been set, for up
        // to 20 seconds.
        Device.waitUntil("the public order list", 20000, () -> !app.mPublicOrderList.isEmpty() && app.mPublicAllocationRadius != null);

        assertEquals(37.5665, server.state().driverByCode("D0001").latitude, 1e-6);
        assertEquals(1003, app.mPublicOrderList.get(0).getOrderSheetSEQ());
        assertEquals(3, app.mPublicOrderList.size());    // the 33 km order is outside the 10 km radius
        assertEquals("3km", app.mPublicAllocationRadius);
        Notification notification = shadowOf(Device.service()).getLastForegroundNotification();
        assertEquals("로그인", shadowOf(notification).getContentTitle());
    }

    @Test
    public void pushedOfferAndMessageShowOneAfterTheOther() {
        Device.login();
        // The offer is pushed first, and its dialog activity must be up before the message
        // follows.
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);
        server.pushMessage("D0001", "공지", "오늘은 비가 옵니다");
        // The app's 7021 shows the message arrived, yet no message screen opens while the offer
        // shows.
        Device.waitUntil("7021 back", 10000, () -> server.received().stream().anyMatch(r -> r.get("type").getAsInt() == 7021));
        assertEquals(null, Device.current(InstantMessageInfoActivity.class));

        offer.finish();
        InstantMessageInfoActivity message = Device.waitFor(InstantMessageInfoActivity.class);
        assertTrue(Device.text(message.getWindow().getDecorView()).contains("오늘은 비가 옵니다"));
    }

    @Test
    public void closeAppFromTheSocketStopsServiceAndMainScreen() {
        MainActivity main = Device.login();
        // The driver is removed while holding the state's monitor, as CommuteTest's driver()
        // helper also does.
        synchronized (server.state()) {
            server.state().drivers.remove(server.state().driverByCode("D0001"));
        }
        // With D0001 no longer known to the server, dropping the connections must end in the app
        // closing.
        server.dropConnections();

        // Both the main screen finishing and the service stopping itself are required, within 30
        // seconds.
        Device.waitUntil("the app to close", 30000, () -> main.isFinishing() && shadowOf(Device.service()).isStoppedBySelf());
    }

    @Test
    public void recordingRunsInTheServiceAndIsListed() {
        Device.login();
        final List<Long> seconds = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { seconds.add(intent.getLongExtra("Info", -1)); }
        }, new IntentFilter("MIRORO.AUDIO.RECORD.TIME"));

        // RecStatus 0 starts recording in the service and 1 stops it, as the asserts on
        // TMobile.mIsRecording show.
        app.sendBroadcast(new Intent("MIRORO.AUDIO.RECORD").putExtra("RecStatus", 0));
        Device.waitUntil("elapsed time", 5000, () -> !seconds.isEmpty());
        assertTrue(TMobile.mIsRecording);
        app.sendBroadcast(new Intent("MIRORO.AUDIO.RECORD").putExtra("RecStatus", 1));
        Device.waitUntil("recording to stop", 5000, () -> !TMobile.mIsRecording);

        DBHelper db = new DBHelper(app, DBHelper.DB_NAME, null, DBHelper.DB_VERSION);
        assertEquals(1, db.getAudioRecords().size());
        assertEquals(1, db.getAudioRecords().get(0).getSeq());    // the row's own key
        assertTrue(db.getAudioRecords().get(0).getFileName().endsWith(".m4a"));
    }

    @Test
    public void uncaughtExceptionIsReportedToTheServer() {
        Device.login();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);

        // Called directly on the test thread; the report must reach the server before the call
        // returns, as it is read straight after.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // The newest report; with none, the index is -1 and get() throws.
        Map<String, String> report = server.state().crashReports.get(server.state().crashReports.size() - 1);
        assertEquals("java.lang.IllegalStateException: boom", report.get("Message"));
        assertEquals("D0001", report.get("Code"));
        assertNotNull(report.get("StackTrace"));
    }
}
