/*
 * Checks settings reached from the main menu, end to end. Preference changes must reach the order
 * requests and rows, and alarm choices must be stored only on confirm. Server refusals must roll
 * back the sharing box and the leave-area radius, and the destination agreement must accept only
 * the exact phrase. The web setting screens must load this driver's page and turn page dialogs
 * into app dialogs. Preferences are driven by helpers that either set a ListPreference's value or
 * click the matching settings row, then let queued work run with Device.follow. Server state is
 * changed through driver(), which holds the state's lock while a Change is applied.
 */
package com.miroro.tmobile;

import static com.miroro.tmobile.Device.click;
import static com.miroro.tmobile.Device.sent;
import static com.miroro.tmobile.Device.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miroro.tmobile.Messages.PublicOrderSheetData;
import com.miroro.tmobile.orderlist.OrderListDataAdapterV2;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.settings.AutoOrderRadiusSettingActivity;
import com.miroro.tmobile.settings.DestinationOpenAgreeActivity;
import com.miroro.tmobile.settings.DestinationOpenSettingActivity;
import com.miroro.tmobile.settings.DriverAreaSettingActivity;
import com.miroro.tmobile.settings.InsideCallSettingActivity;
import com.miroro.tmobile.settings.LeaveAreaSettingActivity;
import com.miroro.tmobile.settings.PromotionAreaSettingActivity;
import com.miroro.tmobile.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;
import standin.State;

/** Settings from the main menu: order-list preferences, alarms, SMS share, leave area, destination open, web settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application cast to StandInApp. Its fields mPublicView, mDriverCondition and
     * mDestViewAgree are checked, and its line number is set.
     */
    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    /**
     * The shared server. Its state, HTTP request log and port are read by the tests.
     */
    private final StandInServer server = StandInApp.server;

    @Test
    public void radiusSortAndFontSizeReachTheOrderList() {
        MainActivity main = Device.login();
        SettingsActivity settings = openSettings(main);
        // Values are set the way the list dialog stores them. The summaries then show 20000 as
        // 20km, and the codes 2 and 30 as their labels.
        choose(settings, "public_order_raidus", "20000");
        choose(settings, "public_order_sort", "2");
        choose(settings, "font_size", "30");
        assertEquals("20km", settings.findPreference("public_order_raidus").getSummary());
        assertEquals("출발지위치순", settings.findPreference("public_order_sort").getSummary());
        assertEquals("아주 크게", settings.findPreference("font_size").getSummary());
        settings.finish();

        // the next request asks for orders within 20km by start address; the rows come in the large size
        RecyclerView rows = orderList(main);
        // The count taken before the wait makes it end only on a request sent after the change.
        // That request must carry radius 20000 and sort 2.
        final int sent = sent(5171).size();
        Device.waitUntil("the next order request", 15000, () -> sent(5171).size() > sent);
        assertEquals(20000, last(5171).get("radius").getAsInt());
        assertEquals(2, last(5171).get("sort").getAsInt());
        // Sort 2 orders the rows by start address, giving 1004, 1001, 1003. At least one row must
        // be laid out before its text view is read.
        Device.waitUntil("rows by start address", 15000, () -> seqs(rows).equals(Arrays.asList(1004, 1001, 1003)) && rows.getChildCount() > 0);
        TextView departure = rows.getChildAt(0).findViewById(R.id.txt_orderlist_departure);
        assertEquals("여의도 IFC몰", departure.getText().toString());
        // 30 sp converted to pixels with the display metrics must equal the row's text size, to
        // within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, app.getResources().getDisplayMetrics()),
                departure.getTextSize(), 0.01);

        settings = openSettings(main);
        // Sort 3 gives the rows in ascending order number: 1001, 1003, 1004.
        choose(settings, "public_order_sort", "3");
        assertEquals("OPEN-ID오름순", settings.findPreference("public_order_sort").getSummary());
        settings.finish();
        Device.waitUntil("rows by order number", 15000, () -> seqs(rows).equals(Arrays.asList(1001, 1003, 1004)));
        assertEquals(3, last(5171).get("sort").getAsInt());
    }

    @Test
    public void newListViewIsLoggedAndUsed() {
        MainActivity main = Device.login();
        SettingsActivity settings = openSettings(main);
        // Choosing view 0 updates mPublicView at once. The app then logs the choice with an HTTP
        // GET carrying the driver code and ViewVersion=0.
        choose(settings, "public_order_view", "0");
        assertEquals(0, app.mPublicView);
        Device.waitUntil("the app log", 10000,
                () -> server.httpRequests().contains("GET /SmartAPI/DriverAppLog?DriverCode=D0001&ViewVersion=0"));
        settings.finish();

        RecyclerView rows = orderList(main);
        Device.waitUntil("the order rows", 15000, () -> rows.getChildCount() > 0);
        // The rebuilt order list is backed by the V2 adapter.
        assertTrue(rows.getAdapter() instanceof OrderListDataAdapterV2);
    }

    @Test
    public void alarmChoicesAreSavedOnlyWhenConfirmed() {
        MainActivity main = Device.login();
        SettingsActivity settings = openSettings(main);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String title = app.getString(R.string.title_dialog_setting_alarm_orderlist_update);

        tap(settings, "update_alarm");
        AlertDialog alarms = Device.waitForDialog(title);
        // checked() gives one character per item, 1 for checked, so "111" means all three start
        // checked.
        assertEquals("111", checked(alarms));
        pick(alarms, 0);
        pick(alarms, 2);
        // Cancelling after toggling items 0 and 2 saves nothing, so the vibe key is still absent
        // from preferences.
        click(alarms, DialogInterface.BUTTON_NEGATIVE, "취소");
        assertFalse(preferences.contains("alarm_vibe"));

        tap(settings, "update_alarm");
        alarms = Device.waitForDialog(title);
        assertEquals("111", checked(alarms));
        pick(alarms, 1);
        // Unchecking item 1 and confirming saves all three keys: vibe true, bell false, popup
        // true.
        click(alarms, DialogInterface.BUTTON_POSITIVE, "확인");
        assertTrue(preferences.getBoolean("alarm_vibe", false));
        assertFalse(preferences.getBoolean("alarm_bell", true));
        assertTrue(preferences.getBoolean("alarm_popup", false));

        tap(settings, "update_alarm");
        // The dialog rebuilds its checks from the saved values, so it now reads 101.
        assertEquals("101", checked(Device.waitForDialog(title)));
    }

    @Test
    public void smsShareIsSentAndRolledBackWhenTheServerRefuses() {
        MainActivity main = Device.login();
        SettingsActivity settings = openSettings(main);
        CheckBoxPreference share = (CheckBoxPreference) settings.findPreference("share_sms");
        assertTrue(share.isChecked());
        // Counted first, so the end of the test can check that exactly two 5301 requests went out.
        int sent = sent(5301).size();

        tap(settings, "share_sms");
        // Unticking sends 5301 with agreeYN and shareYN both 0. The server stores 0 and the box
        // ends unchecked.
        Device.waitUntil("the answer", 10000, () -> "설정동기화성공".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, last(5301).get("agreeYN").getAsInt());
        assertEquals(0, last(5301).get("shareYN").getAsInt());
        assertEquals(0, server.state().driverByCode("D0001").shareSMS);
        assertFalse(share.isChecked());

        // refused: the box goes back to what the server holds, with no second request
        driver("D0001", d -> d.shareSMSFailYN = true);
        tap(settings, "share_sms");
        Device.waitUntil("the refusal", 10000, () -> "실패:설정을 저장하지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request asked for shareYN 1, yet the box, the saved preference and the
        // server all stay at 0.
        assertEquals(1, last(5301).get("shareYN").getAsInt());
        assertFalse(share.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("share_sms", true));
        assertEquals(sent + 2, sent(5301).size());
        assertEquals(0, server.state().driverByCode("D0001").shareSMS);
    }

    @Test
    public void leaveAreaRadiusIsAppliedRolledBackOrNotFound() {
        MainActivity main = Device.login();
        SettingsActivity settings = openSettings(main);
        tap(settings, "leave_call");
        LeaveAreaSettingActivity leave = Device.waitFor(LeaveAreaSettingActivity.class);
        Spinner spinner = leave.findViewById(R.id.spinner_leave_area_radius);
        View apply = leave.findViewById(R.id.btn_apply_leave_setting);
        WebView map = leave.findViewById(R.id.webview_leave_area);
        // The map URL ends with the radius in metres. The first load uses 2000, the spinner shows
        // 2km, and apply starts disabled until the choice differs.
        String mapUrl = host() + "LeaveAreaMap?latitude=37.5665&longitude=126.978&radius=";
        Device.waitUntil("the leave area", 10000, () -> "태평로1가".equals(text(leave, R.id.txt_leave_dong)));
        assertEquals(mapUrl + 2000, shadowOf(map).getLastLoadedUrl());
        assertEquals("2km", spinner.getSelectedItem());
        assertFalse(apply.isEnabled());

        // Item 3 is 1.5 km. Picking it reloads the map with 1500 and enables apply.
        spinner.setSelection(3);
        Device.waitUntil("the preview", 10000, () -> apply.isEnabled());
        assertEquals(mapUrl + 1500, shadowOf(map).getLastLoadedUrl());
        apply.performClick();
        Device.waitUntil("the answer", 10000, () -> "적용성공".equals(ShadowToast.getTextOfLatestToast()));
        // Apply sends 5341 with 1500, the server stores it, and apply is disabled again.
        assertEquals(1500, last(5341).get("radius").getAsInt());
        assertEquals(1500, server.state().driverByCode("D0001").homeLocation.radius);
        assertFalse(apply.isEnabled());

        // refused: back to the saved radius
        driver("D0001", d -> d.homeLocationFailYN = true);
        // Item 4 asks for 1000. After the refusal, the spinner, the map and the button return to
        // the saved 1.5 km.
        spinner.setSelection(4);
        Device.waitUntil("the preview", 10000, () -> apply.isEnabled());
        apply.performClick();
        Device.waitUntil("the refusal", 10000, () -> "적용실패".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, last(5341).get("radius").getAsInt());
        Device.waitUntil("the roll-back", 10000, () -> "1.5km".equals(spinner.getSelectedItem()));
        assertEquals(mapUrl + 1500, shadowOf(map).getLastLoadedUrl());
        assertFalse(apply.isEnabled());
        leave.finish();

        // no leave area: the screen can only be closed
        driver("D0001", d -> d.homeLocation = null);
        tap(settings, "leave_call");
        // Confirming the failure dialog leaves no LeaveAreaSettingActivity current.
        click(Device.waitForDialog("퇴근지역 정보 조회에 실패하였습니다.\n재시도 하십시오."), DialogInterface.BUTTON_POSITIVE, "확인");
        assertTrue(Device.current(LeaveAreaSettingActivity.class) == null);
    }

    @Test
    public void destinationOpenIsAgreedOnlyWithTheExactRequest() {
        // This line number logs in as driver D0002. At launch that driver must first agree to SMS
        // sharing before the main screen appears.
        app.setLineNumber("01023456789");
        Device.launch();
        click(Device.waitForDialog("문자 정보 공유에 동의하셔야"), DialogInterface.BUTTON_POSITIVE, "동의");
        MainActivity main = Device.waitFor(MainActivity.class);
        SettingsActivity settings = openSettings(main);
        tap(settings, "open_destination");
        DestinationOpenAgreeActivity agree = Device.waitFor(DestinationOpenAgreeActivity.class);
        // The request date is today's date in the screen's own pattern and the device's locale.
        String today = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.getDefault()).format(new Date());
        assertTrue(Device.text(agree.getWindow().getDecorView()).contains("소 속 : 미로로대리운전\n성 명 : 이서연\n요청일 : " + today + "\n"));
        assertEquals(host() + "DestViewAgree.html", shadowOf((WebView) agree.findViewById(R.id.webViewAgree)).getLastLoadedUrl());

        ((EditText) agree.findViewById(R.id.edtAgree)).setText("요청 합니다");
        agree.findViewById(R.id.btnAgree).performClick();
        assertEquals("요청합니다 라고 입력하셔야 합니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) agree.findViewById(R.id.edtAgree)).setText("요청합니다");
        agree.findViewById(R.id.btnAgree).performClick();
        Device.waitUntil("the agreement", 10000, agree::isFinishing);
        assertEquals(1, sent(5451).size());
        assertEquals(1, app.mDestViewAgree);
        assertEquals(1, server.state().driverByCode("D0002").destViewAgree);

        // from now on the setting opens the destination page
        settings.finish();
        tap(openSettings(main), "open_destination");
        assertNotNull(Device.waitFor(DestinationOpenSettingActivity.class));
    }

    @Test
    public void webSettingsLoadThisDriversAddressAndTurnTheirDialogsIntoTheApps() {
        MainActivity main = Device.login();
        final SettingsActivity settings = openSettings(main);
        String driverArea = app.getString(R.string.driver_area_setting_activity_name);
        String promotionArea = app.getString(R.string.promotion_area_setting_activity_name);
        // screen, how the driver opens it, its page, the titles of its alert and confirm ("" untitled, null none)
        Object[][] pages = {
                {InsideCallSettingActivity.class, (Runnable) () -> tap(settings, "inside_call"), "InsideCallSetting", "", null},
                {AutoOrderRadiusSettingActivity.class, (Runnable) () -> tap(settings, "auto_order_radius"), "AutoDispatchRadiusSetting", "", null},
                {DestinationOpenSettingActivity.class, (Runnable) () -> tap(settings, "open_destination"), "DestinationOpenSetting", "", null},
                {DriverAreaSettingActivity.class, menu(main, R.id.menu_driver_area), "DriverAreaSetting", driverArea, driverArea},
                {PromotionAreaSettingActivity.class, menu(main, R.id.menu_promotion_area), "PromotionAreaSetting", promotionArea, promotionArea},
        };
        // Each row opens its screen, finds its WebView, and checks that the URL carries
        // DriverCode. A page alert (false) must end "confirmed". When a confirm title is given, a
        // page confirm (true) must end "cancelled".
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) page[0];
            ((Runnable) page[1]).run();
            Activity screen = Device.waitFor(type);
            WebView web = (WebView) Device.find(screen.getWindow().getDecorView(), WebView.class);
            // The URL is the server's base plus the page name, with this driver's code as the only
            // query.
            assertEquals(host() + page[2] + "?DriverCode=D0001", shadowOf(web).getLastLoadedUrl());
            assertEquals(type.getSimpleName(), "confirmed", Device.pageDialog(web, false, (String) page[3]));
            if (page[4] != null)
                assertEquals(type.getSimpleName(), "cancelled", Device.pageDialog(web, true, (String) page[4]));
            screen.finish();
            // Each screen is finished and its queued work run before the next opens, so waitFor
            // finds the new screen rather than the old one.
            Device.follow();
        }
    }

    // helpers

    private interface Change {
        /**
         * One edit to a single driver in the server state. driver() calls it while holding the
         * state's lock.
         */
        void apply(State.Driver driver);
    }

    private void driver(String code, Change change) {
        // The lock is held for the whole edit, so the driver record is changed while the state's
        // monitor is held.
        synchronized (server.state()) {
            change.apply(server.state().driverByCode(code));
        }
    }

    private String host() {
        // The server's base URL on loopback with its port. Page paths and map queries are appended
        // to it.
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    private static SettingsActivity openSettings(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // Selecting the menu item starts the activity, and follow() lets that start run before
        // waitFor looks for it.
        Device.follow();
        return Device.waitFor(SettingsActivity.class);
    }

    /** A list choice as its dialog stores it (the screen has no change listener on the preference). */
    @SuppressWarnings("deprecation")
    private static void choose(SettingsActivity settings, String key, String value) {
        ((ListPreference) settings.findPreference(key)).setValue(value);
        // Lets the work queued by the value change run before the caller reads summaries or app
        // fields.
        Device.follow();
    }

    /** Taps a row of the settings list. */
    @SuppressWarnings("deprecation")
    private static void tap(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Finds the row holding the same Preference instance and clicks it as a tap would. A
            // key with no row fails the test.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Device.follow();
                return;
            }
        }
        fail("no row " + key);
    }

    private static Runnable menu(MainActivity main, int id) {
        // Deferred so the table of web screens can be built before any of them is opened.
        return () -> main.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** The order list after a clock-in (the server's state too, or its next report sets it back). */
    private RecyclerView orderList(MainActivity main) {
        synchronized (server.state()) {
            server.state().driverByCode("D0001").driverCondition = "1001";
            // The app's condition is set together with the server's, while the lock is held.
            app.mDriverCondition = "1001";
        }
        // Rebuilding the pager adapter puts the order list at page 2. The wait ends when that
        // fragment is resumed.
        main.setViewPagerAdapter();
        Device.waitUntil("the order list", 10000, () -> main.mViewPagerAdapter.getItem(2) instanceof OrderListFragment
                && main.mViewPagerAdapter.getItem(2).isResumed());
        return main.mViewPagerAdapter.getItem(2).getView().findViewById(R.id.orderlist_list);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> seqs(RecyclerView rows) {
        List<Integer> seqs = new ArrayList<>();
        // Order numbers in the order of the adapter's current list, which are the rows after the
        // last applied diff.
        for (PublicOrderSheetData order : ((androidx.recyclerview.widget.ListAdapter<PublicOrderSheetData, ?>) rows.getAdapter()).getCurrentList())
            seqs.add(order.getOrderSheetSEQ());
        return seqs;
    }

    private static String checked(AlertDialog dialog) {
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            checked.append(dialog.getListView().isItemChecked(i) ? '1' : '0');
        return checked.toString();
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // The item id passed is the position itself, and follow() lets the dialog's click handling
        // run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Device.follow();
    }

    private static String text(Activity activity, int id) {
        // Text of a TextView in the activity. The caller must pass an id that belongs to a
        // TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
