/*
 * Tests the order page of a clocked-in driver against the server's order list. It covers
 * public-order rows in both list layouts, taking a free order, field orders typed into a dialog,
 * and the leave, rest, promotion-standby and clock menus. Each test sets the driver's condition in
 * the server state and the list layout in both preferences and the app, then logs in through
 * Device.login. The page is looked up through the pager adapter's order-list position and waited
 * for, because its fragment class changes with the driver's condition. Row order is read from the
 * list adapter's current list, and distances from the app's last received order list.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miroro.tmobile.Messages.PublicOrderSheetData;
import com.miroro.tmobile.orderlist.ClockActivity;
import com.miroro.tmobile.orderlist.DispatchFragment;
import com.miroro.tmobile.orderlist.MarketingWorkFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RequestLeaveFragment;
import com.miroro.tmobile.orderlist.RestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** The clocked-in driver's order page: public orders, taking one, field order, leave, rest, promotion standby, clock. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * The Robolectric application cast to StandInApp. login() writes mPublicView on it, and the
     * tests read mDriverCondition and mPublicOrderList from it.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * The shared server. Tests edit its state() under its lock to add, assign or free orders and
     * to set the driver's condition.
     */
    private final StandInServer server = StandInApp.server;

    @Before
    public void phoneCanSendSms() {
        // Clearing here means a null last message, as in the leave test, shows that this test sent
        // no SMS.
        sms().clearLastSentMultipartTextMessageParams();
    }

    @Test
    public void v2RowsFollowTheServersListAsOrdersComeAndGoAndTheDriverMoves() {
        MainActivity main = login("1001", 0);
        // Waiting for the first order's start text makes sure the list has arrived before the seqs
        // and distances are read.
        waitForText(main, "중구 정동");
        assertEquals(Arrays.asList(1003, 1001, 1004), shownOrders(main));    // 1002 is 33 km away
        String rows = pageText(main);
        // A V2 row shows the call header and then the distance in metres, formatted the way
        // distance() does it. For example, a stored "1234" reads 1,234.
        assertTrue(rows.contains("카드 25,000원\n" + distance(1003) + "m\n"));
        assertTrue(rows.contains("중구 정동\n강남구 역삼동\n오토\n"));
        String before = distance(1003);

        synchronized (server.state()) {
            // Adding order 1101 and giving 1001 to another driver means the next list from the
            // server has 1101 and lacks 1001.
            server.state().orders.add(order(1101, "중구 태평로1가", "마포구 합정동"));
            server.state().order(1001).assignedDriverCode = "D0008";
        }
        // Moving the device changes the distances the server reports. `before` is kept so the wait
        // ends only once 1003's distance has really changed and its row shows the new value.
        moveTo(37.5700, 126.9800);
        Device.waitUntil("the new list and distances on the page", 25000, () -> shownOrders(main).equals(Arrays.asList(1101, 1003, 1004))
                && !distance(1003).equals(before) && pageText(main).contains("카드 25,000원\n" + distance(1003) + "m\n"));
        assertTrue(pageText(main).contains("중구 태평로1가\n마포구 합정동\n"));
    }

    @Test
    public void v1RowsShowDistanceStartAndChargeAndTheEmptyText() {
        // no fix yet: the page comes before the first location report and its answer
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the page shows the bare "출발/도착" header until the first location
        // gets an answer.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = login("1001", 1);
        TextView startEnd = waitForPage(main, OrderListFragment.class).getView().findViewById(R.id.txt_orderlist_startend);
        assertEquals("출발/도착", startEnd.getText().toString());
        // The first location fix lets the app report a position and receive rows.
        moveTo(37.5665, 126.9780);
        waitForText(main, "덕수궁 대한문");
        String rows = pageText(main);
        // A V1 row is a comma-grouped number on its own line, then the start name, then the charge
        // without a unit.
        assertTrue(rows.matches("(?s).*\\n[0-9,]+\\n덕수궁 대한문\\n25,000\\n.*"));
        assertTrue(rows.contains("서울역 1번 출구\n35,000"));
        // Once rows have arrived, the header reads the label followed by 3km.
        assertTrue(rows.contains("출발/도착3km"));

        synchronized (server.state()) {
            // Every free order is given to another driver, so the server's next list has no rows
            // for this driver.
            for (State.Order order : server.state().orders)
                if (order.assignedDriverCode.isEmpty())
                    order.assignedDriverCode = "D0008";
        }
        // the rows go once the list's diff, worked out off the main thread, is applied
        Device.waitUntil("the empty list", 20000, () -> pageText(main).contains("수신된 오더가 없습니다.")
                && !pageText(main).contains("덕수궁 대한문"));
    }

    @Test
    public void tappedOrderIsTakenOnlyWhileStillFreeThenItsDispatchPageShows() {
        // no fix yet: the page comes before the first location report and its answer
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Same start as the V1 test: no fix, then a position, so that V1 rows appear.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = login("1001", 1);
        TextView startEnd = waitForPage(main, OrderListFragment.class).getView().findViewById(R.id.txt_orderlist_startend);
        assertEquals("출발/도착", startEnd.getText().toString());
        moveTo(37.5665, 126.9780);
        waitForText(main, "덕수궁 대한문");

        // Tapping the 덕수궁 대한문 row opens a confirm dialog, found here by text other than the row's
        // start.
        tapRow(main, "덕수궁 대한문");
        AlertDialog dialog = Device.waitForDialog("강남역 11번 출구");
        synchronized (server.state()) {
            server.state().order(1003).assignedDriverCode = "D0008";    // another driver was quicker
        }
        // Confirming after the order was taken elsewhere gives the 이미 배차된 toast, and the page
        // stays an OrderListFragment.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Device.waitUntil("the refusal", 10000, () -> "이미 배차된 오더입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(main) instanceof OrderListFragment);

        tapRow(main, "서울역 1번 출구");
        click(Device.waitForDialog("일산 라페스타"), DialogInterface.BUTTON_POSITIVE);
        waitForPage(main, DispatchFragment.class);
        waitForText(main, "서울역 1번 출구");
        // Taking a free order sends 5101 with orderSheetSEQ 1001, allocationMethod 3 and YN 1. The
        // server then assigns it, the app moves to condition 2000, texts the customer and shows
        // pager page 2.
        JsonObject request = last(5101);
        assertEquals(1001, request.get("orderSheetSEQ").getAsInt());
        assertEquals(3, request.get("allocationMethod").getAsInt());
        assertEquals(1, request.get("allocationConfirmYN").getAsInt());
        assertEquals("D0001", server.state().order(1001).assignedDriverCode);
        assertEquals("2000", app.mDriverCondition);
        assertEquals("01098765432", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(2, main.mViewPager.getCurrentItem());
    }

    @Test
    public void fieldOrderRefusesOneToNineDigitsAndSendsTenWithSms() {
        MainActivity main = login("1001", 1);
        waitForPage(main, OrderListFragment.class);

        // Seven digits are refused by the app itself with a format toast, without waiting for the
        // server.
        fieldOrder(main, "0101234");
        assertEquals("올바른전화번호 형식이 아닙니다.", ShadowToast.getTextOfLatestToast());

        // Eleven digits pass: exactly one 5221 goes out, the page switches to dispatch, and an SMS
        // starting with "출발지 " goes to the typed number.
        fieldOrder(main, "01011112222");
        waitForPage(main, DispatchFragment.class);
        assertEquals(1, sent(5221).size());
        assertEquals("01011112222", last(5221).get("customerContract").getAsString());
        // The 5221 latitude must equal the device's position to within 1e-6 degrees.
        assertEquals(37.5665, last(5221).get("latitude").getAsDouble(), 1e-6);
        ShadowSmsManager.TextMultipartParams message = sms().getLastSentMultipartTextMessageParams();
        assertEquals("01011112222", message.getDestinationAddress());
        assertTrue(String.join("", message.getParts()).startsWith("출발지 "));
        assertEquals("2000", app.mDriverCondition);
    }

    @Test
    public void leaveRequestShowsTheLeavePageWhereAFieldOrderWithoutNumberStillGoes() {
        MainActivity main = login("1001", 1);
        OrderListFragment list = waitForPage(main, OrderListFragment.class);

        // The item is kept so its enabled state can be checked after the confirm, when the leave
        // request must have disabled it.
        RoboMenuItem leave = new RoboMenuItem(R.id.action_request_leave);
        list.onOptionsItemSelected(leave);
        click(Device.waitForDialog("퇴근하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(leave.isEnabled());
        waitForPage(main, RequestLeaveFragment.class);
        waitForText(main, "퇴근 요청 중");
        // After the leave confirm, the server records condition 9002 for the driver.
        assertEquals("9002", server.state().driverByCode("D0001").driverCondition);

        // From the leave page a field order with an empty number still goes out, and its 5221
        // carries an empty contact.
        fieldOrder(main, "");
        waitForPage(main, DispatchFragment.class);
        assertEquals("", last(5221).get("customerContract").getAsString());
        assertNull(sms().getLastSentMultipartTextMessageParams());    // no number, no SMS
    }

    @Test
    public void restStartsFromTheMenuAndEndsBackOnTheOrderList() {
        MainActivity main = login("1001", 1);
        OrderListFragment list = waitForPage(main, OrderListFragment.class);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_request_rest));
        click(Device.waitForDialog("휴식을 시작하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        RestFragment rest = waitForPage(main, RestFragment.class);
        waitForText(main, "휴식 중");
        // Starting rest sends 5401 with workType 0. Ending it sends workType 1 and returns the app
        // to condition 1001.
        assertEquals(0, last(5401).get("workType").getAsInt());

        rest.onOptionsItemSelected(new RoboMenuItem(R.id.action_request_rest_end));
        waitForPage(main, OrderListFragment.class);
        assertEquals(1, last(5401).get("workType").getAsInt());
        assertEquals("1001", app.mDriverCondition);
    }

    @Test
    public void fieldOrderFromTheRestPageGoesOutAsTypedWithSms() {
        // Condition "0500" puts the driver straight onto the rest page at login.
        MainActivity main = login("0500", 1);
        waitForPage(main, RestFragment.class);

        EditText number = fieldOrder(main, "01033334444");
        waitForPage(main, DispatchFragment.class);
        // The contact that was sent equals the text left in the dialog's field.
        assertEquals(number.getText().toString(), last(5221).get("customerContract").getAsString());
        assertEquals("01033334444", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void promotionStandbyRefusesABadNumberAndEndsWith5391() {
        // Condition "0600" starts the driver on the promotion standby page.
        MainActivity main = login("0600", 1);
        MarketingWorkFragment marketing = waitForPage(main, MarketingWorkFragment.class);
        waitForText(main, "홍보 대기 중");

        fieldOrder(main, "0101234");    // this page has no check of its own: the server refuses it
        Device.waitUntil("the refusal", 10000, () -> "전화번호를 확인해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        // The same fragment instance is still the page after the refusal, so the page was not
        // rebuilt.
        assertSame(marketing, page(main));

        marketing.onOptionsItemSelected(new RoboMenuItem(R.id.action_request_marketing_end));
        click(Device.waitForDialog("홍보대기를 종료 하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        waitForPage(main, OrderListFragment.class);
        // Ending standby sends 5391 with workType 1, and the server puts the driver back to 1001.
        assertEquals(1, last(5391).get("workType").getAsInt());
        assertEquals("1001", server.state().driverByCode("D0001").driverCondition);
    }

    @Test
    public void clockMenuOpensTheClock() {
        MainActivity main = login("1001", 1);
        OrderListFragment list = waitForPage(main, OrderListFragment.class);

        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_clock)));
        ClockActivity clock = Device.waitFor(ClockActivity.class);
        // The clock shows two-digit hour, minute and second lines with their Korean units.
        Device.waitUntil("the time", 5000, () -> Device.text(clock.getWindow().getDecorView()).matches("(?s)\\d\\d 시\\n\\d\\d 분\\n\\d\\d 초\\n.*"));
    }

    // the driver is clocked in with this condition; the list view setting (0 = V2 rows, 1 = V1) is read at the
    // app's start, which ran before the test
    private MainActivity login(String condition, int publicView) {
        synchronized (server.state()) {
            server.state().driverByCode("D0001").driverCondition = condition;
        }
        // commit() writes the preference synchronously before the login starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("public_order_view", String.valueOf(publicView)).commit();
        // The field is set directly as well, because the preference alone is not read again after
        // the app's start.
        app.mPublicView = publicView;
        return Device.login();
    }

    // the distance (m) of the order in the latest list from the server, as the V2 row writes it
    private String distance(int seq) {
        // Walks a copy of the app's list. getDistance holds whole metres as text, so 12345 is
        // formatted as 12,345, matching the row. An order missing from the list gives "", and a
        // non-integer distance makes Long.parseLong throw.
        for (PublicOrderSheetData order : new ArrayList<>(app.mPublicOrderList))
            if (order.getOrderSheetSEQ() == seq)
                return new DecimalFormat("#,##0").format(Long.parseLong(order.getDistance()));
        return "";
    }

    // the orders the page's list holds, top to bottom
    @SuppressWarnings("unchecked")
    private static List<Integer> shownOrders(MainActivity main) {
        // The adapter is cast to the androidx ListAdapter so getCurrentList returns the rows after
        // the last applied diff, which are the ones on screen.
        RecyclerView list = page(main).getView().findViewById(R.id.orderlist_list);
        List<Integer> seqs = new ArrayList<>();
        for (PublicOrderSheetData order : ((ListAdapter<PublicOrderSheetData, ?>) list.getAdapter()).getCurrentList())
            seqs.add(order.getOrderSheetSEQ());
        return seqs;
    }

    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time. simulateLocation hands it to the listeners registered
        // with the shadowed LocationManager.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static Fragment page(MainActivity main) {
        // The fragment at the order-list position is the page under test. Its class depends on the
        // driver's condition.
        return main.mViewPagerAdapter.getItem(main.mViewPagerAdapter.getOrderListPosition());
    }

    private static <T extends Fragment> T waitForPage(MainActivity main, Class<T> type) {
        // Waits up to 20 seconds until the page has the wanted class, has a view, and is the
        // pager's current item; only then does it cast.
        Device.waitUntil(type.getSimpleName(), 20000, () -> type.isInstance(page(main)) && page(main).getView() != null
                && main.mViewPager.getCurrentItem() == main.mViewPagerAdapter.getOrderListPosition());
        return type.cast(page(main));
    }

    private static String pageText(MainActivity main) {
        View view = page(main).getView();
        // Gives an empty string while the page has no view, so polling waits can run before the
        // page is created.
        return view == null ? "" : Device.text(view);
    }

    private static void waitForText(MainActivity main, String text) {
        Device.waitUntil("\"" + text + "\" on the order page", 20000, () -> pageText(main).contains(text));
    }

    private static void tapRow(MainActivity main, String text) {
        // Only rows laid out as children are searched. The tap goes to the row's CardView, and a
        // missing row fails the test.
        RecyclerView list = page(main).getView().findViewById(R.id.orderlist_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.text(list.getChildAt(i)).contains(text)) {
                Device.find(list.getChildAt(i), CardView.class).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    // 현장주문 from the page's menu: types the number and confirms
    private static EditText fieldOrder(MainActivity main, String number) {
        // Opens the dialog from whichever page is current, so the same helper serves the list,
        // leave, rest and promotion pages.
        page(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_request_field_order));
        AlertDialog dialog = Device.waitForDialog("현장주문");
        // The number field belongs to the dialog's own layout, so it is looked up on the dialog
        // rather than on the page.
        EditText edit = dialog.findViewById(R.id.edit_fieldorder);
        edit.setText(number);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The field is returned so a caller can compare the sent contact with what the field
        // finally holds.
        return edit;
    }

    private static State.Order order(int seq, String startInfo, String endInfo) {
        // Only seq and the two info lines vary. The fixed start lies close enough to the moved
        // position that order 1101 shows in the list.
        State.Order order = new State.Order();
        order.orderSheetWorkDate = "20250601";
        order.orderSheetSEQ = seq;
        order.startPOIName = "서울시청 앞";
        order.startLatitude = 37.5660;
        order.startLongitude = 126.9770;
        order.endPOIName = "합정역";
        order.endLatitude = 37.5496;
        order.endLongitude = 126.9139;
        order.charge = 20000;
        order.chargeText = "20,000";
        order.startInfo = startInfo;
        order.endInfo = endInfo;
        order.callHeaderinfo = "현금 20,000원";
        return order;
    }

    private static ShadowSmsManager sms() {
        // Shadow of the default SmsManager, where the app's outgoing texts are recorded.
        return shadowOf(SmsManager.getDefault());
    }

}
