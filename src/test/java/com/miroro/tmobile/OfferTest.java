/*
 * Runs a logged-in driver through server pushes under Robolectric. The server pushes an order
 * offer or a message, and each test waits for the matching activity. It then checks three things:
 * the screen text, the messages the app sent (read back by number through Device.sent and
 * Device.last), and the server's own state. Tests that change server settings, such as the
 * countdown or the wait time, do so while holding server.state()'s monitor and before login. The
 * SMS shadow is cleared before each test, so checks on the last sent text see only what this test
 * sent.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.miroro.tmobile.orderlist.AllocationDialogActivity;
import com.miroro.tmobile.orderlist.DispatchFragment;
import com.miroro.tmobile.orderlist.InstantMessageActivity;
import com.miroro.tmobile.orderlist.InstantMessageInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Pushes: the order offer (7011) and its answers, the server message (5211), the push service's message and token. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * The Robolectric application cast to StandInApp. The tests read its public fields, such as
     * mDriverCondition and mAutoCallTime, after the app has handled the server's answers.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * A single server held statically by StandInApp. Tests drive it through pushOffer,
     * pushMessage, dropConnections and its state().
     */
    private final StandInServer server = StandInApp.server;

    @Before
    public void phoneCanSendSms() {
        // Clearing here makes getLastSentMultipartTextMessageParams reflect only the texts sent
        // during the current test.
        sms().clearLastSentMultipartTextMessageParams();
    }

    @Test
    public void offerShowsItsOrderAndReportsItsArrival() {
        login();
        // Offer for order 1004. The dialog text is read as label, newline, value pairs, so the
        // label and value order is part of what is checked.
        server.pushOffer("D0001", 1004);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);

        String text = text(offer);
        assertTrue(text.contains("출발지\n여의도 IFC몰\n도착지\n분당 서현역\n경유\n경유: 신촌역\n요금\n45,000원\n"));
        // The distance is matched by pattern (digits, a dot, one digit, then km) rather than by an
        // exact value.
        assertTrue(text.matches("(?s).*거리\\n\\d+\\.\\dkm\\n비고\\n지하 3층 주차장\\n.*"));
        assertFalse(text.contains("고객명"));    // no member name
        // Message 7021 goes out as soon as the offer is shown, carrying the order's seq and the
        // driver's code.
        JsonObject arrival = last(7021);
        assertEquals(1004, arrival.get("seq").getAsInt());
        assertEquals("D0001", arrival.get("driverCode").getAsString());
        // No 5101 answer exists yet, because the driver has not tapped anything.
        assertTrue(sent(5101).isEmpty());
    }

    @Test
    public void acceptTakesTwoTapsThenTheMainScreenShowsTheOrderAndTextsTheCustomer() {
        MainActivity before = login();
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);

        Button accept = offer.findViewById(R.id.btn_allocation_dialog_dispatch);
        // The first tap only changes the button's label to "1" and sends nothing. Only the second
        // tap sends the 5101 answer.
        accept.performClick();
        assertEquals("1", accept.getText().toString());
        assertTrue(sent(5101).isEmpty());
        accept.performClick();

        JsonObject answer = last(5101);
        // A manual accept is method 0 with YN 1. The countdown test below expects the same pair.
        assertEquals(0, answer.get("allocationConfirmMethod").getAsInt());
        assertEquals(1, answer.get("allocationConfirmYN").getAsInt());
        Device.waitUntil("the offer to close", 10000, offer::isFinishing);
        MainActivity main = Device.waitFor(MainActivity.class);
        // Accepting brings up a new MainActivity instance. assertNotSame fails if the old screen
        // were simply reused.
        assertNotSame(before, main);
        // Page 2 of the pager is swapped for a DispatchFragment that shows the accepted order's
        // start. The wait polls for up to 20 seconds until the page class, its view and its text
        // are all in place.
        Device.waitUntil("the dispatch page", 20000, () -> main.mViewPagerAdapter.getItem(2) instanceof DispatchFragment
                && main.mViewPagerAdapter.getItem(2).getView() != null
                && Device.text(main.mViewPagerAdapter.getItem(2).getView()).contains("서울역 1번 출구"));
        // After acceptance the app holds driver condition "2000" and an auto-call time of 10000,
        // and the server records D0001 on order 1001.
        assertEquals("2000", app.mDriverCondition);
        assertEquals(10000, app.mAutoCallTime);
        assertEquals("D0001", server.state().order(1001).assignedDriverCode);
        // The shadow stores the SMS as a list of parts, so the parts are joined before the whole
        // text is compared.
        ShadowSmsManager.TextMultipartParams sms = sms().getLastSentMultipartTextMessageParams();
        assertEquals("01098765432", sms.getDestinationAddress());
        assertEquals("출발지 서울역 1번 출구, 예상 요금 35,000원", String.join("", sms.getParts()));

        // the new main screen still hears the server once the old one is gone
        synchronized (server.state()) {
            // Changed under the state's lock. The main screen must then show 77000 with a
            // thousands separator, which proves the replacement activity receives the server's
            // updates.
            server.state().driverByCode("D0001").balance = 77000;
        }
        Device.waitUntil("the new balance", 15000, () -> text(main).contains("잔액 77,000원"));
    }

    @Test
    public void rejectTakesTwoTapsAndTheOrderStaysFree() {
        MainActivity main = login();
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);

        Button reject = offer.findViewById(R.id.btn_allocation_dialog_reject);
        // Reject follows the same two-tap rule as accept: the first tap only sets the label to
        // "1".
        reject.performClick();
        assertEquals("1", reject.getText().toString());
        assertTrue(sent(5101).isEmpty());
        reject.performClick();

        JsonObject answer = last(5101);
        assertEquals(0, answer.get("allocationConfirmMethod").getAsInt());
        // A manual reject is method 0 with YN 0.
        assertEquals(0, answer.get("allocationConfirmYN").getAsInt());
        Device.waitUntil("the offer to close", 10000, offer::isFinishing);
        // Unlike acceptance, rejecting leaves the very same MainActivity instance current.
        assertSame(main, Device.current(MainActivity.class));
        assertEquals("", server.state().order(1001).assignedDriverCode);
        // An empty assignedDriverCode means the order is still free. Exactly one 5101 went out for
        // the two taps.
        assertEquals(1, sent(5101).size());
    }

    @Test
    public void countdownAcceptsTheOfferByItself() {
        synchronized (server.state()) {
            // With offerCountDown set to 2, the dialog shows its countdown view. When the
            // countdown runs out, the dialog answers by itself with method 0 and YN 1, the same
            // fields as a manual accept.
            server.state().offerCountDown = 2;
        }
        login();
        server.pushOffer("D0001", 1003);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.txt_allocation_dialog_count_down).getVisibility());

        JsonObject answer = last(5101);
        assertEquals(0, answer.get("allocationConfirmMethod").getAsInt());
        assertEquals(1, answer.get("allocationConfirmYN").getAsInt());
        Device.waitUntil("the order to be this driver's", 10000, () -> "D0001".equals(server.state().order(1003).assignedDriverCode));
        // The dispatch page is looked up on whichever MainActivity is current, because acceptance
        // replaces the main screen.
        Device.waitUntil("the dispatch page", 20000, () -> Device.current(MainActivity.class).mViewPagerAdapter.getItem(2) instanceof DispatchFragment);
    }

    @Test
    public void unansweredOfferIsRejectedWhenTheWaitRunsOut() {
        synchronized (server.state()) {
            // A 1000 ms wait makes an unanswered offer give up. It answers with method 1 and YN 0,
            // disables the accept button and closes, and order 1001 stays free.
            server.state().offerWaitMilliseconds = 1000;
        }
        login();
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);

        JsonObject answer = last(5101);
        assertEquals(1, answer.get("allocationConfirmMethod").getAsInt());
        assertEquals(0, answer.get("allocationConfirmYN").getAsInt());
        assertFalse(offer.findViewById(R.id.btn_allocation_dialog_dispatch).isEnabled());
        Device.waitUntil("the offer to close", 10000, offer::isFinishing);
        assertEquals("", server.state().order(1001).assignedDriverCode);
    }

    @Test
    public void reconnectWhileTheOfferWaitsSendsNoAnswerAndTheLaterAcceptGoesOut() {
        login();
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);
        // Socket event names are recorded before the drop, so the test can wait for "reconnected"
        // to appear among them.
        final List<String> heard = Device.socketEvents(app.getTmobileSocket());
        // Closes the server's connections while the offer dialog is still open.
        server.dropConnections();
        Device.waitUntil("reconnected", 20000, () -> heard.contains("reconnected"));
        Device.pause(500);    // the offer hears it
        // A reconnect must not count as an answer. The two taps that follow still send YN 1, and
        // the server then assigns the order.
        assertTrue(sent(5101).isEmpty());

        Button accept = offer.findViewById(R.id.btn_allocation_dialog_dispatch);
        accept.performClick();
        accept.performClick();
        assertEquals(1, last(5101).get("allocationConfirmYN").getAsInt());
        Device.waitUntil("the order to be this driver's", 10000, () -> "D0001".equals(server.state().order(1001).assignedDriverCode));
    }

    @Test
    public void offerClosedWhileRingingFallsSilent() {
        login();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is captured, so players.get(0) is the first
        // player created after the offer push.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        server.pushOffer("D0001", 1001);
        AllocationDialogActivity offer = Device.waitFor(AllocationDialogActivity.class);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // The vibrator is running while the offer is showing.
        assertTrue(vibrator.isVibrating());

        offer.finish();
        // Device.follow runs the work queued by finish(). Only after that can vibration have
        // stopped and the player have reached END, the state after release.
        Device.follow();
        assertFalse(vibrator.isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void serverMessageCanBeConfirmedOnlyAfterItsCloseTime() {
        login();
        server.pushMessage("D0001", "공지", "오늘은 비가 옵니다");
        InstantMessageInfoActivity message = Device.waitFor(InstantMessageInfoActivity.class);

        // The message shows a note that confirming becomes possible after 3 seconds. The button
        // starts disabled, and the wait allows 6 seconds for it to enable.
        assertTrue(text(message).contains("공지\n오늘은 비가 옵니다\n(3 초 후 확인 가능)\n"));
        Button confirm = message.findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());
        Device.waitUntil("confirm to be enabled", 6000, confirm::isEnabled);
        assertEquals("확  인", confirm.getText().toString());

        // Confirming sends 5212 with the message's idx 1 and sendType 0, and the screen then
        // closes.
        confirm.performClick();
        JsonObject answer = last(5212);
        assertEquals(1, answer.get("idx").getAsInt());
        assertEquals(0, answer.get("sendType").getAsInt());
        Device.waitUntil("the message to close", 5000, message::isFinishing);
    }

    @Test
    public void pushServiceTokenGoesOutAtLoginAndItsMessageShows() {
        // The push service is created and handed a token before login, so the login sends that
        // token in the fcmToken field of 5011.
        TMobileMessagingService push = Robolectric.buildService(TMobileMessagingService.class).create().get();
        push.onNewToken("fcm-token-0001");
        login();
        assertEquals("fcm-token-0001", last(5011).get("fcmToken").getAsString());

        // A data-only RemoteMessage with a title and a body opens InstantMessageActivity.
        push.onMessageReceived(new RemoteMessage.Builder("driver@fcm.googleapis.com")
                .addData("title", "긴급 공지").addData("body", "강남역 일대 교통 통제 중입니다.").build());
        InstantMessageActivity message = Device.waitFor(InstantMessageActivity.class);
        assertTrue(text(message).contains("긴급 공지\n강남역 일대 교통 통제 중입니다.\n"));

        message.findViewById(R.id.btn_confirm).performClick();
        Device.waitUntil("the message to close", 5000, message::isFinishing);
        // Confirming must leave the saved title and body as empty strings. If the keys were
        // removed instead, getString would return the null default and these assertions would
        // fail.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("instant_title", null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("instant_body", null));
    }

    // a clocked-in driver waiting for calls
    private MainActivity login() {
        synchronized (server.state()) {
            // Condition "1001" is written into the server's state under its lock before
            // Device.login, so it is already in place when the app logs in.
            server.state().driverByCode("D0001").driverCondition = "1001";
        }
        return Device.login();
    }

    /**
     * All visible text of the activity's window, flattened by Device.text. The assertions above
     * show that labels and values come out separated by newlines.
     */
    private static String text(Activity activity) {
        return Device.text(activity.getWindow().getDecorView());
    }

    private static ShadowSmsManager sms() {
        // Shadow of the default SmsManager. It records the texts the app sends instead of
        // delivering them.
        return shadowOf(SmsManager.getDefault());
    }
}
