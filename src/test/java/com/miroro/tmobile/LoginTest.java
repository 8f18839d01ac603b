/*
 * Drives start-up and login through IntroActivity against StandInServer and checks the result:
 * screens, dialogs, toasts, saved preferences, and the server's recorded requests and state. The
 * driver is picked by the line number set on the StandInApp. Each test launches through Device,
 * answers any dialog the intro raises, then waits with waitFor or waitUntil for the next screen or
 * for the intro to finish. Failure tests stop the server, before launch or while a dialog waits,
 * or point the app at another host, and then check the latest toast. types() turns the received
 * JSON requests into their type numbers so their order can be checked.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import standin.StandInServer;

/** Start and login through IntroActivity's checks and dialogs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application under test is a StandInApp, which holds the server in a static field that
     * every test here shares.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInApp.server;

    @Test
    public void driverLogsInToMainScreenWithDailyNotice() {
        server.state().splitFrames = true;     // each answer comes in two pieces
        Device.launch();
        // The assertions below rely on MainActivity having been reached, which comes only after
        // the whole login.
        MainActivity main = Device.waitFor(MainActivity.class);

        assertTrue(Device.text(main.getWindow().getDecorView()).contains("잔액 52,000원"));
        assertNotNull(Device.current(PopupNoticeActivity.class));
        assertNotNull(Device.service());
        assertEquals("D0001", app.mDriverCode);
        // types() keeps the order in which the server received requests, so index 1 is the second
        // request; it must be of type 5011.
        assertEquals(5011, types().get(1).intValue());
    }

    @Test
    public void smsShareConsentIsSentBeforeLogin() {
        // This line number makes the app log in as D0002, the record whose agreeShareSMS is
        // checked at the end.
        app.setLineNumber("01023456789");
        Device.launch();
        // Confirming the 알림 dialog must cause a type 5301 request and then lead on to the main
        // screen.
        click(Device.waitForDialog("알림"), DialogInterface.BUTTON_POSITIVE);

        Device.waitFor(MainActivity.class);
        assertTrue(types().contains(5301));
        assertEquals(1, server.state().driverByCode("D0002").agreeShareSMS);
    }

    @Test
    public void firstPinMustFollowTheRulesAndIsStored() {
        app.setLineNumber("01045678901");
        Device.launch();
        AlertDialog dialog = Device.waitForDialog("초기 비밀번호 설정");

        // Each rejected PIN is checked by the toast it raises; 8901 is the last four digits of the
        // line number set above.
        assertEquals("비밀번호는 4자리여야 합니다.", enterPin(dialog, "12"));
        assertEquals("전화번호 뒷자리와 같은 번호는 사용할 수 없습니다.", enterPin(dialog, "8901"));
        assertEquals("아이디와 같은 번호는 사용할 수 없습니다.", enterPin(dialog, "3004"));
        assertEquals("같은 숫자 4개는 사용할 수 없습니다..", enterPin(dialog, "7777"));
        // No toast is checked for the accepted PIN; success shows as reaching MainActivity and the
        // server storing 1357 for D0004.
        enterPin(dialog, "1357");

        Device.waitFor(MainActivity.class);
        assertEquals("1357", server.state().driverByCode("D0004").pin);
        // The phone keeps the PIN in default shared preferences under AppLogin, as the app's
        // encryption of it with newlines removed.
        assertEquals(app.encryption("1357").replace("\n", ""),
                PreferenceManager.getDefaultSharedPreferences(app).getString("AppLogin", ""));
    }

    @Test
    public void storedPinIsCheckedAndThenRemembered() {
        app.setLineNumber("01034567890");
        Device.launch();
        // This driver already has a PIN on the server, so the intro asks for it instead of
        // offering to set one.
        AlertDialog dialog = Device.waitForDialog("로그인 비밀번호 입력");

        assertEquals("저장된 비밀번호와 다릅니다.", enterPin(dialog, "1234"));
        // The wrong 1234 leaves the same dialog usable, so the stored 2580 is typed into it as a
        // second try.
        enterPin(dialog, "2580");
        Device.waitFor(MainActivity.class);

        // the next start skips the dialog: the PIN stored on the phone matches the server's
        Device.current(MainActivity.class).finish();
        Device.launch();
        // A second type 5011 request recorded after the first one shows that the second login
        // happened without any dialog being answered.
        Device.waitUntil("second login", 20000, () -> types().lastIndexOf(5011) > types().indexOf(5011));
        Device.waitUntil("main screen again", 20000, () -> Device.current(IntroActivity.class) == null);
    }

    @Test
    public void refusedLineNumberShowsTheServerMessageAndExits() {
        app.setLineNumber("01099999999");
        IntroActivity intro = Device.launch();
        // The server refuses this line number and its message becomes the dialog's title;
        // confirming it must close the intro without reaching MainActivity.
        click(Device.waitForDialog("등록되지 않은 전화번호입니다."), DialogInterface.BUTTON_POSITIVE);

        Device.waitUntil("intro to close", 5000, intro::isFinishing);
        assertEquals(null, Device.current(MainActivity.class));
    }

    @Test
    public void unreachableServerIsRetriedThreeTimesThenTheAppExits() {
        // Stopping the server before launch makes every connection attempt fail.
        server.stop();
        IntroActivity intro = Device.launch();

        Device.waitUntil("intro to close", 30000, intro::isFinishing);
        assertEquals("서버접속에 문제가 있어 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // The run shows four toasts in total, the last being the exit message checked above.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() {
        // A server version of 300 sends the intro down the update path. It fetches the APK over
        // HTTP and hands it to an installer intent recorded in Device.outside.
        server.state().version = 300;
        Device.launch();

        Device.waitUntil("the installer", 20000, () -> !Device.outside.isEmpty()
                && "application/vnd.android.package-archive".equals(Device.outside.get(0).getType()));
        assertTrue(server.httpRequests().contains("GET /download/TMobile.apk"));
        assertTrue(new File(app.getExternalFilesDir(null), "TMobile/TMobile.apk").exists());    // the app's own folder
        assertEquals(null, Device.current(MainActivity.class));
    }

    @Test
    public void updateThatCannotBeSavedClosesTheApp() throws Exception {
        server.state().version = 300;
        new File(app.getExternalFilesDir(null), "TMobile").createNewFile();    // a file where the folder goes
        // With a plain file at the TMobile path, the download folder can't be created there, so
        // saving the APK fails.
        IntroActivity intro = Device.launch();

        Device.waitUntil("intro to close", 20000, intro::isFinishing);
        assertEquals("업데이트를 받지 못하여 종료합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workingServerClosingBeforeItAnswersIsRetriedThenTheAppExits() throws Exception {
        // A loopback socket on a free port accepts each connection, shuts its output and keeps it
        // in peers. The app therefore reads end-of-stream on a connection that stays open.
        try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            final List<Socket> peers = new java.util.ArrayList<>();
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket peer = closing.accept();
                        peer.shutdownOutput();    // it answers nothing, and stays open
                        peers.add(peer);
                    }
                } catch (IOException e) {
                }
            });
            // A daemon thread, so the accept loop blocked in accept() cannot keep the JVM alive.
            // Closing the ServerSocket at the end of the try block makes accept throw and ends the
            // loop.
            accept.setDaemon(true);
            accept.start();
            server.stop();     // no load balancer: the app falls back to the working server, which closes
            // Points the app's working-server host at the closing socket's port.
            app.mServerHost = "127.0.0.1:" + closing.getLocalPort();
            IntroActivity intro = Device.launch();

            Device.waitUntil("intro to close", 40000, intro::isFinishing);
            assertEquals("서버접속에 문제가 있어 종료됩니다.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void serverGoneWhileThePinDialogWaitsClosesTheApp() {
        app.setLineNumber("01045678901");
        IntroActivity intro = Device.launch();
        AlertDialog dialog = Device.waitForDialog("초기 비밀번호 설정");
        // The server is stopped only once the PIN dialog is showing, so the failure hits the
        // request sent when the PIN is confirmed.
        server.stop();
        enterPin(dialog, "1357");

        Device.waitUntil("intro to close", 20000, intro::isFinishing);
        assertEquals("서버와의 연결이 끊어졌습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverGoneWhileTheConsentDialogWaitsClosesTheApp() {
        app.setLineNumber("01023456789");
        IntroActivity intro = Device.launch();
        AlertDialog dialog = Device.waitForDialog("알림");
        // As with the PIN dialog, the server stops while the consent dialog waits, so the consent
        // request is the one that fails.
        server.stop();
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        Device.waitUntil("intro to close", 20000, intro::isFinishing);
        assertEquals("동의설정실패로 종료합니다.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the type field of each JSON request the server received, in the order received()
     * returns them.
     */
    private List<Integer> types() {
        List<Integer> types = new java.util.ArrayList<>();
        for (JsonObject request : server.received())
            types.add(request.get("type").getAsInt());
        return types;
    }

    /**
     * Types the PIN into the dialog's EditText found by Device.find, presses the positive button
     * and returns the latest toast as text. A press that raises no toast therefore returns the
     * previous message, or the text null if none was shown yet.
     */
    private static String enterPin(AlertDialog dialog, String pin) {
        ((EditText) Device.find(dialog.getWindow().getDecorView(), EditText.class)).setText(pin);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
