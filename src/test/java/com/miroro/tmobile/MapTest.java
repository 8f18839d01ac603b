/*
 * Exercises the map tab, the HelperFragment at pager index 5, against StandInServer. Markers,
 * circles and polylines are read back from the GoogleMap through MapContents and Shapes, counters
 * from the tab's TextViews, and server traffic from httpRequests(). Tests log in, open the tab and
 * get its GoogleMap through getMapAsync. They then change the server's state under its lock and
 * wait for the tab's periodic scans to redraw. Menu taps go through onMenuItemSelected, and
 * outgoing intents such as calls and camera requests are read from Device.outside.
 */
package com.miroro.tmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapContents;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Shapes;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miroro.tmobile.helper.HelperFragment;
import com.miroro.tmobile.helper.RouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** The map tab (위치정보): drivers, vehicles and their routes, the current order, receipts, QR boarding. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private final StandInApp app = (StandInApp) RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInApp.server;

    @Test
    public void mapShowsTheDriversAndVehiclesAroundThePhoneAndFollowsThem() {
        MainActivity main = loginClockedIn("D0001");
        HelperFragment tab = openMapTab(main);
        GoogleMap map = map(tab);

        // within 3 km of city hall: D0010, D0011 (asks for a vehicle), D0012, D0014; not the phone's own driver
        Device.waitUntil("the scans drawn", 15000, () -> MapContents.markers(map).size() == 7);
        assertEquals("4", counter(tab, R.id.text_driver_count_total));
        assertEquals("3", counter(tab, R.id.text_driver_count_normal));
        assertEquals("1", counter(tab, R.id.text_driver_count_vehicle));
        // Three normal-driver icons and one pick-driver icon, matching the normal and vehicle
        // counters above.
        assertEquals(3, count(map, R.drawable.marker_ic_normal_driver));
        assertEquals(1, count(map, R.drawable.marker_ic_pick_driver));
        assertEquals(R.drawable.marker_ic_vehicle_ready, Shapes.icon(titled(map, "S-101")));
        assertEquals(R.drawable.marker_ic_vehicle_running_full, Shapes.icon(titled(map, "S-102")));
        assertEquals(R.drawable.marker_ic_vehicle_back, Shapes.icon(titled(map, "S-201")));
        // The scan request carries the phone's position and a radius of 3000, the 3 km named
        // above.
        assertTrue(server.httpRequests().contains("GET /HelpService.asmx/DriverScan?DriverCode=D0001&Latitude=37.5665&Longitude=126.978&Radius=3000"));
        // the phone's 500 m circle
        assertEquals(1, MapContents.circles(map).size());
        assertEquals(new LatLng(37.5665, 126.978), Shapes.center(MapContents.circles(map).get(0)));
        assertEquals(500, Shapes.radius(MapContents.circles(map).get(0)), 0);

        // the polls: a driver drives away, a vehicle turns back to waiting
        synchronized (server.state()) {
            server.state().driverByCode("D0014").latitude = 37.3;
            server.state().vehicle("V201").state = "1002";
        }
        // D0014 moving to latitude 37.3 drops the total from 4 to 3 and the markers from 7 to 6.
        // S-201 is looked up again on each check, and the null test keeps a moment without that
        // marker from throwing.
        Device.waitUntil("the next polls", 12000, () -> "3".equals(counter(tab, R.id.text_driver_count_total))
                && titled(map, "S-201") != null && Shapes.icon(titled(map, "S-201")) == R.drawable.marker_ic_vehicle_ready);
        assertEquals(6, MapContents.markers(map).size());
    }

    @Test
    public void vehicleMarkerShowsItsRouteCallAndPath() {
        MainActivity main = loginClockedIn("D0001");
        HelperFragment tab = openMapTab(main);
        GoogleMap map = map(tab);
        // S-201 being present means the vehicle scan has been drawn, so the vehicle markers can be
        // tapped.
        Device.waitUntil("the vehicles", 15000, () -> titled(map, "S-201") != null);
        View panel = tab.getView().findViewById(R.id.layout_vehicle);

        // Tapping S-101 fetches its route through CarRouteInfo and fills the layout_vehicle panel.
        MapContents.tap(map, titled(map, "S-101"));
        Device.waitUntil("the route", 10000, () -> Device.text(panel).contains("을지로입구역"));
        String shown = Device.text(panel);
        // The expected texts are newline-separated, so these checks also fix the order of the
        // lines shown.
        assertTrue(shown, shown.contains("S-101(1)명\n"));
        assertTrue(shown, shown.contains("을지로3가역\n동대문역사문화공원역\n"));
        assertTrue(shown, shown.contains("동대문\n을지로\n800m\n장충단로\n1.2km\n시청\n퇴계로\n1.5km\n"));
        assertTrue(server.httpRequests().contains("GET /CarService.asmx/CarRouteInfo?CarCode=V101"));

        // The call button sends ACTION_CALL to the vehicle's number; Device.follow lets the
        // click's work finish before the last outside intent is read.
        tab.getView().findViewById(R.id.button_call).performClick();
        Device.follow();
        assertEquals(Intent.ACTION_CALL, last(Device.outside).getAction());
        assertEquals(Uri.parse("tel:01077778888"), last(Device.outside).getData());

        // The route button opens RouteActivity, which shows the same stops plus the service note;
        // finishing it returns to the tab.
        tab.getView().findViewById(R.id.button_route).performClick();
        RouteActivity route = Device.waitFor(RouteActivity.class);
        Device.waitUntil("the route screen", 5000, () -> Device.text(route.getWindow().getDecorView()).contains("800m"));
        shown = Device.text(route.getWindow().getDecorView());
        assertTrue(shown, shown.contains("21시 이후 10분 간격 운행\n"));
        assertTrue(shown, shown.contains("동대문\n을지로\n800m\n장충단로\n1.2km\n"));
        route.finish();
        Device.follow();

        // a vehicle without a route shows its path only; one without a number can't be called
        MapContents.tap(map, titled(map, "S-102"));
        Device.waitUntil("the path", 10000, () -> Device.text(panel).contains("광화문 → 서대문 → 신촌"));
        assertTrue(Device.text(panel).contains("S-102(2)명\n"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.button_route).getVisibility());
        MapContents.tap(map, titled(map, "S-201"));
        Device.waitUntil("S-201", 10000, () -> Device.text(panel).contains("S-201(0)명"));
        // Counting outside intents before the click shows that S-201's call button sends nothing.
        int calls = Device.outside.size();
        tab.getView().findViewById(R.id.button_call).performClick();
        Device.follow();
        assertEquals(calls, Device.outside.size());

        // Close hides the panel, a tap on a vehicle shows it again, and a tap on a driver marker
        // hides it.
        tab.getView().findViewById(R.id.button_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        MapContents.tap(map, titled(map, "S-101"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        MapContents.tap(map, markerWith(map, R.drawable.marker_ic_pick_driver));    // not a vehicle: the panel goes
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void currentOrderIsDrawnWithItsDistance() {
        app.setLineNumber("01090123456");    // D0009, driving order 1006 (강남역 2번 출구 → 분당 정자동)
        MainActivity main = Device.login();
        // mAllocationInfo is filled once the app has loaded the current order; only then is the
        // map tab opened.
        Device.waitUntil("the current order", 20000, () -> app.mAllocationInfo != null);
        HelperFragment tab = openMapTab(main);
        GoogleMap map = map(tab);

        // Two lines: the phone's position to the pickup, then the pickup to the destination.
        Device.waitUntil("the order's lines", 5000, () -> MapContents.polylines(map).size() == 2);
        assertEquals(Arrays.asList(new LatLng(37.5665, 126.978), new LatLng(37.4981, 127.0276)),
                Shapes.points(MapContents.polylines(map).get(0)));
        assertEquals(Arrays.asList(new LatLng(37.4981, 127.0276), new LatLng(37.367, 127.108)),
                Shapes.points(MapContents.polylines(map).get(1)));
        assertEquals(new LatLng(37.4981, 127.0276), Shapes.position(markerWith(map, R.drawable.marker_ic_start)));
        assertEquals(new LatLng(37.367, 127.108), Shapes.position(markerWith(map, R.drawable.marker_ic_end)));
        // The expected text is the Location.distanceBetween result from the phone to the pickup,
        // truncated to whole metres and formatted with grouping separators.
        float[] meters = new float[1];
        Location.distanceBetween(37.5665, 126.978, 37.4981, 127.0276, meters);
        assertEquals(String.format("거리 : %,d m", (int) meters[0]), counter(tab, R.id.text_view_distance));

        // redrawn every second, not piled up
        Device.pause(2500);
        // After 2.5 seconds of redraws there are still two polylines and one start marker, so each
        // redraw replaces the previous shapes.
        assertEquals(2, MapContents.polylines(map).size());
        assertEquals(1, count(map, R.drawable.marker_ic_start));
    }

    @Test
    public void menuFindsReceiptsShowsHelpClearsTheMapAndEndsWork() {
        MainActivity main = loginClockedIn("D0001");
        HelperFragment tab = openMapTab(main);
        GoogleMap map = map(tab);
        Device.waitUntil("the scans drawn", 15000, () -> MapContents.markers(map).size() == 7);

        // 명동, 소공동, 인사동, 충정로 are within 3 km; 역삼동 and 여의도동 are not
        tap(main, R.id.menu_receipt_scan);
        Device.waitUntil("the receipts", 10000, () -> count(map, R.drawable.marker_ic_forecast_receipt_info) == 4);
        assertTrue(ShadowToast.showedToast("접수예측정보 4 건 조회"));
        assertTrue(server.httpRequests().contains("GET /HelpService.asmx/ReceiptScan?DriverCode=D0001&Latitude=37.5665&Longitude=126.978"));

        tap(main, R.id.menu_vehicle_scan);
        // The toast reports the three vehicles in the server's state.
        Device.waitUntil("the vehicle toast", 10000, () -> ShadowToast.showedToast("3 대 검색완료"));

        tap(main, R.id.menu_help);
        assertTrue(Device.text(Device.dialog().getWindow().getDecorView()).contains("도움말"));
        Device.dialog().dismiss();

        // clear: nothing left but the phone's circle, and the polls stop
        quietPolls();
        tap(main, R.id.menu_clear);
        assertEquals(0, MapContents.markers(map).size());
        assertEquals("0", counter(tab, R.id.text_driver_count_total));
        // The scan count taken before a 6 second pause must be unchanged after it, showing the
        // clear stopped the polls.
        final int scans = scans();
        Device.pause(6000);
        assertEquals(scans, scans());
        assertEquals(0, MapContents.markers(map).size());
        assertEquals(1, MapContents.circles(map).size());

        tap(main, R.id.menu_end_work);
        // Ending work finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void vehicleScanAnsweredTwiceOrWhilePausedKeepsOnePoll() {
        MainActivity main = loginClockedIn("D0001");
        HelperFragment tab = openMapTab(main);
        map(tab);
        // Waiting for quiet keeps earlier scans out of the counts below.
        quietPolls();

        // two taps before the first answer: one poll 5 s on, not one per answer
        final int sent = vehicleScans();
        tap(main, R.id.menu_vehicle_scan);
        tap(main, R.id.menu_vehicle_scan);
        Device.pause(7000);
        // Two taps send two scans, and within 7 seconds exactly one follow-up poll is added: sent
        // + 3.
        assertEquals(sent + 3, vehicleScans());

        // the pager pauses the tab before the answer: no poll while paused, the polls again on resume
        quietPolls();
        final int before = vehicleScans();
        tap(main, R.id.menu_vehicle_scan);
        // Capping the tab at STARTED pauses it as the pager would. The one scan sent by the tap is
        // answered while paused and must not schedule another.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(tab, Lifecycle.State.STARTED).commitNow();
        Device.pause(6500);
        assertEquals(before + 1, vehicleScans());
        // Resuming restarts polling: two more scans within 10 seconds bring the count to before +
        // 3.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(tab, Lifecycle.State.RESUMED).commitNow();
        Device.waitUntil("the polls again", 10000, () -> vehicleScans() == before + 3);
    }

    @Test
    public void menuScansSayWhenNothingIsFoundOrTheServerIsGone() {
        MainActivity main = loginClockedIn("D0001");
        synchronized (server.state()) {     // before the tab's own scans, so no older answer comes late
            for (State.Driver driver : server.state().drivers)
                driver.latitude = 0;
            server.state().vehicles.clear();
            server.state().receipts.clear();
        }
        HelperFragment tab = openMapTab(main);
        map(tab);

        tap(main, R.id.menu_driver_scan);
        Device.waitUntil("no drivers", 10000, () -> ShadowToast.showedToast("주변에 대기중인 기사가 없습니다."));
        assertEquals("0", counter(tab, R.id.text_driver_count_total));
        tap(main, R.id.menu_vehicle_scan);
        Device.waitUntil("no vehicles", 10000, () -> ShadowToast.showedToast("합류차량이 없습니다."));
        tap(main, R.id.menu_receipt_scan);
        Device.waitUntil("no receipts", 10000, () -> ShadowToast.showedToast("접수예측정보가 없습니다."));
        tap(main, R.id.menu_allocation_info);
        // This toast is checked right after the tap, without waiting.
        assertTrue(ShadowToast.showedToast("배차받은 접수건이 없습니다."));

        // With the server gone, the receipt scan ends in the app's network_failure string.
        server.stop();
        tap(main, R.id.menu_receipt_scan);
        Device.waitUntil("the failure", 10000, () -> ShadowToast.showedToast(main.getString(R.string.network_failure)));
    }

    @Test
    public void qrCodeOfAVehicleBoardsAndAlights() throws Exception {
        MainActivity main = loginClockedIn("D0001");
        openMapTab(main);

        // Scanning V101 boards the driver; the server records D0001 in boardingDrivers through
        // SetDriverGetOnOff.
        assertEquals("S-101 탑승하였습니다. (탑승 2명)", scanQr(main, qr("V101")));
        assertTrue(server.state().vehicle("V101").boardingDrivers.contains("D0001"));
        assertTrue(server.httpRequests().contains("GET /CarService.asmx/SetDriverGetOnOff?CarCode=V101&DriverCode=D0001"));

        // The same code scanned again alights: the driver leaves boardingDrivers and the count
        // shown drops by one.
        assertEquals("S-101 하차하였습니다. (탑승 1명)", scanQr(main, qr("V101")));
        assertFalse(server.state().vehicle("V101").boardingDrivers.contains("D0001"));
    }

    @Test
    public void qrScanRefusesAFullVehicleAPictureWithoutACodeAndACancelledCamera() throws Exception {
        MainActivity main = loginClockedIn("D0001");
        openMapTab(main);

        // V102 is full, so the driver is not added.
        assertEquals("만차입니다. 다른 차량을 이용해 주세요.", scanQr(main, qr("V102")));
        assertFalse(server.state().vehicle("V102").boardingDrivers.contains("D0001"));

        // A blank white picture holds no QR code to decode.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals("QR 코드를 읽지 못했습니다. 다시 촬영해 주세요.", scanQr(main, blank));

        // A cancelled camera result must not add any HTTP request.
        int requests = server.httpRequests().size();
        tap(main, R.id.menu_qr_scan);
        Device.follow();
        // receiveResult delivers a result for the camera intent to MainActivity as if the camera
        // had returned.
        shadowOf(main).receiveResult(last(Device.outside), Activity.RESULT_CANCELED, null);
        Device.follow();
        assertEquals(requests, server.httpRequests().size());
    }

    // helpers

    /** Logs in the driver, clocked in (condition 1001): six tabs. */
    private MainActivity loginClockedIn(String driverCode) {
        // Set under the state's lock before login, so the driver starts out clocked in.
        synchronized (server.state()) {
            server.state().driverByCode(driverCode).driverCondition = "1001";
        }
        return Device.login();
    }

    private static HelperFragment openMapTab(MainActivity main) {
        // Switches without animation and waits until the fragment is resumed, so its view exists
        // before it is used.
        main.mViewPager.setCurrentItem(5, false);
        Device.waitUntil("the map tab", 10000, () -> main.mViewPagerAdapter.getItem(5).isResumed());
        return (HelperFragment) main.mViewPagerAdapter.getItem(5);
    }

    /** The map the tab's MapView hands out (the same one the tab draws on). */
    private static GoogleMap map(HelperFragment tab) {
        // A one-element array lets the callback store the map; waitUntil polls until the callback
        // has run.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.getView().findViewById(R.id.map_view)).getMapAsync(ready -> map[0] = ready);
        Device.waitUntil("the map", 5000, () -> map[0] != null);
        return map[0];
    }

    /** A menu tap as the activity receives it: its own items first, then the page's. */
    private static void tap(MainActivity main, int id) {
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        Device.follow();
    }

    private static String counter(HelperFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /**
     * Counts the markers whose icon is the given drawable id.
     */
    private static int count(GoogleMap map, int icon) {
        int count = 0;
        for (Marker marker : MapContents.markers(map))
            if (Shapes.icon(marker) == icon)
                count++;
        return count;
    }

    private static Marker markerWith(GoogleMap map, int icon) {
        for (Marker marker : MapContents.markers(map))
            if (Shapes.icon(marker) == icon)
                return marker;
        return null;
    }

    private static Marker titled(GoogleMap map, String title) {
        for (Marker marker : MapContents.markers(map))
            if (title.equals(Shapes.title(marker)))
                return marker;
        return null;
    }

    /**
     * Counts every recorded request containing Scan?, which covers the driver, vehicle and receipt
     * scans alike.
     */
    private int scans() {
        int count = 0;
        for (String request : server.httpRequests())
            if (request.contains("Scan?"))
                count++;
        return count;
    }

    private int vehicleScans() {
        return (int) server.httpRequests().stream().filter(r -> r.contains("/VehicleScan?")).count();
    }

    /** Waits for a moment with no scan sent, so that none is still on its way back. */
    private void quietPolls() {
        // since[0] is when the scan count last changed and since[1] is that count. The wait ends
        // once 500 ms pass with no new scan, failing after 15 seconds.
        final long[] since = {System.currentTimeMillis(), scans()};
        Device.waitUntil("a quiet moment", 15000, () -> {
            if (scans() != since[1]) {
                since[0] = System.currentTimeMillis();
                since[1] = scans();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** A QR code picture of the text, as the camera would take it. */
    private static Bitmap qr(String text) throws Exception {
        // ZXing encodes the text as a 300 by 300 matrix, copied pixel by pixel: set cells black,
        // others white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++)
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }

    /** QR scan from the menu: the camera writes the picture where asked; the app's answer (a toast). */
    private String scanQr(MainActivity main, Bitmap picture) throws Exception {
        // The toast count is taken before the tap, so the wait below ends only at the app's new
        // answer.
        int toasts = ShadowToast.shownToastCount();
        tap(main, R.id.menu_qr_scan);
        Intent camera = last(Device.outside);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is asked to write to a provider URI; its last path segment names the file in
        // the app's Pictures folder, which the test writes itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.miroro.tmobile.provider", output.getAuthority());
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals("qr_scan.jpg", file.getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is written as JPEG at quality 95 before RESULT_OK is delivered, so the
            // file exists when the app handles the result.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Device.waitUntil("the answer", 10000, () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asserts the list isn't empty, then returns its last element.
     */
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }
}
