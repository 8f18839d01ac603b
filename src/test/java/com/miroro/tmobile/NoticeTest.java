package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.miroro.tmobile.distribution.DriverDistributionFragment;
import com.miroro.tmobile.notice.CombinedVehicleInfoNoticeActivity;
import com.miroro.tmobile.notice.MemberNoticeActivity;
import com.miroro.tmobile.notice.ReceiptNoticeActivity;
import com.miroro.tmobile.notice.TotalNoticeActivity;
import com.miroro.tmobile.notice.VehicleInfoNoticeActivity;
import com.miroro.tmobile.orderlist.CommuteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The notice tab's boards and popup, the distribution tab, and the menu's web pages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The running application cast to the test's own application class, whose fields (driver
     * condition, current order) the tests read and set directly.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * A static field, so every test talks to the same server, and changes to its state carry
     * between the app's requests.
     */
    private final StandInServer server = StandInApp.server;

    @Test
    public void totalNoticesOpenTheirTextAndDeletedOnesSaySo() {
        MainActivity main = Device.login();
        // Row 1 of the notice tab is the total board; the row order is asserted inside openBoard.
        TotalNoticeActivity board = openBoard(main, 1, TotalNoticeActivity.class);
        // The list arrives asynchronously, so the test waits for its last title before reading the
        // whole list.
        Device.waitUntil("the list", 10000, () -> shown(board).contains("앱 업데이트 안내"));
        // shown joins every visible line with a newline, so each notice gives its label line and
        // then its title line.
        assertTrue(shown(board).contains("공지\n6월 심야 할증 요금 안내\n긴급\n폭우 시 안전 운행 안내\n공지\n앱 업데이트 안내\n"));
        // The total board asks for category 100, first page, for the logged-in driver.
        assertEquals(100, last(5021).get("category").getAsInt());
        assertEquals(1, last(5021).get("page").getAsInt());
        assertEquals("D0001", last(5021).get("driverCode").getAsString());

        ExpandableListView list = board.findViewById(R.id.notice_expandablelist);
        // Expanding a group asks for that notice's text with a 5031 request carrying its code.
        tapGroup(list, 0);
        Device.waitUntil("the text", 10000, () -> shown(board).contains("6월 1일부터 00시~04시 운행에 심야 할증 20%가 적용됩니다."));
        assertTrue(shown(board).contains("운영팀\n2025-05-28 10:00:00\n"));
        assertEquals(1001, last(5031).get("noticeCode").getAsLong());

        // fetched once: closed and opened again, it shows without asking
        tapGroup(list, 0);
        // The first tap of this pair closed the group and this one reopens it; the request count
        // checked at the end shows that no new text request went out.
        tapGroup(list, 0);
        assertTrue(shown(board).contains("심야 할증 20%"));

        // Group 2 is the third notice, code 1003, which the server answers as deleted.
        tapGroup(list, 2);
        Device.waitUntil("the deleted notice", 10000, () -> shown(board).contains("삭제된 글입니다."));
        assertEquals(1003, last(5031).get("noticeCode").getAsLong());
        // Two text requests in all, for 1001 and for 1003; reopening 1001 reused the fetched text.
        assertEquals(2, sent(5031).size());
    }

    @Test
    public void everyBoardListsOnlyItsOwnCategory() {
        MainActivity main = Device.login();
        MemberNoticeActivity member = openBoard(main, 2, MemberNoticeActivity.class);
        Device.waitUntil("member notices", 10000, () -> shown(member).contains("6월 회원 혜택 안내"));

        // 109: grouped by the notices' group, every notice counted and listed
        CombinedVehicleInfoNoticeActivity combined = openBoard(main, 3, CombinedVehicleInfoNoticeActivity.class);
        // Each group title carries its notice count in parentheses.
        Device.waitUntil("the groups", 10000, () -> shown(combined).contains("강남 합류차량 (2)"));
        assertTrue(shown(combined).contains("강북 합류차량 (3)\n강남 합류차량 (2)\n"));
        ExpandableListView groups = combined.findViewById(R.id.combined_vehicle_notice_expandablelist);
        tapGroup(groups, 0);
        Device.waitUntil("the group's notices", 5000, () -> shown(combined).contains("강북 합류차량 탑승 방법"));
        assertTrue(shown(combined).contains("운행\nS-101 을지로 순환 시간표\n운행\nS-102 광화문 정차 위치 변경\n안내\n강북 합류차량 탑승 방법\n"));
        // getChildAt indexes only the views that are laid out, so the flat list position is
        // shifted by the first visible position.
        View firstNotice = groups.getChildAt(groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))
                - groups.getFirstVisiblePosition());
        View lastNotice = groups.getChildAt(groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2))
                - groups.getFirstVisiblePosition());
        // Both rows are tapped before either answer arrives; the wait below passes only if each
        // answer lands in the row that asked for it.
        firstNotice.performClick();
        lastNotice.performClick();    // before the first one's text came: each row opens with its own
        Device.waitUntil("their texts", 10000, () -> Device.text(lastNotice).contains("탑승 시 앱에서 탑승 처리를 해 주세요.")
                && Device.text(firstNotice).contains("21시부터 02시까지 10분 간격으로 운행합니다."));
        assertTrue(Device.text(lastNotice).contains("강북 합류차량 탑승 방법\n차량팀\n2025-05-20 10:00:00\n"));
        assertEquals(2, sent(5031).size());

        // Row 4 opens the capital-area board, which shows category 110.
        VehicleInfoNoticeActivity capital = openBoard(main, 4, VehicleInfoNoticeActivity.class);
        assertEquals("수도권 합류차량 운행정보", capital.getTitle().toString());
        Device.waitUntil("110 notices", 10000, () -> shown(capital).contains("합류차량 탑승 규칙"));

        // The receipt board is reached from the options menu rather than from the notice tab.
        menu(main, R.id.menu_receipt_notice);
        ReceiptNoticeActivity receipt = Device.waitFor(ReceiptNoticeActivity.class);
        Device.waitUntil("104 notices", 10000, () -> shown(receipt).contains("접수 콜 처리 기준 변경"));

        // each board heard the others' lists and kept its own
        List<Integer> categories = new ArrayList<>();
        // received lists every request the server got, in order; only the list requests (type
        // 5021) are kept.
        for (JsonObject request : server.received())
            if (request.get("type").getAsInt() == 5021)
                categories.add(request.get("category").getAsInt());
        // One list request per board, in the order the boards were opened; no board asked again
        // when another board's answer arrived.
        assertEquals(Arrays.asList(101, 109, 110, 104), categories);
        // After all four answers, each board still shows only its own category.
        assertEquals("회원\n가입자 보험 갱신 안내\n회원\n6월 회원 혜택 안내\n", shown(member));
        assertEquals("차량\n합류차량 S-101 운행 시간 변경\n차량\n합류차량 탑승 규칙\n", shown(capital));
        assertEquals("접수\n접수 콜 처리 기준 변경\n", shown(receipt));
        assertFalse(shown(combined).contains("합류차량 탑승 규칙"));
    }

    @Test
    public void boardReloadsAfterTheSocketReconnects() {
        MainActivity main = Device.login();
        TotalNoticeActivity board = openBoard(main, 1, TotalNoticeActivity.class);
        Device.waitUntil("the list", 10000, () -> shown(board).contains("앱 업데이트 안내"));

        synchronized (server.state()) {
            // Removing every category 100 notice makes the reloaded list empty, which tells the
            // reload apart from the old list.
            server.state().notices.removeIf(notice -> notice.category == 100);
        }
        // The app must notice the closed socket, reconnect and ask again; hence the 30 second wait
        // below.
        server.dropConnections();

        Device.waitUntil("the new, empty list", 30000, () -> shown(board).contains("공지사항이 없습니다."));
        assertFalse(shown(board).contains("앱 업데이트 안내"));
        // Exactly two list requests: the first one and the one after reconnecting.
        assertEquals(2, sent(5021).size());
    }

    @Test
    public void popupNoticeNotShownAgainTodayOnceTicked() {
        MainActivity main = Device.login();
        // the day's first start shows the driver's page
        PopupNoticeActivity popup = Device.current(PopupNoticeActivity.class);
        assertNotNull(popup);
        // The popup page is addressed by the logged-in driver's code.
        assertEquals(host() + "/PopupNotice?DriverCode=D0001", shadowOf((WebView) popup.findViewById(R.id.webview_popup_notice)).getLastLoadedUrl());
        CheckBox today = popup.findViewById(R.id.chkTodayNoshow);
        assertEquals(View.VISIBLE, today.getVisibility());
        today.performClick();
        popup.onBackPressed();
        Device.follow();
        // Ticking the box and leaving stores today's date as yyyyMMdd in the default locale under
        // the "appdate" key.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()),
                PreferenceManager.getDefaultSharedPreferences(app).getString("appdate", ""));

        main.finish();
        Device.launch();
        MainActivity again = Device.waitFor(MainActivity.class);
        // The popup would be started only after the intro screen ends, so the test waits for that
        // before checking it stayed away.
        Device.waitUntil("the start to end", 20000, () -> Device.current(IntroActivity.class) == null);
        assertNull(Device.current(PopupNoticeActivity.class));

        // the notice tab still opens it, without the box
        PopupNoticeActivity fromTab = openBoard(again, 0, PopupNoticeActivity.class);
        // Opened from the tab, the "not today" box is hidden.
        assertEquals(View.GONE, fromTab.findViewById(R.id.chkTodayNoshow).getVisibility());
    }

    @Test
    public void distributionShowsAreasAndRefreshesEvery20SecondsWhileShown() {
        synchronized (server.state()) {
            // Condition 1001 with this position places D0001 among the waiting drivers of the city
            // hall area.
            server.state().driverByCode("D0001").driverCondition = "1001";
            server.state().driverByCode("D0001").latitude = 37.5665;
            server.state().driverByCode("D0001").longitude = 126.978;
        }
        MainActivity main = Device.login();
        // Page 1 of the view pager is the distribution tab.
        main.mViewPager.setCurrentItem(1, false);
        Device.waitUntil("the distribution tab", 10000, () -> main.mViewPagerAdapter.getItem(1).isResumed());
        DriverDistributionFragment tab = (DriverDistributionFragment) main.mViewPagerAdapter.getItem(1);
        ListView rows = tab.getView().findViewById(R.id.list_driver_distribution);
        Device.waitUntil("the areas", 10000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);

        // waiting D0001, D0010, D0011 of 4 wanted at city hall; D0012 of 1 at 사직동; D0013 of 5 at 역삼1동
        assertEquals("태평로1가 (시청)\n대기 \n3\n배차 \n4\n운행 \n0\n", Device.text(row(rows, 0)));
        // Three waiting against four wanted gives this amber background; one against five below
        // gives the red one.
        assertEquals(Color.parseColor("#FFB300"), colour(row(rows, 0)));
        assertEquals("사직동\n대기 \n1\n배차 \n1\n운행 \n0\n", Device.text(row(rows, 1)));
        assertEquals(main.getResources().getColor(R.color.current_address_background), colour(row(rows, 1)));
        assertEquals("역삼1동\n대기 \n1\n배차 \n5\n운행 \n0\n", Device.text(row(rows, 2)));
        assertEquals(Color.parseColor("#E53935"), colour(row(rows, 2)));
        // Only the area name is shown for this row, with no counts.
        assertEquals("잠실3동\n", Device.text(row(rows, 3)));    // this area's counts are not shown
        assertEquals(1, sent(5351).size());

        // the next request 20 s after the answer, with the server's new numbers
        synchronized (server.state()) {
            // One more waiting driver, which the next refresh should show as 4 at city hall.
            server.state().driverByCode("D0014").driverCondition = "1001";
        }
        // The main looper runs 19 simulated seconds and the short real pause lets any request go
        // out; none should have been sent yet.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        Device.pause(500);
        assertEquals(1, sent(5351).size());
        // Another 1.5 seconds passes the 20 second mark, so the second request goes out.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Device.waitUntil("the refresh", 10000, () -> Device.text(row(rows, 0)).contains("대기 \n4\n"));
        assertEquals(2, sent(5351).size());
        // With four waiting of four wanted, the row takes the same background as 사직동's one of one.
        assertEquals(main.getResources().getColor(R.color.current_address_background), colour(row(rows, 0)));

        // another tab: no more requests
        main.mViewPager.setCurrentItem(0, false);
        Device.waitUntil("the tab to pause", 10000, () -> !tab.isResumed());
        // While the tab is paused, 45 simulated seconds (two full intervals) bring no request.
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        Device.pause(500);
        assertEquals(2, sent(5351).size());
    }

    @Test
    public void webPagesLoadTheDriversAddressesAndTheirAlertsBecomeDialogs() {
        synchronized (server.state()) {
            // An unsigned policy makes the clock-in button open the terms page.
            server.state().driverByCode("D0001").policySignYN = 0;
        }
        MainActivity main = Device.login();
        // The car wash item is hidden while the driver has no current order.
        assertFalse(menuItems(main).findItem(R.id.menu_car_wash).isVisible());    // no order yet

        // the terms page opens from the clock-in
        Device.waitUntil("the commute page", 10000, () -> main.mViewPagerAdapter.getItem(1).getView() != null);
        ((CommuteFragment) main.mViewPagerAdapter.getItem(1)).getView().findViewById(R.id.btn_commute).performClick();
        PolicySignActivity policy = Device.waitFor(PolicySignActivity.class);
        assertEquals(host() + "/policy_sign.html", shadowOf(webView(policy)).getLastLoadedUrl());
        policy.finish();
        Device.follow();

        // an order to drive (1003, 덕수궁 대한문): the car wash appears
        synchronized (server.state()) {
            // The server and the app both need condition 2000 and the assigned order, or the app
            // would not load order 1003.
            server.state().driverByCode("D0001").driverCondition = "2000";
            server.state().orders.stream().filter(order -> order.orderSheetSEQ == 1003).findFirst().get().assignedDriverCode = "D0001";
            app.mDriverCondition = "2000";
        }
        // Rebuilding the pager makes the app load the current order, after which the car wash item
        // shows.
        main.setViewPagerAdapter();
        Device.waitUntil("the current order", 20000, () -> app.mAllocationInfo != null);
        assertTrue(menuItems(main).findItem(R.id.menu_car_wash).isVisible());

        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // A null title means the app leaves that dialog to the WebView, so its chrome client
        // returns false.
        Object[][] pages = {    // menu item, screen, address, title of the app's alert and confirm dialogs ("": untitled, null: the WebView's own)
                {R.id.menu_car_wash, CarWashActivity.class, "/CarWash?DriverCode=D0001&Seq=1003", "세차", "세차"},
                {R.id.menu_coupon, CouponActivity.class, "/Coupon?DriverCode=D0001", "미션", "미션"},
                {R.id.menu_quest, QuestActivity.class, "/Quest/" + date + "/D0001", "미션", "미션"},
                {R.id.menu_rest_point, RestPointActivity.class, "/map_restArea.php", "", null},
                {R.id.menu_vehicle_info, VehicleInfoActivity.class, "/VehicleInfo", null, null},
        };
        for (Object[] page : pages) {
            menu(main, (Integer) page[0]);
            @SuppressWarnings("unchecked")
            Activity screen = Device.waitFor((Class<? extends Activity>) page[1]);
            WebView web = webView(screen);
            assertEquals(host() + page[2], shadowOf(web).getLastLoadedUrl());
            WebChromeClient chrome = shadowOf(web).getWebChromeClient();

            boolean[] confirmed = {false};
            // The callback records the final result in an array element, since a lambda cannot
            // assign a local variable.
            JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
            boolean alert = chrome.onJsAlert(web, page[2].toString(), "쿠폰이 발급되었습니다.", result);
            // The screen's class is the message, so a failure names the page; true means the app
            // showed its own dialog.
            assertEquals(page[1].toString(), page[3] != null, alert);
            if (alert) {
                AlertDialog dialog = Device.dialog();
                // An empty title gives an untitled dialog, so no title line precedes the message.
                String title = page[3].toString().isEmpty() ? "" : page[3] + "\n";
                assertEquals(title + "쿠폰이 발급되었습니다.\n확인\n", Device.text(dialog.getWindow().getDecorView()));
                // The positive button confirms the JsResult, which the callback records as true.
                click(dialog, DialogInterface.BUTTON_POSITIVE);
                assertTrue(confirmed[0]);
            }

            result = new JsResult(done -> confirmed[0] = done.getResult());
            boolean confirm = chrome.onJsConfirm(web, page[2].toString(), "오늘 세차를 신청할까요?", result);
            assertEquals(page[1].toString(), page[4] != null, confirm);
            if (confirm) {
                AlertDialog dialog = Device.dialog();
                assertTrue(Device.text(dialog.getWindow().getDecorView()).startsWith(page[4] + "\n오늘 세차를 신청할까요?\n"));
                // The negative button must cancel the JsResult.
                click(dialog, DialogInterface.BUTTON_NEGATIVE);
                assertTrue(shadowOf(result).wasCancelled());
            }
            // Each screen is closed and the main activity brought back before the next menu item
            // is chosen.
            screen.finish();
            Device.follow();
        }
    }

    // helpers

    private String host() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Opens a row of the notice tab (tab 0), as the driver taps it. */
    private static <T extends Activity> T openBoard(MainActivity main, int row, Class<T> type) {
        // The notice tab's view is created lazily, so the helper waits for it before reading its
        // rows.
        main.mViewPager.setCurrentItem(0, false);
        Device.waitUntil("the notice tab", 10000, () -> main.mViewPagerAdapter.getItem(0).getView() != null);
        ListView rows = main.mViewPagerAdapter.getItem(0).getView().findViewById(android.R.id.list);
        // The five labels are asserted so that a row index always opens the board the test
        // expects.
        assertEquals("기사공지 (팝업공지)\n전체공지사항\n소속공지사항\n합류차량 운행정보\n수도권 합류차량 운행정보\n",
                Device.text(rows));
        rows.performItemClick(rows.getChildAt(row), row, row);
        return Device.waitFor(type);
    }

    private static void menu(MainActivity main, int id) {
        // The options panel feature with a fake menu item goes through the same handler as a real
        // menu tap.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        Device.follow();
    }

    private static Menu menuItems(MainActivity main) {
        // A fresh menu is built each time, so item visibility reflects the app's current state.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    /** A tap on a notice's (or group's) row: it opens, or closes when open. */
    private static void tapGroup(ExpandableListView list, int group) {
        // Group indexes and flat list positions differ once a group is expanded, so the packed
        // position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        Device.follow();
    }

    private static String shown(Activity activity) {
        // Each board has one expandable list; its empty view's text is appended so an empty board
        // shows its "no notices" line.
        View list = Device.find(activity.getWindow().getDecorView(), ExpandableListView.class);
        View empty = ((ExpandableListView) list).getEmptyView();
        return Device.text(list) + (empty == null ? "" : Device.text(empty));
    }

    private static WebView webView(Activity activity) {
        return (WebView) Device.find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static View row(ListView rows, int position) {
        // Builds the row from the adapter instead of taking the laid-out child, so a row can be
        // read even when it is not on screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static int colour(View row) {
        // The area's background is expected to be a plain colour, and its value is compared as an
        // int.
        return ((ColorDrawable) row.findViewById(R.id.layout_driver_distribution_area).getBackground()).getColor();
    }

}
