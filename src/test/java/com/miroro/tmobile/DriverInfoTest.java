/*
 * Robolectric tests for the driver card tab, the history tab and the screens opened from them.
 * Each test logs in (driver D0001 unless a line number is set first) and opens a tab through
 * openTab, which finds the tab's pager position and waits for the fragment's view. It then taps
 * rows and buttons and checks what was drawn, the requests the app sent (by message type through
 * Device.sent, last and server.received) and the server's driver records. Tests change a driver on
 * the server through driver, which holds the server state's lock while the change runs.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miroro.tmobile.aboutme.AboutMeFragment;
import com.miroro.tmobile.aboutme.CardRegisterActivity;
import com.miroro.tmobile.aboutme.CustomerSatisfactionActivity;
import com.miroro.tmobile.aboutme.EmploymentInsuranceActivity;
import com.miroro.tmobile.aboutme.EvaluateAgencyActivity;
import com.miroro.tmobile.aboutme.MileageActivity;
import com.miroro.tmobile.aboutme.RealAccountInfoActivity;
import com.miroro.tmobile.aboutme.VirtualAccountHistoryActivity;
import com.miroro.tmobile.history.HistoryAllocationPriorityCandyActivity;
import com.miroro.tmobile.history.HistoryAllocationPriorityCandyPlusActivity;
import com.miroro.tmobile.history.HistoryAllocationPriorityRainyActivity;
import com.miroro.tmobile.history.HistoryAppPromotionActivity;
import com.miroro.tmobile.history.HistoryBillingCardActivity;
import com.miroro.tmobile.history.HistoryDetailActivity;
import com.miroro.tmobile.history.HistoryFragment;
import com.miroro.tmobile.history.HistoryPointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** The driver card tab and its screens (accounts, mileage, web pages), the history tab and its pages. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoTest {

    /**
     * The app under test, cast so setLineNumber is available.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * The static server the app talks to; its driver records and received requests are read and
     * edited by the tests.
     */
    private final StandInServer server = StandInApp.server;

    @Test
    public void cardFillsItsRowsPassesTheBalanceOnAndCalls() {
        // No line number is set, so this logs in the driver whose record, D0001, is edited below.
        MainActivity main = Device.login();
        // right after a location report, so the header can change only through the card
        final int reports = sent(5091).size();
        // Waits for the next location report after login. A report sent later could also redraw
        // the header, so checking right after one means the new balance comes from the card.
        Device.waitUntil("a location report", 15000, () -> sent(5091).size() > reports);
        // The balance is raised on the server before the card is opened. The card then loads
        // 61000, and the header shows it too.
        driver("D0001", d -> d.balance = 61000);
        View card = openCard(main);

        assertEquals("잔액 61,000원", ((TextView) main.findViewById(R.id.txt_balance)).getText().toString());
        String text = Device.text(card);
        // Each value must be followed by a newline, so it matches a whole line of text. For
        // example, 3001 must be a full field, not part of a longer value.
        for (String row : new String[]{"김민수", "4.8점 (최근 30건)", "미로로대리운전", "https://chat.miroro.example/room/D0001",
                "심야 배차 우선 (22시~02시)", "2019-03-15", "일당 정액(20,000)", "국민은행\n123-456-789012\n신한은행\n110-234-567890",
                "우리은행 1002-345-678901", "61,000원", "12,000원 / 3,500원", "미로로손해보험", "MR-2025-000123", "45,000원",
                "2026-03-14", "일반기사", "3001", "중구 태평로1가"})
            assertTrue(row + " in " + text, text.contains(row + "\n"));
        // This driver has both a line number and an agency line number, and none of the
        // driver-type or cost buttons.
        assertTrue(visible(card, R.id.layout_linenumber) && visible(card, R.id.layout_agency_linenumber));
        assertFalse(visible(card, R.id.btn_normal_driver) || visible(card, R.id.btn_attendance_cost_work)
                || visible(card, R.id.btn_i_ace_choice));

        // Counts the intents sent so far, so the two calls below are read at before and before +
        // 1.
        int before = Device.outside.size();
        card.findViewById(R.id.aboutme_btn_company_phonenum).performClick();
        Device.follow();
        card.findViewById(R.id.aboutme_btn_agency_phonenum).performClick();
        Device.follow();
        assertEquals(before + 2, Device.outside.size());
        assertEquals(Intent.ACTION_CALL, Device.outside.get(before).getAction());
        // The company number is dialed with its hyphens removed, and the agency number is dialed
        // after it.
        assertEquals(Uri.parse("tel:15881234"), Device.outside.get(before).getData());
        assertEquals(Uri.parse("tel:0212345600"), Device.outside.get(before + 1).getData());
    }

    @Test
    public void chanceDriverChangesToNormalDriver() {
        // This line number logs in driver D0002, a driver offered the change to a normal driver.
        app.setLineNumber("01023456789");
        Device.launch();
        // Launching rather than logging in, the app asks first for consent to share message
        // information; the test agrees before the main screen opens.
        click(Device.waitForDialog("문자 정보 공유에 동의하셔야"), DialogInterface.BUTTON_POSITIVE, "동의");
        MainActivity main = Device.waitFor(MainActivity.class);
        View card = openCard(main);
        String text = Device.text(card);
        // The card shows the driver as 전속기사 with the 콜당 정률 pay type. The split-benefit, agency
        // line and satisfaction rows are hidden for this driver.
        assertTrue(text.contains("전속기사\n") && text.contains("콜당 정률\n"));
        assertFalse(visible(card, R.id.aboutme_row_split_benefit) || visible(card, R.id.layout_agency_linenumber)
                || visible(card, R.id.aboutme_table_row_customer_satisfaction));
        assertTrue(visible(card, R.id.btn_normal_driver));

        // refused when the server no longer offers the change
        driver("D0002", d -> d.chance = 0);
        // With the server's chance at 0, the change is refused after the warning dialog, and the
        // button stays.
        card.findViewById(R.id.btn_normal_driver).performClick();
        click(Device.waitForDialog("일반기사로 변경하면 전속기사 혜택이 사라집니다."), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the refusal", 10000, () -> "일반기사로 변경할 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(card, R.id.btn_normal_driver));

        // With chance 1, a second confirmation follows, and the card reloads without the button
        // and with 일반기사 as the type.
        driver("D0002", d -> d.chance = 1);
        card.findViewById(R.id.btn_normal_driver).performClick();
        click(Device.waitForDialog("변경확인"), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the reloaded card", 10000, () -> !visible(card, R.id.btn_normal_driver));
        assertEquals("일반기사", text(card, R.id.aboutme_txt_driver_type));
        // Both attempts, the refused one and the accepted one, were sent as type 5431.
        assertEquals(2, sent(5431).size());
    }

    @Test
    public void attendanceCostAndIAceAreShownOnlyForTheirAreaTypeAndCostAndPaidFromTheBalance() {
        // This line number logs in driver D0010, whose card shows both cost buttons and no Sunday
        // paycheck row.
        app.setLineNumber("01011112222");
        MainActivity main = Device.login();
        View card = openCard(main);
        assertTrue(visible(card, R.id.btn_attendance_cost_work) && visible(card, R.id.btn_i_ace_choice));
        assertFalse(visible(card, R.id.aboutme_layout_sundaypaycheck));

        // balance too low: refused, the buttons stay
        driver("D0010", d -> d.balance = 2000);
        // A balance of 2000 cannot cover the 30,000원 weekly cost, so the server refuses it and the
        // button stays.
        card.findViewById(R.id.btn_i_ace_choice).performClick();
        click(Device.waitForDialog("I-에이스 관리비(일주일) 30,000원이 차감됩니다."), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the refusal", 10000, () -> "잔액이 부족합니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The I-ace button sends driver type 2300000007; the attendance button below sends
        // 2300000004.
        assertEquals("2300000007", last(5441).get("driverType").getAsString());
        assertTrue(visible(card, R.id.btn_i_ace_choice));

        // paid: nothing left to pay hides them
        driver("D0010", d -> d.balance = 60000);
        // With a balance of 60000, the 5,000원 attendance cost is taken: the card reloads showing
        // 55,000원, and both buttons go.
        card.findViewById(R.id.btn_attendance_cost_work).performClick();
        click(Device.waitForDialog("관리비(출근) 5,000원이 차감됩니다."), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the reloaded card", 10000, () -> "55,000원".equals(text(card, R.id.aboutme_txt_accout_balance)));
        assertEquals("2300000004", last(5441).get("driverType").getAsString());
        assertFalse(visible(card, R.id.btn_attendance_cost_work) || visible(card, R.id.btn_i_ace_choice));
        // The header balance follows the reloaded card.
        assertEquals("잔액 55,000원", ((TextView) main.findViewById(R.id.txt_balance)).getText().toString());

        // an I-ace driver with a cost (D0012's kind), as the card reloaded after a reconnect shows: hidden too
        driver("D0010", d -> { d.workTypeCode = "2300000007"; d.costWork = 3000; });
        // Dropping the connections makes the app reconnect and reload the card. That reload shows
        // the edited type and cost without a tap.
        server.dropConnections();
        Device.waitUntil("the reloaded card", 30000, () -> "I-에이스".equals(text(card, R.id.aboutme_txt_driver_type)));
        assertFalse(visible(card, R.id.btn_attendance_cost_work) || visible(card, R.id.btn_i_ace_choice));
    }

    @Test
    public void workTimeIsChosenOnceFromTheServersList() {
        MainActivity main = Device.login();
        View card = openCard(main);

        // Tapping the driver type opens the list of extra work times the server offers.
        card.findViewById(R.id.aboutme_txt_driver_type).performClick();
        AlertDialog list = Device.waitForDialog("추가 근무시간을 선택해 주세요.");
        assertTrue(Device.text(list.getWindow().getDecorView()).contains("18:00~02:00\n20:00~04:00\n22:00~06:00\n"));
        // Positive stays disabled until a row is chosen.
        assertFalse(list.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ListView rows = list.getListView();
        // Row 1 is chosen through the adapter's view for that row, because the list may not have
        // laid out its children yet.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        click(list, DialogInterface.BUTTON_POSITIVE, "확인");
        click(Device.waitForDialog("[ 20:00~04:00 ] 을 선택하셨습니다."), DialogInterface.BUTTON_POSITIVE, "확인");

        // The card shows the chosen time after the type, and the request sends row 1 as code 02.
        Device.waitUntil("the new work time", 10000, () -> "일반기사 (20:00~04:00)".equals(text(card, R.id.aboutme_txt_driver_type)));
        assertEquals("02", last(5511).get("driverWorkTimeAddCode").getAsString());
        // then a location report with no position
        Device.waitUntil("the location report", 10000, () -> {
            // The scan goes through received requests in order. It is satisfied only by a location
            // report with latitude and longitude both 0 that comes after the first 5511 request.
            boolean chosen = false;
            for (JsonObject request : server.received()) {
                chosen |= request.get("type").getAsInt() == 5511;
                if (chosen && request.get("type").getAsInt() == 5091 && request.get("latitude").getAsDouble() == 0
                        && request.get("longitude").getAsDouble() == 0)
                    return true;
            }
            return false;
        });

        // once chosen, the list is refused
        card.findViewById(R.id.aboutme_txt_driver_type).performClick();
        // A second tap is refused with a toast, and no further 5511 request is sent.
        Device.waitUntil("the refusal", 10000, () -> "이미 근무시간을 선택하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sent(5511).size());
    }

    @Test
    public void accountHistoryByDayWeekAndMonth() {
        MainActivity main = Device.login();
        openCard(main).findViewById(R.id.btn_point_history).performClick();
        VirtualAccountHistoryActivity history = Device.waitFor(VirtualAccountHistoryActivity.class);
        ListView list = history.findViewById(R.id.account_list);

        // Day, week and month searches return 1, 4 and 6 rows. The day search runs when the screen
        // opens; the week and month buttons are tapped.
        int[] counts = {1, 4, 6};
        int[] buttons = {R.id.btn_search_day, R.id.btn_search_week, R.id.btn_search_month};
        for (int searchType = 0; searchType < 3; searchType++) {
            // The day search runs on its own when the screen opens, so only the later searches
            // need a tap.
            if (searchType > 0)
                history.findViewById(buttons[searchType]).performClick();
            final int sent = searchType + 1, rows = counts[searchType];
            // Each search adds one 5381 request. The wait also needs the day button enabled again
            // and the adapter to hold that search's rows.
            Device.waitUntil("the rows", 10000, () -> sent(5381).size() == sent && history.findViewById(R.id.btn_search_day).isEnabled()
                    && list.getAdapter().getCount() == rows);
            // The search type sent is the loop index: 0 day, 1 week, 2 month.
            assertEquals(searchType, last(5381).get("searchType").getAsInt());
        }
        // newest first: amount, commission only when charged, running total
        String dateTime = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n";
        // The date-time lines are removed before comparing, so the check holds whatever the
        // server's clock gave.
        assertEquals("입금\n완료\n21,000\n52,000\n가상계좌 입금\n", Device.text(list.getAdapter().getView(0, null, list)).replaceAll(dateTime, ""));
        // A withdrawal row shows its 500 commission line; the deposit above has none.
        assertEquals("출금\n처리중\n20,000\n수수료 500\n31,000\n출금 신청\n", Device.text(list.getAdapter().getView(1, null, list)).replaceAll(dateTime, ""));
    }

    @Test
    public void mileagePagesByTheLastRowsIdxAndBuysAnItem() {
        MainActivity main = Device.login();
        openCard(main).findViewById(R.id.btn_point_mileage).performClick();
        MileageActivity mileage = Device.waitFor(MileageActivity.class);
        ListView list = mileage.findViewById(R.id.account_list);
        // The list adds a header or footer, so rows are counted on the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // scrolled to the end each time: the next page after the last row's idx, none after a short page
        for (int page = 0; page < 4; page++) {
            // Each pass scrolls to the last row, then pauses for a page to load.
            list.setSelection(list.getCount() - 1);
            Device.pause(1000);
        }
        // Four scrolls sent only three 5411 requests. The first uses idx -1, each next one the
        // last row's idx (14, then 4), and the third page came back short, so the fourth scroll
        // asks for nothing.
        assertEquals(Arrays.asList(-1, 14, 4), idxs());
        assertEquals(23, rows.getCount());
        assertEquals("적립\n2025-06-03 07:00\n운행 완료 적립\n500\n13500\n메모 : \n", Device.text(rows.getView(0, null, list)));

        // refused: not enough mileage
        driver("D0001", d -> d.mileage = 1200);
        // With 1200 mileage, the purchase is refused after the confirmation.
        mileage.findViewById(R.id.btn_item_pay).performClick();
        click(Device.waitForDialog("배차 우선권 1회을(를) 구매합니다."), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the refusal", 10000, () -> "마일리지가 부족합니다.".equals(ShadowToast.getTextOfLatestToast()));

        // With 13500, the purchase goes through: the list reloads from the top (a fourth 5411
        // request with idx -1), and the new first row is the purchase, 5000 taken, 8500 left.
        driver("D0001", d -> d.mileage = 13500);
        mileage.findViewById(R.id.btn_item_pay).performClick();
        click(Device.waitForDialog("(보유 마일리지 13,500점)"), DialogInterface.BUTTON_POSITIVE, "확인");
        Device.waitUntil("the list from the top", 10000, () -> idxs().size() >= 4 && rows.getCount() >= 10
                && Device.text(rows.getView(0, null, list)).contains("아이템 구매"));
        // The item bought is sent as item account code 31.
        assertEquals(31, last(5421).get("itemAccountCode").getAsInt());
        assertEquals(-1, (int) idxs().get(3));
        assertTrue(Device.text(rows.getView(0, null, list)).contains("배차 우선권 1회\n5000\n8500\n메모 : 아이템 구매\n"));
        assertEquals(8500, server.state().driverByCode("D0001").mileage);
    }

    @Test
    public void historyTabShowsTheWorkResult() {
        MainActivity main = Device.login();
        View history = openHistory(main);
        // The history tab fills its counts after a request, so the test waits for the dispatch
        // count before checking all of them.
        Device.waitUntil("the work result", 10000, () -> text(history, R.id.history_dispatch_count).length() > 0);
        assertEquals("4건", text(history, R.id.history_dispatch_count));
        assertEquals("2건", text(history, R.id.history_complete_count));
        assertEquals("1건", text(history, R.id.history_cancel_customer_count));
        assertEquals("1건", text(history, R.id.history_cancel_driver_count));
        assertEquals("55,000원", text(history, R.id.history_charge_sum));
        assertEquals("11,000원", text(history, R.id.history_call_charge));
        assertEquals("3,000원", text(history, R.id.history_penalty));
        assertEquals("41,000원", text(history, R.id.history_total_in_amount));
        assertEquals("52,000원", text(history, R.id.history_current_balance));
    }

    @Test
    public void webPagesLoadThisDriversAddressAndTurnTheirDialogsIntoTheApps() throws Exception {
        MainActivity main = Device.login();
        final View card = openCard(main);
        // The history tab's view exists only after the tab is opened, so the openers read it
        // through this one-element array.
        final View[] history = new View[1];
        // Opens the history tab and stores its view, run by each history opener before its tap.
        Runnable historyTab = () -> history[0] = openHistory(main);
        // The evaluate-agency page's dialogs are titled with the screen's name from the app's
        // strings.
        String evaluate = app.getString(R.string.evaluate_agency_activity_name);
        // screen, how the driver opens it, its page, the titles of its alert and confirm ("" untitled, null none)
        Object[][] pages = {
                {RealAccountInfoActivity.class, tap(card, R.id.aboutme_txt_real_accout_number), "RealAccountInfo", "트리콜", "출금신청"},
                {CustomerSatisfactionActivity.class, tap(card, R.id.aboutme_txt_customer_satisfaction), "CustomerSatisfaction", "", ""},
                {EmploymentInsuranceActivity.class, tap(card, R.id.aboutme_txt_employment_insurance), "EmploymentInsurance", "", ""},
                {CardRegisterActivity.class, tap(card, R.id.aboutme_txt_card_number), "CardRegister", "", ""},
                {EvaluateAgencyActivity.class, menu(main, R.id.menu_evaluate_agency), "EvaluateAgency", evaluate, evaluate},
                {HistoryDetailActivity.class, tap(history, historyTab, R.id.btn_history_detail), "HistoryDetail", "", ""},
                {HistoryPointActivity.class, tap(history, historyTab, R.id.btn_history_point), "PointHistory", null, null},
                {HistoryBillingCardActivity.class, tap(history, historyTab, R.id.btn_card_billing), "CardBillingHistory", null, null},
                {HistoryAppPromotionActivity.class, tap(history, historyTab, R.id.btn_history_app_promotion), "AppPromotionHistory", null, null},
                {HistoryAllocationPriorityCandyPlusActivity.class, tap(history, historyTab, R.id.btn_history_allocation_priority_candy_plus),
                        "CandyPlusHistory", "로얄젤리", "로얄젤리"},
                {HistoryAllocationPriorityCandyActivity.class, tap(history, historyTab, R.id.btn_history_allocation_priority_candy),
                        "CandyHistory", "박카스", "박카스"},
                {HistoryAllocationPriorityRainyActivity.class, tap(history, historyTab, R.id.btn_history_allocation_priority_rainy),
                        "RainyHistory", "우천시 출근 배차혜택", "우천시 출근 배차혜택"},
        };
        // Every page is loaded from the server's own port on the loopback address, by the name in
        // the table's third column.
        String host = "http://127.0.0.1:" + server.getPort() + "/";
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) page[0];
            ((Runnable) page[1]).run();
            // Device.waitFor returns the activity the opener started, and its decor view holds the
            // WebView.
            Activity screen = Device.waitFor(type);
            WebView web = (WebView) Device.find(screen.getWindow().getDecorView(), WebView.class);
            String url = shadowOf(web).getLastLoadedUrl();
            String prefix = host + page[2] + "?DriverCode=";
            assertTrue(url, url.startsWith(prefix));
            // Whatever follows DriverCode= is the driver code. On the account page it is
            // URL-decoded and then AES-decoded with the app's key before the comparison.
            String code = url.substring(prefix.length());
            if (type == RealAccountInfoActivity.class)
                code = AES256Cipher.AES_Decode(URLDecoder.decode(code, "UTF-8"), TMobile.AES_KEY);
            assertEquals(url, "D0001", code);
            // A page alert with the table's title is answered through the app's dialog, and the
            // page sees it confirmed. The confirm case below is cancelled. A null title skips the
            // check.
            if (page[3] != null)
                assertEquals(type.getSimpleName(), "confirmed", Device.pageDialog(web, false, (String) page[3]));
            if (page[4] != null)
                assertEquals(type.getSimpleName(), "cancelled", Device.pageDialog(web, true, (String) page[4]));
            // The screen is finished and its result code read before Device.follow runs what
            // finishing queued.
            screen.finish();
            int result = shadowOf(screen).getResultCode();    // what finish hands back
            Device.follow();
            if (type == RealAccountInfoActivity.class) {
                // back from the account page: OK, and the card is asked for again
                assertEquals(Activity.RESULT_OK, result);
                // For the account page, the result is handed back to the main activity, which then
                // asks for the card again with one more 5041 request.
                final int cards = sent(5041).size();
                shadowOf(main).receiveResult(screen.getIntent(), result, null);
                Device.waitUntil("the card again", 10000, () -> sent(5041).size() > cards);
            }
        }
    }

    // helpers

    private interface Change {
        /**
         * One edit to a server driver record, run while driver holds the state's lock.
         */
        void apply(State.Driver driver);
    }

    /**
     * Looks the driver up by code and applies the change inside a synchronized block on
     * server.state(), the lock the other server edits in these tests also take.
     */
    private void driver(String code, Change change) {
        synchronized (server.state()) {
            change.apply(server.state().driverByCode(code));
        }
    }

    /** Taps the card tab and waits for the card. */
    private static View openCard(MainActivity main) {
        // The card is ready once the name is filled in and the progress bar is hidden.
        View page = openTab(main, AboutMeFragment.class);
        Device.waitUntil("the card", 10000, () -> text(page, R.id.aboutme_txt_myname).length() > 0
                && !visible(page, R.id.aboutme_progressbar));
        return page;
    }

    private static View openHistory(MainActivity main) {
        return openTab(main, HistoryFragment.class);
    }

    private static View openTab(MainActivity main, Class<?> fragment) {
        // Walks the pager's items from position 0 until one is an instance of the requested
        // fragment class.
        int position = 0;
        while (!fragment.isInstance(main.mViewPagerAdapter.getItem(position)))
            position++;
        // The tab is clicked only when the pager is elsewhere, and then the test waits for the
        // fragment to be resumed with a view.
        if (main.mViewPager.getCurrentItem() != position)
            ((android.view.ViewGroup) main.findViewById(R.id.layout_tabs)).getChildAt(position).performClick();
        final int tab = position;
        Device.waitUntil("the tab", 10000, () -> main.mViewPagerAdapter.getItem(tab).isResumed()
                && main.mViewPagerAdapter.getItem(tab).getView() != null);
        return main.mViewPagerAdapter.getItem(tab).getView();
    }

    /**
     * Deferred, so the table can be built before the screens are opened.
     */
    private static Runnable tap(View view, int id) {
        return () -> view.findViewById(id).performClick();
    }

    /**
     * Opens the tab first, since the stored view is set only then, and taps the button found in
     * it.
     */
    private static Runnable tap(View[] tab, Runnable open, int id) {
        return () -> {
            open.run();
            tab[0].findViewById(id).performClick();
        };
    }

    /**
     * Picks the menu item as if chosen from the options menu, through a RoboMenuItem with that id.
     */
    private static Runnable menu(MainActivity main, int id) {
        return () -> main.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /**
     * Only VISIBLE counts: both INVISIBLE and GONE read as not visible.
     */
    private static boolean visible(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The idx of every 5411 request the server received, in the order they arrived.
     */
    private List<Integer> idxs() {
        List<Integer> idxs = new ArrayList<>();
        for (JsonObject request : server.received())
            if (request.get("type").getAsInt() == 5411)
                idxs.add(request.get("idx").getAsInt());
        return idxs;
    }

}
