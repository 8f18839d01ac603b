/*
 * Robolectric tests of clocking in from MainActivity's commute tab against the StandInServer. Each
 * test logs in, some after setLineNumber so the server's driver is D0005, D0006 or D0007, and some
 * after editing that driver's server state through driver(); it then walks the dialogs with Device
 * and checks the socket requests the server received, by type and field, plus the server's driver
 * state and the screen text. A finished clock-in is recognised by waitForOrderList: six tabs, with
 * the order list on page 2 and shown.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.miroro.tmobile.aboutme.CardRegisterActivity;
import com.miroro.tmobile.orderlist.CommuteFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.settings.InsideCallSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.State;
import standin.StandInServer;

/** Clock-in from the commute page: options, payment, dress photo, policy, popup, vote, agency dispute. */
@RunWith(RobolectricTestRunner.class)
public class CommuteTest {

    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInApp.server;

    @Test
    public void plainClockInOpensTheOrderListAndReportsTheLocation() {
        MainActivity main = Device.login();
        commute(main).performClick();

        waitForOrderList(main);
        // filter keeps order and repeats, so this equals [5061, 5071, 5081] only if each was
        // received once and in that order.
        assertEquals(list(5061, 5071, 5081), filter(types(), 5061, 5071, 5081));
        assertEquals("1001", app.mDriverCondition);
        assertTrue(Device.text(main.getWindow().getDecorView()).contains("잔액 52,000원"));
        // the fragment's own report: NetworkService's reports each come with a 5171
        Device.waitUntil("the location report", 5000, () -> after(5081, 5091) > after(5081, 5171));
        Device.pause(500);    // a pair to settle
        // After the last 5081 the server must hold exactly one more 5091 than 5171, for example
        // three 5091 and two 5171.
        assertEquals(1, after(5081, 5091) - after(5081, 5171));
    }

    @Test
    public void virtualAccountWithdrawsThePickedRowsAmounts() {
        app.setLineNumber("01056789012");
        // No dress photo, and 20,000원 is short of the 30,000원 fee.
        driver("D0005", d -> { d.pictureYN = false; d.balance = 20000; });
        MainActivity main = Device.login();

        // not enough for the 30,000원 fee: 5071 fails, the button comes back
        pickRowAndWithdraw(main);
        Device.waitUntil("the button back", 20000, () -> commute(main).isEnabled());
        assertEquals("잔액이 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(types().contains(5081));

        driver("D0005", d -> d.balance = 60000);
        pickRowAndWithdraw(main);
        waitForOrderList(main);
        JsonObject start = last(5071);
        // The picked row, list position 1, carries seq 2.
        assertEquals(2, start.get("seq").getAsInt());
        assertEquals(30000, start.get("registerFeeCustomDailyPayList").getAsInt());
        assertEquals(1, start.get("registerCustomDailyPayList").getAsInt());
        assertEquals(0, start.get("paymentOption").getAsInt());
        assertEquals(5000, last(5081).get("costWork").getAsInt());
        // 60,000 − 30,000 fee − 5,000 costWork leaves 25,000.
        assertEquals(25000, server.state().driverByCode("D0005").balance);
        assertTrue(Device.text(main.getWindow().getDecorView()).contains("잔액 25,000원"));
    }

    @Test
    public void cardRegisterWithoutABillingKeyThenCardPaymentWithAPeriod() {
        app.setLineNumber("01056789012");
        driver("D0005", d -> { d.pictureYN = false; d.billingKey = ""; });
        MainActivity main = Device.login();

        commute(main).performClick();
        AlertDialog methods = Device.waitForDialog("출근 방식을 선택하세요.");
        // The positive button stays disabled until a row is picked.
        assertFalse(methods.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pick(methods, 1);
        // With the billing key cleared, the card row's neutral button reads 카드등록 and opens card
        // registration, and the commute button is enabled again.
        click(methods, DialogInterface.BUTTON_NEUTRAL, "카드등록");
        assertNotNull(Device.waitFor(CardRegisterActivity.class));
        assertTrue(commute(main).isEnabled());
        Device.current(CardRegisterActivity.class).finish();

        // With a billing key the same row offers 카드결제 instead.
        driver("D0005", d -> d.billingKey = "bk-D0005");
        commute(main).performClick();
        methods = Device.waitForDialog("출근 방식을 선택하세요.");
        pick(methods, 0);
        assertFalse(methods.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());    // no card for this row
        pick(methods, 1);
        click(methods, DialogInterface.BUTTON_NEUTRAL, "카드결제");
        AlertDialog period = Device.waitForDialog("카드결제");
        ((Spinner) Device.find(period.getWindow().getDecorView(), Spinner.class)).setSelection(2);
        // Spinner position 2 becomes the period "03", shown as 03개월 and sent as cardPeriod.
        click(period, DialogInterface.BUTTON_POSITIVE, "예");
        AlertDialog confirm = Device.waitForDialog("타입선택 확인");
        assertTrue(Device.text(confirm.getWindow().getDecorView()).contains("(카드선택 : 03개월)"));
        click(confirm, DialogInterface.BUTTON_POSITIVE, "확인");
        click(Device.waitForDialog("최종 확인"), DialogInterface.BUTTON_POSITIVE, "확인");

        waitForOrderList(main);
        // paymentOption 1 marks the card path, against 0 for the virtual account in the test
        // above.
        assertEquals(1, last(5071).get("paymentOption").getAsInt());
        assertEquals("03", last(5071).get("cardPeriod").getAsString());
        assertEquals(60000, server.state().driverByCode("D0005").balance);    // paid by card
    }

    @Test
    public void dressPhotoIsTakenAndUploadedBeforeTheStart() throws Exception {
        app.setLineNumber("01056789012");
        MainActivity main = Device.login();
        pickRowAndWithdraw(main);
        // D0005's unchanged server state asks for a dress photo before the start.
        click(Device.waitForDialog("복장확인을 위하여 사진촬영을 해주시기 바랍니다."), DialogInterface.BUTTON_POSITIVE, "확인");

        // The camera intent goes to another app, so follow() files it in Device.outside instead of
        // starting it.
        Device.waitUntil("the camera", 10000, () -> !Device.outside.isEmpty());
        Intent camera = Device.outside.get(Device.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI from the app's file provider, not a file path.
        assertEquals("content", output.getScheme());
        assertEquals("com.miroro.tmobile.provider", output.getAuthority());
        assertFalse(types().contains(5071));

        // the camera writes into the file the app made for it (under the provider's pictures path)
        File photo = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The app created the file before launching the camera.
        assertTrue(photo.exists());
        // A small 16×16 JPEG is written as the shot, so the upload has real image bytes.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric does not deliver activity results on its own, so RESULT_OK is handed to the
        // main screen here.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        waitForOrderList(main);
        assertEquals(1, server.state().uploads.size());
        assertEquals("D0005", server.state().uploads.get(0).driverCode);
        // The name is the driver code, an underscore and 14 digits, then .jpg.
        assertTrue(server.state().uploads.get(0).fileName.matches("D0005_\\d{14}\\.jpg"));
        // 5071 is sent, and only after earlier requests.
        assertTrue(types().indexOf(5071) > 0);
    }

    @Test
    public void unsignedPolicyIsSignedThenPopupVoteAndCostFollow() {
        app.setLineNumber("01067890123");
        MainActivity main = Device.login();
        commute(main).performClick();

        PolicySignActivity policy = Device.waitFor(PolicySignActivity.class);
        // The first 5061 reports the policy as unsigned.
        assertEquals(0, last(5061).get("policySignYN").getAsInt());
        ((CheckBox) policy.findViewById(R.id.chkSign)).performClick();
        // follow() lets the check take effect; the policy screen finishes itself.
        Device.follow();
        assertTrue(policy.isFinishing());
        // The policy screen's result is passed back to main by hand, as with the camera.
        shadowOf(main).receiveResult(policy.getIntent(), shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());

        // the server's cost (costWorkDialogYN 1) is shown for the driver to confirm
        click(Device.waitForDialog("출근비 : 2,000원"), DialogInterface.BUTTON_POSITIVE, "확인");
        AlertDialog popup = Device.waitForDialog("6월부터 심야 할증 요금이 적용됩니다.");
        // A second 5061, sent after signing, carries policySignYN 1.
        assertEquals(1, last(5061).get("policySignYN").getAsInt());
        assertEquals(2000, last(5081).get("costWork").getAsInt());
        click(popup, DialogInterface.BUTTON_POSITIVE, "확인");
        // Confirming the popup stores its date under "popupdate" in the "preference" file.
        assertEquals("20250601", main.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("popupdate", ""));

        AlertDialog vote = Device.waitForDialog("오늘 근무할 지역을 선택해 주세요.");
        // Voting is enabled only after an area is picked.
        assertFalse(vote.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        pick(vote, 1);
        click(vote, DialogInterface.BUTTON_POSITIVE, "확인");

        waitForOrderList(main);
        // List position 1 sends voteItemCode "2", which the server keeps for D0006.
        assertEquals("2", last(5261).get("voteItemCode").getAsString());
        assertEquals("2", server.state().driverByCode("D0006").voteItemCode);
        assertTrue(Device.text(main.getWindow().getDecorView()).contains("잔액 38,000원"));
    }

    @Test
    public void agencyDisputeIsAcceptedOrRefused() {
        app.setLineNumber("01078901234");
        MainActivity main = Device.login();

        // Round 0 accepts the new agency with 확인 and round 1 refuses with 거부; requestType follows
        // the round.
        for (int requestType = 0; requestType < 2; requestType++) {
            // Set again each round because answering clears it at the server, as asserted below.
            driver("D0007", d -> d.driverChangeAgencyYN = true);
            commute(main).performClick();
            AlertDialog dispute = Device.waitForDialog("배차이의 신청이 있습니다. 소속을 확인해 주세요.");
            assertTrue(Device.text(dispute.getWindow().getDecorView()).contains("한강대리\n"));
            assertTrue(Device.text(dispute.getWindow().getDecorView()).contains("서울대리\n"));
            assertFalse(dispute.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            ListView list = dispute.getListView();
            // Row 1 is picked; it carries agency code A003.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            click(dispute, requestType == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL,
                    requestType == 0 ? "확인" : "거부");

            // A final copy of the round count for the lambda: one 5491 after round 0, two after
            // round 1.
            final int count = requestType + 1;
            Device.waitUntil("the 5492 answer", 20000, () -> sent(5491).size() == count && commute(main).isEnabled());
            assertEquals(requestType, last(5491).get("requestType").getAsInt());
            assertEquals("A003", last(5491).get("destAgencyCode").getAsString());
            assertFalse(server.state().driverByCode("D0007").driverChangeAgencyYN);
        }
        // Round 0 moved D0007 to 서울대리 and the refusal in round 1 left it there, and neither round
        // starts work.
        assertEquals("서울대리", server.state().driverByCode("D0007").driverAgency);
        assertFalse(types().contains(5071));
    }

    @Test
    public void localCallPromptOpensTheSettingOrGoesOn() {
        // Turns on the local-call prompt shown before the clock-in.
        driver("D0001", d -> d.localPopupYN = true);
        MainActivity main = Device.login();

        // 취소 goes on to 5061; a refused 5061 toasts and gives the button back
        driver("D0001", d -> d.driverCondition = "1001");
        commute(main).performClick();
        click(Device.waitForDialog("로컬선택 페이지로 이동하시겠습니까?"), DialogInterface.BUTTON_NEGATIVE, "취소");
        Device.waitUntil("the refusal", 20000, () -> sent(5061).size() == 1 && commute(main).isEnabled());
        // The refusal comes from the server holding driverCondition 1001 for D0001.
        assertEquals("이미 출근한 상태입니다.", ShadowToast.getTextOfLatestToast());

        // Changed from 1001 so the later 5061 is not refused.
        driver("D0001", d -> d.driverCondition = "ZZZZ");
        commute(main).performClick();
        click(Device.waitForDialog("로컬선택 페이지로 이동하시겠습니까?"), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitFor(InsideCallSettingActivity.class).finish();
        // Opening the local-call settings sends nothing: 5061 is still the single earlier one.
        assertEquals(1, sent(5061).size());

        // confirmed: the next click skips the prompt, and the clock-in clears the confirmation
        commute(main).performClick();
        waitForOrderList(main);
        assertFalse(app.mLocalConfirmYN);
    }

    // helpers

    private interface Change {
        void apply(State.Driver driver);
    }

    /**
     * Applies the change while holding the state's monitor, so code synchronizing on the same
     * state sees it whole.
     */
    private void driver(String code, Change change) {
        synchronized (server.state()) {
            change.apply(server.state().driverByCode(code));
        }
    }

    /** The commute button of the order-list page (four tabs before clock-in). */
    private static android.view.View commute(MainActivity main) {
        // The fragment at page 1 has no view until the pager has laid it out, so the wait comes
        // first.
        Device.waitUntil("the commute page", 10000, () -> main.mViewPagerAdapter.getItem(1).getView() != null);
        CommuteFragment fragment = (CommuteFragment) main.mViewPagerAdapter.getItem(1);
        return fragment.getView().findViewById(R.id.btn_commute);
    }

    /** D0005: 정액 출근 (30,000원 + 관리비 5,000원) by virtual account, both confirmations. */
    private static void pickRowAndWithdraw(MainActivity main) {
        commute(main).performClick();
        AlertDialog methods = Device.waitForDialog("출근 방식을 선택하세요.");
        // The method list shows the fixed fee and the management fee; row 1 is that option.
        assertTrue(Device.text(methods.getWindow().getDecorView()).contains("정액 출근 (30,000원) (5,000원)"));
        pick(methods, 1);
        click(methods, DialogInterface.BUTTON_POSITIVE, "가상계좌출금");
        AlertDialog confirm = Device.waitForDialog("타입선택 확인");
        assertTrue(Device.text(confirm.getWindow().getDecorView()).contains("정액 30,000원 관리비 5,000원 이 차감됩니다."));
        click(confirm, DialogInterface.BUTTON_POSITIVE, "확인");
        click(Device.waitForDialog("최종 확인"), DialogInterface.BUTTON_POSITIVE, "확인");
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view; the adapter builds one for that position, and the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // follow() then starts any activity the pick launched.
        Device.follow();
    }

    private static void waitForOrderList(MainActivity main) {
        // Before clock-in the pager has four tabs; after it, six, with the order list on page 2
        // and shown.
        Device.waitUntil("the order list", 30000, () -> main.mViewPagerAdapter.getItemCount() == 6
                && main.mViewPagerAdapter.getItem(2) instanceof OrderListFragment && main.mViewPager.getCurrentItem() == 2);
    }

    /**
     * Request types in the order the server received them, repeats kept.
     */
    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (JsonObject request : server.received())
            types.add(request.get("type").getAsInt());
        return types;
    }

    /** How many of a type came after the last of another. */
    private int after(int mark, int type) {
        List<Integer> types = types();
        // lastIndexOf gives -1 when the mark never came, so the count then covers every request;
        // for [5091, 5081, 5171, 5091, 5091], after(5081, 5091) is 2.
        return filter(types.subList(types.lastIndexOf(mark) + 1, types.size()), type).size();
    }

    /**
     * Keeps matches in order with repeats; wanted is rebuilt as a list for each element.
     */
    private static List<Integer> filter(List<Integer> types, Integer... wanted) {
        List<Integer> kept = new ArrayList<>();
        for (Integer type : types)
            if (java.util.Arrays.asList(wanted).contains(type))
                kept.add(type);
        return kept;
    }

    private static List<Integer> list(Integer... types) {
        // Arrays.asList gives a fixed-size list backed by the array, which is enough for equals
        // comparisons.
        return java.util.Arrays.asList(types);
    }
}
