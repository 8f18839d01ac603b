/*
 * Robolectric tests for the two order screens: one for an order assigned to the driver and one for
 * an order on the road. Each test logs in a driver picked by line number and waits through open
 * until the page has drawn its order. It then taps buttons and answers dialogs. It checks the
 * requests the app sent, read by message type through Device.sent, along with the server's order
 * and driver records, toasts, SMS, media players and the intents Device.outside recorded. Tests
 * that need a different starting order edit the server's records first, inside a synchronized
 * block on server.state().
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.miroro.tmobile.orderlist.DispatchFragment;
import com.miroro.tmobile.orderlist.EndPoiSettingActivity;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RunFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.State;
import standin.StandInServer;

/** The assigned order (DispatchFragment) and the order on the road (RunFragment). */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /**
     * The dispatch tests log in with this number; the comment names the driver and order the
     * server has on file for it.
     */
    private static final String DISPATCH_LINE = "01089012345";  // D0008, order 1005 assigned
    private static final String RUN_LINE = "01090123456";       // D0009, order 1006 on the road

    /**
     * The app under test, cast to StandInApp so the tests can set the line number and read fields
     * such as mAllocationInfo and mDriverCondition.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * The static server the app talks to; its state holds the orders and drivers the assertions
     * read.
     */
    private final StandInServer server = StandInApp.server;
    /**
     * Set by open and read by page, view and shown, so every test calls open before touching the
     * page.
     */
    private MainActivity main;

    @Test
    public void dispatchPageShowsTheAssignedOrder() {
        // The returned fragment is not needed; the checks below read the page through shown and
        // view.
        open(DISPATCH_LINE, DispatchFragment.class);
        String shown = shown();
        // Plain substring checks over all the text on the page, so the order of the fields and
        // their labels is not checked.
        for (String text : new String[] {"잠실역 8번 출구", "수원시청", "40,000원", "오토", "단체", "박*준", "1588-1234",
                "021-234-5678", "롯데월드몰 정문 앞", "단체콜 2대: 함께 출발하세요.", "T1(2)", "010-2345-6789"})
            assertTrue(text + " in\n" + shown, shown.contains(text));
        // The first request of type 5111 named order 1005, the order this driver's page loaded.
        assertEquals(1005, sent(5111).get(0).get("orderSheetSEQ").getAsInt());
        // A cancel-request label exists on the page but stays hidden for this order.
        assertEquals(View.GONE, view(R.id.txt_state_cancel_request).getVisibility());
    }

    @Test
    public void driveStartsTheRunAndPlaysTheSafetyMessage() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registers the URI the app builds for the raw safe_ment resource, with a 60000 ms
        // duration and no preparation delay, so a shadow player created for it can be prepared and
        // started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.safe_ment),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects the shadow of every player created during the test, so the assertions can count
        // them and read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Locks the server state while the order is edited, as the other edits in these tests do.
        synchronized (server.state()) {
            // Makes the order ask for customer information, which is why the completion dialog at
            // the end of the test has a gender spinner.
            order(1005).customerInfoCollect = 1;
        }
        open(DISPATCH_LINE, DispatchFragment.class);

        // The dispatch page is replaced by a RunFragment in the same pager slot, so the wait below
        // polls page() until it changes type and has a view.
        tap(R.id.btn_dispatch_run);
        Device.waitUntil("the run page", 10000, () -> page() instanceof RunFragment && page().getView() != null);
        // The run request carries the order and the customer's number for auto-dial.
        JsonObject run = sent(5131).get(0);
        assertEquals(1005, run.get("orderSheetSEQ").getAsInt());
        assertEquals("01055556666", run.get("autoDialNumber").getAsString());
        assertEquals("운행을 시작합니다. 안전운행 하세요.", ShadowToast.getTextOfLatestToast());
        // After the run starts, the app's driver condition reads 3000; the run cancel test later
        // expects 1001 instead.
        assertEquals("3000", app.mDriverCondition);
        // Exactly one player was created, for the safety message, and it was left in STARTED.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The run page draws its order a little later than the fragment appears, so the test waits
        // for the destination text.
        Device.waitUntil("the order on the run page", 5000, () -> shown().contains("수원시청"));
        // the run page drawn from the cached order still asks for the customer's gender and age
        tap(R.id.btn_run_complete);
        // Opens the completion dialog and checks only that it has the gender spinner, so no run is
        // completed.
        assertTrue(Device.waitForDialog("운행을 완료하시겠습니까?").findViewById(R.id.spinner_gender) != null);
    }

    @Test
    public void cancelAsksForAReasonThenCancelsStopsRecordingAndTextsTheCustomer() {
        open(DISPATCH_LINE, DispatchFragment.class);
        // no cancel list for an order the server no longer gives the driver: call the desk instead
        synchronized (server.state()) {
            order(1005).assignedDriverCode = "";
        }
        tap(R.id.btn_dispatch_cancel);
        click(Device.waitForDialog("취소요청을 위해 전화를 거시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("배차 정보를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // The desk number is dialed with its hyphens removed.
        assertCall("tel:15881234");
        synchronized (server.state()) {
            // Puts the assignment back so the second cancel reaches the reason list.
            order(1005).assignedDriverCode = "D0008";
        }
        // Recording starts before the cancel, so the test can check that cancelling stops it.
        tap(R.id.ivAudioRecord);
        Device.waitUntil("recording", 5000, () -> TMobile.mIsRecording);

        tap(R.id.btn_dispatch_cancel);
        AlertDialog reasons = Device.waitForDialog("취소 사유를 선택해 주세요.");
        // The reason dialog shows the assignment time beside the current time.
        assertTrue(Device.text(reasons.getWindow().getDecorView()).contains("배차:21:30, 현재:"));
        // Both buttons stay disabled until a reason is picked.
        assertFalse(reasons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(reasons.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        // Row 3 brings up a penalty label. The test then switches to row 0, which enables the
        // positive button.
        pick(reasons, 3);
        Device.waitUntil("the penalty label", 5000, () -> Device.text(reasons.getWindow().getDecorView()).contains("페널티"));
        pick(reasons, 0);
        assertTrue(reasons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(reasons, DialogInterface.BUTTON_POSITIVE);

        // After the cancel, the order-list slot holds an OrderListFragment and recording has
        // stopped.
        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment && !TMobile.mIsRecording);
        JsonObject cancel = sent(5161).get(0);
        // Row 0 is sent as cancel code A, with an empty rating code because no report was made. In
        // the other cancel tests, row 1 gives B and row 2 gives C.
        assertEquals("A", cancel.get("cancelCode").getAsString());
        assertEquals("", cancel.get("customerRatingCode").getAsString());
        assertEquals("배차가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        // The server unassigned the order, and the app dropped its cached allocation.
        assertEquals("", order(1005).assignedDriverCode);
        assertEquals(null, app.mAllocationInfo);
        // The customer was texted the cancellation, naming the pickup place. The parts are joined
        // because the app sent a multipart message.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("01055556666", sms.getDestinationAddress());
        assertEquals("[미로로대리운전] 요청하신 대리운전(잠실역 8번 출구)이 취소되었습니다.", String.join("", sms.getParts()));
    }

    @Test
    public void badCustomerRatingGoesWithTheCancel() {
        open(DISPATCH_LINE, DispatchFragment.class);
        tap(R.id.btn_dispatch_cancel);
        AlertDialog reasons = Device.waitForDialog("취소 사유를 선택해 주세요.");
        // The neutral button cancels with a report, so the rating dialog opens before anything is
        // sent.
        pick(reasons, 1);
        click(reasons, DialogInterface.BUTTON_NEUTRAL);

        // Rating spinner position 2 shows up on the server as code 03, and the comment is stored
        // as typed.
        AlertDialog rating = Device.waitForDialog("신고하기");
        ((Spinner) rating.findViewById(R.id.spinner_rating)).setSelection(2);
        ((EditText) rating.findViewById(R.id.editText_comment)).setText("요금을 내지 않겠다고 함");
        click(rating, DialogInterface.BUTTON_POSITIVE);

        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment);
        JsonObject cancel = sent(5161).get(0);
        assertEquals("B", cancel.get("cancelCode").getAsString());
        // The server stored the rating and comment sent with the cancel on the order itself.
        assertEquals("03", order(1005).customerRatingCode);
        assertEquals("요금을 내지 않겠다고 함", order(1005).customerRatingComment);
    }

    @Test
    public void fareChangeSendsTheThousandsAndTheOption() {
        open(DISPATCH_LINE, DispatchFragment.class);
        // an empty fare is not sent
        changeFare(R.id.btn_dispatch_run_charge_rate, "40", "", DialogInterface.BUTTON_POSITIVE);
        waitForToast("요금을 입력해주세요.");
        // the server refuses a zero fare
        changeFare(R.id.btn_dispatch_run_charge_rate, "40", "0", DialogInterface.BUTTON_POSITIVE);
        waitForToast("요금을 확인해 주세요.");

        // An input of 45 becomes 45,000원 in the toast and charge 45000 in the request. The
        // positive button sends change option 0, while the run test's neutral button sends 1.
        changeFare(R.id.btn_dispatch_run_charge_rate, "40", "45", DialogInterface.BUTTON_POSITIVE);
        waitForToast("요금이 45,000원으로 변경되었습니다. (기사<->고객)");
        JsonObject change = sent(5531).get(1);
        assertEquals(45000, change.get("charge").getAsInt());
        assertEquals(0, change.get("changeOption").getAsInt());
        // The server applied the new charge to the order.
        assertEquals(45000, order(1005).charge);
    }

    @Test
    public void mapOpensTheRouteToThePickupOrTheTMapDownload() {
        open(DISPATCH_LINE, DispatchFragment.class);
        // The map button waits on the app's map authentication, so the test waits for it before
        // tapping.
        Device.waitUntil("T map authentication", 5000, () -> app.mIsTMapAuthentication);
        tap(R.id.btn_dispatch_map);
        // With the navigation app not installed, the map button opens its market page.
        assertEquals("market://details?id=com.skt.tmap.ku", lastOutside().getDataString());

        // Once the package is installed, the same button sends a route intent straight to that
        // package.
        installTMap();
        tap(R.id.btn_dispatch_map);
        Intent route = lastOutside();
        assertEquals("com.skt.tmap.ku", route.getPackage());
        Uri uri = route.getData();
        assertEquals("route", uri.getAuthority());
        // The rSt pair is the start position the app fills in, and the rGo values are the pickup's
        // name and coordinates.
        assertEquals("126.978", uri.getQueryParameter("rStX"));
        assertEquals("37.5665", uri.getQueryParameter("rStY"));
        assertEquals("잠실역 8번 출구", uri.getQueryParameter("rGoName"));
        assertEquals("127.1001", uri.getQueryParameter("rGoX"));
        assertEquals("37.5133", uri.getQueryParameter("rGoY"));
        assertEquals("고객님에게 출발지/경유지/도착지를 꼭 다시 확인해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsDialTheCustomerAtOnceAndTheCenterRouteAndGroupAfterAsking() {
        open(DISPATCH_LINE, DispatchFragment.class);
        // The customer is dialed without a confirmation dialog.
        tap(R.id.btn_dispatch_dial_customer);
        assertCall("tel:01055556666");
        // The center and route numbers are each dialed only after their confirmation dialog's
        // positive button.
        tap(R.id.btn_dispatch_dial_center);
        click(Device.waitForDialog("접수센터로 전화를 거시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertCall("tel:15881234");
        tap(R.id.btn_dispatch_dial_route);
        click(Device.waitForDialog("목변/경유 처리 전화를 거시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertCall("tel:0212345678");

        // the group's other driver has a dial button, the driver's own row has none
        LinearLayout drivers = (LinearLayout) view(R.id.layout_dispatch_groupcall_drivers);
        // Row 0 is the logged-in driver's own row, with its dial button hidden. Row 1 is the other
        // driver in the group call.
        assertEquals(View.GONE, drivers.getChildAt(0).findViewById(R.id.btn_groupcall_dial_driver).getVisibility());
        drivers.getChildAt(1).findViewById(R.id.btn_groupcall_dial_driver).performClick();
        Device.follow();
        assertCall("tel:01023456789");
    }

    @Test
    public void recordingStartsShowsItsElapsedTimeAndStops() {
        open(DISPATCH_LINE, DispatchFragment.class);
        // Tapping the record icon shows the recording status row at once. The elapsed time is then
        // updated in hh:mm:ss.
        tap(R.id.ivAudioRecord);
        assertEquals(View.VISIBLE, view(R.id.llRecordingStatus).getVisibility());
        Device.waitUntil("a second of recording", 5000, () -> TMobile.mIsRecording
                && "녹음 중... (00:00:01)".equals(((TextView) view(R.id.txtRecordTime)).getText().toString()));

        // A second tap on the same icon stops recording and hides the status row.
        tap(R.id.ivAudioRecord);
        Device.waitUntil("recording to stop", 5000, () -> !TMobile.mIsRecording);
        assertEquals(View.GONE, view(R.id.llRecordingStatus).getVisibility());
    }

    @Test
    public void completionWithATimeChargeShowsTheReceiptFirstAndEndsTheRecording() {
        // The run driver's order has a time charge, so completion first shows a receipt dialog.
        open(RUN_LINE, RunFragment.class);
        tap(R.id.ivAudioRecord);
        // Only the first digits of the elapsed time are checked, since the count may already be
        // past zero seconds.
        Device.waitUntil("recording", 5000, () -> TMobile.mIsRecording
                && ((TextView) view(R.id.txtRecordTime)).getText().toString().startsWith("녹음 중... (00:00:0"));

        tap(R.id.btn_run_complete);
        AlertDialog receipt = Device.waitForDialog("[시간요금 영수증]");
        assertTrue(Device.text(receipt.getWindow().getDecorView()).contains("운행을 완료하시겠습니까?"));
        // Opening the receipt sends a request of type 5521 with time charge type 2.
        assertEquals(2, sent(5521).get(0).get("timeChargeType").getAsInt());
        click(receipt, DialogInterface.BUTTON_NEGATIVE);
        // Declining the receipt sends a second 5521 request with type 1, which waitForSent reads
        // as the second of its type.
        assertEquals(1, waitForSent(5521, 2).get("timeChargeType").getAsInt());

        tap(R.id.btn_run_complete);
        // Accepting the receipt completes the run and returns to the order list with recording
        // stopped.
        click(Device.waitForDialog("[시간요금 영수증]"), DialogInterface.BUTTON_POSITIVE);
        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment && !TMobile.mIsRecording);
        // Exactly one completion request of type 5141 was sent.
        assertEquals(1, sent(5141).size());
        assertEquals("운행이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(order(1006).done);
        // The server marked the order done and left the driver's balance at 70000.
        assertEquals(70000, server.state().driverByCode("D0009").balance);
    }

    @Test
    public void completionAsksForTheCustomersGenderAndAge() {
        synchronized (server.state()) {
            // With time charge type 0, completion skips the receipt and asks plainly for
            // confirmation.
            order(1006).timeChargeType = 0;
        }
        open(RUN_LINE, RunFragment.class);
        tap(R.id.btn_run_complete);
        // Confirming without choosing gender and age is refused with a toast, and no completion is
        // sent.
        click(Device.waitForDialog("운행을 완료하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("고객 정보를 입력해주세요.", ShadowToast.getTextOfLatestToast());

        tap(R.id.btn_run_complete);
        AlertDialog info = Device.waitForDialog("운행을 완료하시겠습니까?");
        ((Spinner) info.findViewById(R.id.spinner_gender)).setSelection(2);
        ((Spinner) info.findViewById(R.id.spinner_age)).setSelection(3);
        click(info, DialogInterface.BUTTON_POSITIVE);
        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment);
        assertEquals(1, sent(5141).size());
        assertEquals(2, order(1006).genderInfo);
        // The app's receiver for the end-POI change broadcast is unregistered once the run page's
        // view is gone.
        assertEquals(3, order(1006).ageInfo);
        // the run page's view is gone with no recording: its end-POI receiver goes with it
        Device.waitUntil("the end-POI receiver to go", 5000,
                () -> !shadowOf(app).hasReceiverForIntent(new Intent("com.miroro.tmobile.change_request_vehicle_end_poi")));
    }

    @Test
    public void badCustomerIsReportedWithTheCompletion() {
        open(RUN_LINE, RunFragment.class);
        tap(R.id.btn_run_complete);
        click(Device.waitForDialog("[시간요금 영수증]"), DialogInterface.BUTTON_NEUTRAL);
        // dropping the report drops the completion too
        click(Device.waitForDialog("신고하기"), DialogInterface.BUTTON_NEGATIVE);
        // Dropping the report sends the second 5521 request with type 1, as declining the receipt
        // does.
        assertEquals(1, waitForSent(5521, 2).get("timeChargeType").getAsInt());

        tap(R.id.btn_run_complete);
        click(Device.waitForDialog("[시간요금 영수증]"), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog rating = Device.waitForDialog("신고하기");
        ((EditText) rating.findViewById(R.id.editText_comment)).setText("폭언");
        click(rating, DialogInterface.BUTTON_POSITIVE);
        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment);
        assertEquals("01", order(1006).customerRatingCode);
        assertEquals("폭언", order(1006).customerRatingComment);
    }

    @Test
    public void runCancelSendsThePickedReason() {
        open(RUN_LINE, RunFragment.class);
        tap(R.id.btn_run_cancel);
        AlertDialog reasons = Device.waitForDialog("취소 사유를 선택해 주세요.");
        // Positive stays disabled until a row is picked.
        assertFalse(reasons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pick(reasons, 2);
        click(reasons, DialogInterface.BUTTON_POSITIVE);

        Device.waitUntil("the order list", 10000, () -> page() instanceof OrderListFragment);
        // Row 2 is sent as cancel code C.
        assertEquals("C", sent(5161).get(0).get("cancelCode").getAsString());
        assertEquals("배차가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        // After a run cancel the app's driver condition is 1001, not the 3000 set when the run
        // started.
        assertEquals("1001", app.mDriverCondition);
    }

    @Test
    public void runFareChangeThroughTheControlRoom() {
        open(RUN_LINE, RunFragment.class);
        // On the run page the fare dialog starts at 50 (thousands), and an empty input is refused
        // there too.
        changeFare(R.id.btn_run_charge_rate, "50", "", DialogInterface.BUTTON_NEUTRAL);
        waitForToast("요금을 입력해주세요.");
        // The neutral button sends the change through the control room, with change option 1.
        changeFare(R.id.btn_run_charge_rate, "50", "55", DialogInterface.BUTTON_NEUTRAL);
        waitForToast("요금이 55,000원으로 변경되었습니다. (상황실<->고객)");
        // Index 0 here, because the empty input sent nothing.
        JsonObject change = sent(5531).get(0);
        assertEquals(55000, change.get("charge").getAsInt());
        assertEquals(1, change.get("changeOption").getAsInt());
    }

    @Test
    public void runMapRoutesThroughTheViaPoints() {
        open(RUN_LINE, RunFragment.class);
        Device.waitUntil("T map authentication", 5000, () -> app.mIsTMapAuthentication);
        installTMap();
        tap(R.id.btn_run_map);

        Uri uri = lastOutside().getData();
        // The decoded route lists the start, the via point (numbered rV1 and its name prefixed
        // with [경유1]) and the destination, in that order, with each point's name, X and Y.
        assertEquals("tmap://route?rStName=강남역 2번 출구&rStX=127.0276&rStY=37.4981"
                + "&rV1Name=[경유1]판교역&rV1X=127.1112&rV1Y=37.3947&rGoName=분당 정자동&rGoX=127.108&rGoY=37.367",
                Uri.decode(uri.toString()));
    }

    @Test
    public void runCallsDialOnlyNumbersLongEnough() {
        open(RUN_LINE, RunFragment.class);
        tap(R.id.btn_run_dial_customer);
        // The customer's number is long enough, so it is dialed at once.
        assertCall("tel:01044443333");
        // The number of intents sent outside is counted here, so the two taps below can be shown
        // to send none.
        int outside = Device.outside.size();
        // the order has no center or route number
        tap(R.id.btn_run_dial_center);
        click(Device.waitForDialog("접수센터로 전화를 거시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        tap(R.id.btn_run_dial_route);
        click(Device.waitForDialog("목변/경유 처리 전화를 거시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(outside, Device.outside.size());
    }

    @Test
    public void endPoiPageResultReloadsTheOrder() {
        open(RUN_LINE, RunFragment.class);
        String shown = shown();
        for (String text : new String[] {"강남역 2번 출구", "판교역", "분당 정자동", "50,000원", "시간요금 적용", "앱 홍보"})
            assertTrue(text + " in\n" + shown, shown.contains(text));
        // The end-POI request button is visible before the destination is changed.
        assertEquals(View.VISIBLE, view(R.id.btn_run_request_vehicle_end_poi).getVisibility());
        // The server's order gets a new destination before the end-POI page is opened. The reload
        // after the page closes then shows the new name.
        synchronized (server.state()) {
            order(1006).endPOIName = "분당 정자역 3번 출구";
            order(1006).endPOICode = "P2006";
        }

        tap(R.id.btn_run_request_vehicle_end_poi);
        // The button opens a web page activity whose URL carries the work date, order sequence and
        // driver code.
        EndPoiSettingActivity endPoi = Device.waitFor(EndPoiSettingActivity.class);
        WebView web = (WebView) endPoi.findViewById(R.id.web_view_end_poi_setting);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("EndPoiSetting?WorkDate=20250601&Seq=1006&DriverCode=D0009"));
        final boolean[] released = {false};
        // The page's JavaScript alert is handed to the app's chrome client, which returns true and
        // shows the app's own dialog for it.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), "도착지가 저장되었습니다.",
                new JsResult(result -> released[0] = true)));
        AlertDialog alert = Device.waitForDialog("도착지가 저장되었습니다.");
        assertTrue(Device.text(alert.getWindow().getDecorView()).contains("도착지 설정"));
        // Pressing positive releases the JS result and finishes the activity with RESULT_OK and
        // request_vehicle_end_poi set to 1.
        click(alert, DialogInterface.BUTTON_POSITIVE);

        assertTrue(released[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(endPoi).getResultCode());
        assertEquals("1", shadowOf(endPoi).getResultIntent().getStringExtra("request_vehicle_end_poi"));
        // The run page then reloads the order: a second 5111 request and the new destination on
        // screen.
        Device.waitUntil("the order again", 10000, () -> sent(5111).size() == 2 && shown().contains("분당 정자역 3번 출구"));
        // After the destination is set, the request button is made INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.btn_run_request_vehicle_end_poi).getVisibility());
    }

    @Test
    public void requestVehicleAsksTheServerForSupport() {
        open(RUN_LINE, RunFragment.class);
        tap(R.id.btn_run_request_vehicle);
        waitForToast("차량 지원을 요청하였습니다.");
        // The support request is type 5471 with request type 1, and the server records it on
        // driver D0009.
        assertEquals(1, sent(5471).get(0).get("requestType").getAsInt());
        assertEquals(1, server.state().driverByCode("D0009").requestVehicle);
    }

    @Test
    public void appPromotionTextsTheCustomerWhenTheOrderAllowsIt() {
        open(RUN_LINE, RunFragment.class);
        // Clears the last sent SMS so the assertNull below checks only the tap that follows.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        synchronized (server.state()) {
            // With promotion turned off on the order, the tap is refused with a toast and nothing
            // is texted.
            order(1006).appPromotionYN = false;
        }
        tap(R.id.btn_app_promotion);
        waitForToast("앱 홍보를 할 수 있는 오더가 없습니다.");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        synchronized (server.state()) {
            // With promotion turned back on, the same tap texts the customer.
            order(1006).appPromotionYN = true;
        }
        tap(R.id.btn_app_promotion);
        waitForToast("앱 홍보 문자를 보냈습니다.");
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("01044443333", sms.getDestinationAddress());
        assertEquals("[미로로대리운전] 앱으로 부르시면 더 빠르게 배차됩니다. 신유나 기사 드림", String.join("", sms.getParts()));
    }

    @Test
    public void cardPaymentShowsTheServicesUnpaidAnswer() {
        open(RUN_LINE, RunFragment.class);
        // The card payment row is shown for this order.
        assertEquals(View.VISIBLE, view(R.id.layout_run_card_payment).getVisibility());
        // The app shows the service's answer in a dialog; for this order the 50,000원 fare is
        // reported as not paid.
        tap(R.id.btn_run_card_payment);
        AlertDialog answer = Device.waitForDialog("50,000원이 결제되지 않았습니다.");
        assertTrue(Device.text(answer.getWindow().getDecorView()).contains("현장결제"));
    }

    // logs in the driver of the line number and waits for the page with the order drawn; the run and
    // completion buttons drop taps in the clock's first second, where the test's clock starts
    private <T extends Fragment> T open(String lineNumber, Class<T> type) {
        // The line number decides which driver and order the server hands out after login.
        app.setLineNumber(lineNumber);
        main = Device.login();
        // The wait also needs the app's cached allocation to be set, not only the fragment's view.
        Device.waitUntil(type.getSimpleName() + " with its order", 20000, () -> type.isInstance(page())
                && page().getView() != null && app.mAllocationInfo != null && SystemClock.uptimeMillis() > 2000);
        // The cast cannot fail, since the wait above finished only when page() was an instance of
        // type.
        return type.cast(page());
    }

    /**
     * The dispatch, run and order-list fragments all take the pager's order-list slot, so this
     * returns whichever is there now.
     */
    private Fragment page() {
        return main.mViewPagerAdapter.getItem(main.mViewPagerAdapter.getOrderListPosition());
    }

    /**
     * This needs the page's view to exist, which open and the waits above make sure of.
     */
    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /**
     * All the text under the page's view, as Device.text joins it; the tests check it with
     * contains.
     */
    private String shown() {
        return Device.text(page().getView());
    }

    private void tap(int id) {
        // The click is followed by Device.follow, as the tests do after every click before
        // checking what it caused.
        view(id).performClick();
        Device.follow();
    }

    // a tap on a row of the cancel reasons
    private static void pick(AlertDialog dialog, int position) {
        // The child view at the position, the position and the position as the row id go to the
        // list's item click, as a touch on that row would.
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The dialog must first show shownThousands, the current fare in thousands. The new value is
     * typed, the button option is pressed, and then the confirmation titled with the new value
     * followed by ",000원" is accepted.
     */
    private void changeFare(int button, String shownThousands, String thousands, int option) {
        tap(button);
        AlertDialog fare = Device.waitForDialog("요금변경요청");
        EditText input = (EditText) fare.findViewById(R.id.edit_customdialog_input);
        assertEquals(shownThousands, input.getText().toString());
        input.setText(thousands);
        click(fare, option);
        click(Device.waitForDialog("정말 요금을 " + thousands + ",000원으로"), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Registers the navigation app's package with the shadow package manager, so the app's
     * installed-package check finds it.
     */
    private void installTMap() {
        PackageInfo tmap = new PackageInfo();
        tmap.packageName = "com.skt.tmap.ku";
        tmap.applicationInfo = new ApplicationInfo();
        tmap.applicationInfo.packageName = tmap.packageName;
        shadowOf(app.getPackageManager()).installPackage(tmap);
    }

    /**
     * count is 1-based: count 2 waits for at least two requests of that type and returns the
     * second (index 1).
     */
    private JsonObject waitForSent(int type, int count) {
        Device.waitUntil(count + " of " + type, 10000, () -> sent(type).size() >= count);
        return sent(type).get(count - 1);
    }

    private static void waitForToast(String text) {
        Device.waitUntil("the toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The most recent intent recorded as sent outside the app; at least one must have been sent.
     */
    private static Intent lastOutside() {
        return Device.outside.get(Device.outside.size() - 1);
    }

    /**
     * Checks that the last outside intent is a call, not just a dial, to exactly this tel: URI.
     */
    private static void assertCall(String number) {
        assertEquals(Intent.ACTION_CALL, lastOutside().getAction());
        assertEquals(number, lastOutside().getDataString());
    }

    /**
     * Reads the server's order by sequence without taking the lock; the assertions read its fields
     * after the app's requests are done.
     */
    private State.Order order(int seq) {
        return server.state().order(seq);
    }
}
