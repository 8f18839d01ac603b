/*
 * Draws a driver's working map and keeps several overlay layers on it up to date: a 500 m circle
 * around the current location, the assigned job's start and end points with the distance to the
 * start, nearby drivers, vehicles, and one-off receipt markers. onResume starts three polling
 * loops on a main-looper Handler (allocation every 1 s, drivers every 5 s from each request,
 * vehicles 5 s after each drawn answer), and onPause drops every queued poll. Each draw method
 * first calls its clear method, so the marker lists and the marker-id maps describe only what is
 * on the map. Tapping a vehicle marker fetches that vehicle's route into the bottom panel, and the
 * route button passes the fetched route on to RouteActivity as JSON.
 */
package com.miroro.tmobile.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AllocationDetailResponse;
import com.miroro.tmobile.Messages.DriverScanData;
import com.miroro.tmobile.Messages.DriverScanResponse;
import com.miroro.tmobile.Messages.ReceiptScanData;
import com.miroro.tmobile.Messages.ReceiptScanResponse;
import com.miroro.tmobile.Messages.RouteInfo;
import com.miroro.tmobile.Messages.VehiclePathInfoResponse;
import com.miroro.tmobile.Messages.VehicleScanData;
import com.miroro.tmobile.Messages.VehicleScanResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelperFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, LocationListener {
    /**
     * Message codes for the three polling loops; they must stay distinct because each loop is
     * queued, cancelled and dispatched by its own what value.
     */
    private static final int ALLOCATION_INFO = 0;
    private static final int VEHICLE_SCAN = 1;
    private static final int DRIVER_SCAN = 2;

    /**
     * Set in onAttach by a cast, so the host activity must be a MainActivity or attaching throws.
     */
    private MainActivity mMainActivity;
    private TMobile mGlobalContext;

    /**
     * Stays null until onMapReady runs, which happens asynchronously after getMapAsync; every
     * drawing method checks it and adds no overlays while it is null.
     */
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    /**
     * The single location circle; drawCircle removes it before adding the next one, so at most one
     * is shown.
     */
    private Circle mCircle;

    private TextView mTextViewDriverCountTotal;
    private TextView mTextViewDriverCountLocal;
    private TextView mTextViewDriverCountNormal;
    private TextView mTextViewDriverCountVehicle;

    private TextView mTextViewDistance;

    /**
     * Overlays of the current allocation, removed by clearAllocationInfo before each 1 s redraw so
     * old lines never pile up.
     */
    private Marker mAllocationInfoStartMarker;
    private Marker mAllocationInfoEndMarker;
    private Polyline mAllocationInfoStartLine;
    private Polyline mAllocationInfoEndLine;

    /**
     * Bound to the main looper so every poll runs on the UI thread, where the map and views may be
     * touched; ReceiveHandlerCallback turns each message back into its scan method.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new ReceiveHandlerCallback());

    private Button mButtonRoute;
    private Button mButtonClose;
    private Button mButtonCall;

    /**
     * Last route fetched for a tapped vehicle; it is set to null after a failed or unreadable
     * fetch, and while it is null the route button does nothing.
     */
    private RouteInfo mRouteInfo;
    private LinearLayout mLayoutRoutePoi;
    private TextView mTextViewRoutePoiName;
    private TextView mTextViewRouteNextPoiName;
    private TextView mTextViewRouteAfterNextPoiName;

    private LinearLayout mLayoutRoute;
    private LinearLayout mLayoutRouteCruise1;
    private LinearLayout mLayoutRouteCruise2;
    private LinearLayout mLayoutRouteCruise3;
    private LinearLayout mLayoutRouteBack1;
    private LinearLayout mLayoutRouteBack2;
    private LinearLayout mLayoutRouteBack3;

    /**
     * One adapter per time slot and direction; slot n of a route response fills cruise n and back
     * n together.
     */
    private RouteAdapter mRouteAdapterCruise1;
    private RouteAdapter mRouteAdapterCruise2;
    private RouteAdapter mRouteAdapterCruise3;
    private RouteAdapter mRouteAdapterBack1;
    private RouteAdapter mRouteAdapterBack2;
    private RouteAdapter mRouteAdapterBack3;

    private RecyclerView mRecyclerViewRouteCruise1;
    private RecyclerView mRecyclerViewRouteCruise2;
    private RecyclerView mRecyclerViewRouteCruise3;
    private RecyclerView mRecyclerViewRouteBack1;
    private RecyclerView mRecyclerViewRouteBack2;
    private RecyclerView mRecyclerViewRouteBack3;

    private TextView mTextViewRouteCruiseName1;
    private TextView mTextViewRouteCruiseName2;
    private TextView mTextViewRouteCruiseName3;
    private TextView mTextViewRouteBackName1;
    private TextView mTextViewRouteBackName2;
    private TextView mTextViewRouteBackName3;


    private LinearLayout mLayoutVehicle;
    private TextView mTextViewVehicleInfo;
    private LinearLayout mLayoutTextViewPathInfo;
    private TextView mTextViewPathInfo;

    /**
     * Set by a menu pick so the next result of that scan reports by toast even when it is empty;
     * each scan resets its flag once the result is handled, so automatic polls stay silent.
     */
    private boolean mIsClickAllocationInfo = false;
    private boolean mIsClickVehicleScan = false;
    private boolean mIsClickDriverScan = false;

    /**
     * Keys are marker ids and values the data behind each marker; onMarkerClick looks vehicles up
     * here. Each map is cleared together with its marker list.
     */
    private HashMap<String, DriverScanData> mMapDriver = new HashMap<>();
    private HashMap<String, VehicleScanData> mMapVehicle = new HashMap<>();

    /**
     * Markers currently on the map per layer, kept only so the clear methods can remove them
     * again.
     */
    private ArrayList<Marker> mListDriverMarker = new ArrayList<>();
    private ArrayList<Marker> mListVehicleMarker = new ArrayList<>();
    private ArrayList<Marker> mListReceiptMarker = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide handler for uncaught exceptions on every thread, not only this
        // fragment's, each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
        // The application object is cast to TMobile; it supplies the API service, Gson, the
        // location manager and the shared allocation and driver state used below.
        mGlobalContext = (TMobile)mMainActivity.getApplicationContext();

        View root = inflater.inflate(R.layout.fragment_helper, container, false);

        // MapView has to be given onCreate here and every later lifecycle call, which the
        // overrides from onStart to onSaveInstanceState forward; getMapAsync later delivers the
        // map to onMapReady.
        try {
            mMapView = root.findViewById(R.id.map_view);
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        } catch (Exception e) { }

        mTextViewDriverCountTotal = root.findViewById(R.id.text_driver_count_total);
        mTextViewDriverCountLocal = root.findViewById(R.id.text_driver_count_local);
        mTextViewDriverCountNormal = root.findViewById(R.id.text_driver_count_normal);
        mTextViewDriverCountVehicle = root.findViewById(R.id.text_driver_count_vehicle);

        mTextViewDistance = root.findViewById(R.id.text_view_distance);

        mLayoutVehicle = root.findViewById(R.id.layout_vehicle);
        // The vehicle panel starts hidden; only a tap on a vehicle marker shows it.
        mLayoutVehicle.setVisibility(View.GONE);
        mTextViewVehicleInfo = root.findViewById(R.id.text_view_vehicle_info);

        mLayoutTextViewPathInfo = root.findViewById(R.id.text_view_path_info_layout);
        mTextViewPathInfo = root.findViewById(R.id.text_view_path_info);

        mButtonRoute = root.findViewById(R.id.button_route);
        mButtonRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Serialises the fetched route with the app's Gson into the "routeInfo" extra; the
                // receiving activity has to read the same key. Nothing starts until a route fetch
                // has succeeded.
                if (mRouteInfo != null) {
                    String routeInfo = mGlobalContext.getGson().toJson(mRouteInfo);
                    Intent intent = new Intent(mMainActivity, RouteActivity.class);
                    intent.putExtra("routeInfo", routeInfo);
                    startActivity(intent);
                }
            }
        });
        mButtonClose = root.findViewById(R.id.button_close);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the panel; mRouteInfo and the route lists keep their contents until
                // the next vehicle tap replaces them.
                mLayoutVehicle.setVisibility(View.GONE);
            }
        });
        // Its click listener is set on each vehicle tap in onMarkerClick, so it always dials the
        // most recently tapped vehicle.
        mButtonCall = root.findViewById(R.id.button_call);

        mLayoutRoutePoi = root.findViewById(R.id.route_poi_layout);
        mTextViewRoutePoiName = root.findViewById(R.id.text_view_route_poi_name);
        mTextViewRouteNextPoiName = root.findViewById(R.id.text_view_route_next_poi_name);
        mTextViewRouteAfterNextPoiName = root.findViewById(R.id.text_view_route_after_next_poi_name);

        mLayoutRoute = root.findViewById(R.id.layout_route);
        mLayoutRouteCruise1 = root.findViewById(R.id.layout_route_cruise1);
        mLayoutRouteCruise2 = root.findViewById(R.id.layout_route_cruise2);
        mLayoutRouteCruise3 = root.findViewById(R.id.layout_route_cruise3);
        mLayoutRouteBack1 = root.findViewById(R.id.layout_route_back1);
        mLayoutRouteBack2 = root.findViewById(R.id.layout_route_back2);
        mLayoutRouteBack3 = root.findViewById(R.id.layout_route_back3);

        // Six independent adapters, each with its own vertical LinearLayoutManager, since one
        // layout manager cannot be attached to more than one RecyclerView.
        mRouteAdapterCruise1 = new RouteAdapter();
        mRouteAdapterCruise2 = new RouteAdapter();
        mRouteAdapterCruise3 = new RouteAdapter();
        mRouteAdapterBack1 = new RouteAdapter();
        mRouteAdapterBack2 = new RouteAdapter();
        mRouteAdapterBack3 = new RouteAdapter();

        mRecyclerViewRouteCruise1 = root.findViewById(R.id.recycler_view_route_cruise1);
        mRecyclerViewRouteCruise1.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteCruise1.setAdapter(mRouteAdapterCruise1);

        mRecyclerViewRouteCruise2 = root.findViewById(R.id.recycler_view_route_cruise2);
        mRecyclerViewRouteCruise2.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteCruise2.setAdapter(mRouteAdapterCruise2);

        mRecyclerViewRouteCruise3 = root.findViewById(R.id.recycler_view_route_cruise3);
        mRecyclerViewRouteCruise3.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteCruise3.setAdapter(mRouteAdapterCruise3);

        mRecyclerViewRouteBack1 = root.findViewById(R.id.recycler_view_route_back1);
        mRecyclerViewRouteBack1.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteBack1.setAdapter(mRouteAdapterBack1);

        mRecyclerViewRouteBack2 = root.findViewById(R.id.recycler_view_route_back2);
        mRecyclerViewRouteBack2.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteBack2.setAdapter(mRouteAdapterBack2);

        mRecyclerViewRouteBack3 = root.findViewById(R.id.recycler_view_route_back3);
        mRecyclerViewRouteBack3.setLayoutManager(new LinearLayoutManager(mGlobalContext));
        mRecyclerViewRouteBack3.setAdapter(mRouteAdapterBack3);

        mTextViewRouteCruiseName1 = root.findViewById(R.id.text_view_route_cruise_name1);
        mTextViewRouteCruiseName2 = root.findViewById(R.id.text_view_route_cruise_name2);
        mTextViewRouteCruiseName3 = root.findViewById(R.id.text_view_route_cruise_name3);

        mTextViewRouteBackName1 = root.findViewById(R.id.text_view_route_back_name1);
        mTextViewRouteBackName2 = root.findViewById(R.id.text_view_route_back_name2);
        mTextViewRouteBackName3 = root.findViewById(R.id.text_view_route_back_name3);

        // Required for the menu picks to reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // While resumed, location updates arrive in onLocationChanged and move the circle.
        mGlobalContext.getLocationInfoManager().registerLocationListener(this);

        // Starts the three loops. Allocation re-arms inside drawAllocationInfo, drivers when the
        // request is sent, vehicles when an answer is drawn; onPause cancels whatever is queued.
        allocationInfo();
        driverScan();
        vehicleScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Location updates stop with the pause, so the circle stays where it was until the next
        // resume.
        mGlobalContext.getLocationInfoManager().unregisterLocationListener(this);

        // Removes every queued poll, so no refresh runs while the fragment is paused. Requests
        // already in flight can still answer afterwards, but do not queue the next poll.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each manual scan first removes its queued poll, because the call after it queues a new
        // one; without the removal two messages of the same code would be pending and two chains
        // would run side by side from then on.
        switch (item.getItemId()) {
            case R.id.menu_allocation_info: {
                mHandler.removeMessages(ALLOCATION_INFO);
                mIsClickAllocationInfo = true;
                clearAllocationInfo();
                allocationInfo();
                return true;
            }
            case R.id.menu_vehicle_scan: {
                mHandler.removeMessages(VEHICLE_SCAN);
                mIsClickVehicleScan = true;
                clearVehicleScan();
                vehicleScan();
                return true;
            }
            case R.id.menu_driver_scan: {
                mHandler.removeMessages(DRIVER_SCAN);
                mIsClickDriverScan = true;
                clearDriverScan();
                driverScan();
                return true;
            }
            // The receipt scan is one-shot, so there is no queued message to cancel; clearing
            // first keeps only the newest result on the map.
            case R.id.menu_receipt_scan: {
                clearReceiptScan();
                receiptScan();
                return true;
            }
            case R.id.menu_end_work: {
                // Ending work finishes the whole host activity, not only this fragment.
                mMainActivity.finish();
                return true;
            }
            case R.id.menu_qr_scan: {
                mMainActivity.qrScan();
                return true;
            }
            case R.id.menu_help: {
                dialogHelp();
                return true;
            }
            case R.id.menu_clear: {
                clearAll();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Visual style comes from a raw JSON resource, and marker taps are routed to onMarkerClick
        // further down.
        mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mGlobalContext, R.raw.map_style));
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        mGoogleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.setOnMarkerClickListener(this);

        // Centres on the last known location, or on a fixed fallback coordinate when none is
        // known; with a null location drawCircle draws nothing, so the circle first appears on the
        // next location update.
        Location location = mGlobalContext.getLocationInfoManager().getCurrentLocation();
        LatLng latLng;
        if (location == null) {
            latLng = new LatLng(35.1623195, 129.1776635);
        } else {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
        // Zoom 15 is applied once here; later redraws never move the camera.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        drawCircle(location);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // 호출 주변 합류차량 마커 클릭 시
        if (marker != null && mMapVehicle.get(marker.getId()) != null) {
            // Kept final so the call button listener below can capture this vehicle.
            final VehicleScanData vehicleScanData = mMapVehicle.get(marker.getId());

            // 합류차량 데이터 클릭 시 아래에 차량 정보 표시
            mLayoutVehicle.setVisibility(View.VISIBLE);
            // Shortcut followed by the boarding count in parentheses and a suffix; for example
            // shortcut "A1" with count 3 shows "A1(3)명".
            mTextViewVehicleInfo.setText(vehicleScanData.getShortcut() + "(" + vehicleScanData.getBoardingCount() + ")명");

            // 합류차량 마커 클릭 후 아래 뜨는 아이콘 부분 전화버튼 클릭 시
            mButtonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null numbers and numbers of 8 characters or fewer are ignored; a longer one
                    // is dialled directly with ACTION_CALL, which needs the CALL_PHONE permission.
                    String phoneNumber = vehicleScanData.getVehicleContract();
                    if (phoneNumber != null && phoneNumber.length() > 8) {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
                    }
                }
            });
            // Quick successive taps can leave several fetches in flight, and whichever answers
            // last fills the panel and mRouteInfo.
            mGlobalContext.mApiService.RouteInfo(vehicleScanData.getVehicleCode()).enqueue(new Callback<RouteInfo>() {
                @Override
                public void onResponse(Call<RouteInfo> call, Response<RouteInfo> response) {
                    try {
                        // A null body, as Retrofit returns for an HTTP error, throws at
                        // isRouteUseYN below and lands in the catch, which clears mRouteInfo.
                        RouteInfo routeInfo = response.body();
                        mRouteInfo = routeInfo;

                        // All six slot sections are hidden first so slots missing from this
                        // response do not keep showing the previous vehicle's lists.
                        mLayoutRouteCruise1.setVisibility(View.GONE);
                        mLayoutRouteCruise2.setVisibility(View.GONE);
                        mLayoutRouteCruise3.setVisibility(View.GONE);
                        mLayoutRouteBack1.setVisibility(View.GONE);
                        mLayoutRouteBack2.setVisibility(View.GONE);
                        mLayoutRouteBack3.setVisibility(View.GONE);

                        // Without route use only the plain path text is shown, and the route
                        // button and stop names are hidden.
                        if (!mRouteInfo.isRouteUseYN()) {
                            mButtonRoute.setVisibility(View.GONE);

                            mLayoutRoute.setVisibility(View.GONE);
                            mLayoutTextViewPathInfo.setVisibility(View.VISIBLE);
                            mTextViewPathInfo.setText(mRouteInfo.getPathInfo());
                            mLayoutRoutePoi.setVisibility(View.GONE);
                        } else {
                            mButtonRoute.setVisibility(View.VISIBLE);
                            // Stop names show only when the current stop name is non-empty; the
                            // next two names are written as they come.
                            if (mRouteInfo.getRoutePoiName() == null || mRouteInfo.getRoutePoiName().equals("")) {
                                mLayoutRoutePoi.setVisibility(View.GONE);
                            } else {
                                mLayoutRoutePoi.setVisibility(View.VISIBLE);
                                mTextViewRoutePoiName.setText(mRouteInfo.getRoutePoiName());
                                mTextViewRouteNextPoiName.setText(mRouteInfo.getRouteNextPoiName());
                                mTextViewRouteAfterNextPoiName.setText(mRouteInfo.getRouteAfterNextPoiName());
                            }

                            // Each flagged slot n shows cruise n and back n and swaps the path
                            // text for the route layout; slots are independent, so flags 1 and 3
                            // show slots 1 and 3 and leave slot 2 hidden.
                            if (routeInfo.isRouteTimeYN1()) {
                                mLayoutRoute.setVisibility(View.VISIBLE);
                                mLayoutTextViewPathInfo.setVisibility(View.GONE);
                                mLayoutRouteCruise1.setVisibility(View.VISIBLE);
                                mLayoutRouteBack1.setVisibility(View.VISIBLE);
                                mTextViewRouteCruiseName1.setText(mRouteInfo.getRouteCruiseName1());
                                mTextViewRouteBackName1.setText(mRouteInfo.getRouteBackName1());
                                mRouteAdapterCruise1.setItems(mRouteInfo.getListRouteCruise1());
                                mRouteAdapterBack1.setItems(mRouteInfo.getListRouteBack1());
                            }
                            if (routeInfo.isRouteTimeYN2()) {
                                mLayoutRoute.setVisibility(View.VISIBLE);
                                mLayoutTextViewPathInfo.setVisibility(View.GONE);
                                mLayoutRouteCruise2.setVisibility(View.VISIBLE);
                                mLayoutRouteBack2.setVisibility(View.VISIBLE);
                                mRouteAdapterCruise2.setItems(mRouteInfo.getListRouteCruise2());
                                mRouteAdapterBack2.setItems(mRouteInfo.getListRouteBack2());
                                mTextViewRouteCruiseName2.setText(mRouteInfo.getRouteCruiseName2());
                                mTextViewRouteBackName2.setText(mRouteInfo.getRouteBackName2());

                            }
                            if (routeInfo.isRouteTimeYN3()) {
                                mLayoutRoute.setVisibility(View.VISIBLE);
                                mLayoutTextViewPathInfo.setVisibility(View.GONE);
                                mLayoutRouteCruise3.setVisibility(View.VISIBLE);
                                mLayoutRouteBack3.setVisibility(View.VISIBLE);
                                mRouteAdapterCruise3.setItems(mRouteInfo.getListRouteCruise3());
                                mRouteAdapterBack3.setItems(mRouteInfo.getListRouteBack3());
                                mTextViewRouteCruiseName3.setText(mRouteInfo.getRouteCruiseName3());
                                mTextViewRouteBackName3.setText(mRouteInfo.getRouteBackName3());
                            }
                        }
                    } catch (Exception e) {
                        // Clearing keeps the route button from opening a route that was only
                        // partly applied.
                        mRouteInfo = null;
                        Toast.makeText(mGlobalContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RouteInfo> call, Throwable t) {
                    // A network failure leaves the panel as last filled but clears mRouteInfo, so
                    // the route button does nothing.
                    mRouteInfo = null;
                    Toast.makeText(mGlobalContext, "인터넷 환경이 불안정합니다.\n다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Driver, receipt and allocation markers, and markers not in the latest vehicle scan,
            // close the panel instead.
            mLayoutVehicle.setVisibility(View.GONE);
        }


        // 기사, 차랑 마커 클릭했을 때는 false 로 리턴
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each location update redraws the circle around the new position.
        drawCircle(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Removes the previous circle before adding, so only one exists; when the map is not ready the
     * old circle is removed but none is added, and a null location changes nothing.
     */
    private void drawCircle(Location location) {
        if (location != null) {
            if(mCircle != null) {
                mCircle.remove();
            }
            if (mGoogleMap != null) {
                mCircle = mGoogleMap.addCircle(new CircleOptions()
                        .center(new LatLng(location.getLatitude(), location.getLongitude()))
                        .radius(500) //원의 반지름 , 단위 m
                        .strokeColor(Color.rgb(155, 89, 182))
                        .strokeWidth(5));
            }
        }
    }

    /**
     * One tick of the allocation loop: the old overlays are always removed, then redrawn only
     * while the app context holds an allocation. The loop continues only through
     * drawAllocationInfo's re-arm, so it ends by itself once the allocation becomes null.
     */
    private void allocationInfo() {
        clearAllocationInfo();
        if (mGlobalContext.mAllocationInfo != null) {
            // 목적지, 배차거리 계산 등 핵심 기능
            drawAllocationInfo();
        } else {
            // A manual pick with no allocation reports it by toast; automatic ticks end silently.
            mHandler.removeMessages(ALLOCATION_INFO);
            if (mIsClickAllocationInfo) {
                Toast.makeText(mGlobalContext, "배차받은 접수건이 없습니다.", Toast.LENGTH_LONG).show();
            }
        }
        // Reset here so only the tick caused by the menu pick can report; later ticks stay silent.
        mIsClickAllocationInfo = false;
    }

    /**
     * Draws a red geodesic line from the current location to the start point with a start marker
     * and, only while the driver condition equals RUN, a second line and marker from start to end.
     * The distance text needs only a current location, the overlays also need the map.
     */
    private void drawAllocationInfo() {
        Location currentLocation = mGlobalContext.getLocationInfoManager().getCurrentLocation();
        AllocationDetailResponse allocationInfo = mGlobalContext.mAllocationInfo;
        if (currentLocation != null && allocationInfo != null) {
            if (mGoogleMap != null) {
                mAllocationInfoStartLine = mGoogleMap.addPolyline(new PolylineOptions().geodesic(true)
                                .add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                                .add(new LatLng(allocationInfo.getStartLatitude(), allocationInfo.getStartLongitude()))
                                .visible(true).color(Color.RED).width(5)
                );
                MarkerOptions optionsStartMarker = new MarkerOptions();
                optionsStartMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_start));
                optionsStartMarker.position(new LatLng(allocationInfo.getStartLatitude(), allocationInfo.getStartLongitude()));
                // Anchor (0.5, 1.0) puts the bottom centre of the pin image on the coordinate;
                // every marker in this class uses it.
                optionsStartMarker.anchor(0.5f, 1.0f);
                mAllocationInfoStartMarker = mGoogleMap.addMarker(optionsStartMarker);

                if (mGlobalContext.mDriverCondition.equals(CommonMessageField.DriverCondition.RUN)) {
                    mAllocationInfoEndLine = mGoogleMap.addPolyline(new PolylineOptions().geodesic(true)
                            .add(new LatLng(allocationInfo.getStartLatitude(), allocationInfo.getStartLongitude()))
                            .add(new LatLng(allocationInfo.getEndLatitude(), allocationInfo.getEndLongitude()))
                            .visible(true).color(Color.RED).width(5)
                    );
                    MarkerOptions optionsEndMarker = new MarkerOptions();
                    optionsEndMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_end));
                    optionsEndMarker.position(new LatLng(allocationInfo.getEndLatitude(), allocationInfo.getEndLongitude()));
                    optionsEndMarker.anchor(0.5f, 1.0f);
                    mAllocationInfoEndMarker = mGoogleMap.addMarker(optionsEndMarker);
                }
            }

            Location startLocation = new Location("");
            startLocation.setLatitude(allocationInfo.getStartLatitude());
            startLocation.setLongitude(allocationInfo.getStartLongitude());

            // distanceTo returns metres as a float and the cast truncates; "%,d" adds grouping
            // separators, so 1234.7 m shows as "거리 : 1,234 m" in a locale that groups with commas.
            int distance = (int)currentLocation.distanceTo(startLocation);
            mTextViewDistance.setText(String.format("거리 : %,d m", distance));
            mTextViewDistance.setVisibility(View.VISIBLE);
        }

        // Re-arms even when the location or map was missing, so the next tick retries 1 s later.
        mHandler.sendEmptyMessageDelayed(ALLOCATION_INFO, 1000);
    }

    /**
     * Only removes the overlays and hides the distance; it does not touch the queued poll.
     */
    private void clearAllocationInfo() {
        if (mAllocationInfoStartLine != null) {
            mAllocationInfoStartLine.remove();
        }
        if (mAllocationInfoStartMarker != null) {
            mAllocationInfoStartMarker.remove();
        }
        if (mAllocationInfoEndLine != null) {
            mAllocationInfoEndLine.remove();
        }
        if (mAllocationInfoEndMarker != null) {
            mAllocationInfoEndMarker.remove();
        }
        mTextViewDistance.setVisibility(View.GONE);
    }

    /**
     * One tick of the driver loop: asks for drivers around the current location, with 3000 as the
     * last argument, and queues the next tick at once, so the 5 s interval counts from the request
     * rather than the response.
     */
    private void driverScan() {
        Location currentLocation = mGlobalContext.getLocationInfoManager().getCurrentLocation();
        if (currentLocation != null) {
            mGlobalContext.mApiService.DriverScan(mGlobalContext.mDriverCode, currentLocation.getLatitude(), currentLocation.getLongitude(), 3000).enqueue(new Callback<DriverScanResponse>() {
                @Override
                public void onResponse(Call<DriverScanResponse> call, Response<DriverScanResponse> response) {
                    try {
                        DriverScanResponse driverScanResponse = response.body();
                        ArrayList<DriverScanData> items = driverScanResponse.getDriverScanList();
                        drawDriverScan(items);
                        // The empty-result toast shows only for a menu-started scan.
                        if (items.size() <= 0 && mIsClickDriverScan) {
                            Toast.makeText(mGlobalContext, "주변에 대기중인 기사가 없습니다.", Toast.LENGTH_LONG).show();
                        }
                        mIsClickDriverScan = false;
                    } catch (Exception e) {
                        // A null body or list, or any failure while drawing, removes the queued
                        // tick and so stops the loop if it arrives before that tick fires.
                        mHandler.removeMessages(DRIVER_SCAN);
                        Toast.makeText(mGlobalContext, "주변대기기사조회 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<DriverScanResponse> call, Throwable t) {
                    mHandler.removeMessages(DRIVER_SCAN);
                    Toast.makeText(mGlobalContext, R.string.network_failure, Toast.LENGTH_LONG).show();
                }
            });
            // Queued even though the answer has not arrived; a later failure removes it again.
            mHandler.sendEmptyMessageDelayed(DRIVER_SCAN, 5000L);
        } else {
            // Without a location the loop stops after one toast, and only onResume or a menu pick
            // starts it again.
            mHandler.removeMessages(DRIVER_SCAN);
            Toast.makeText(mGlobalContext, "현재위치를 확인할 수 없습니다.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Total is the list size even when the map is not ready and no markers are added;
     * requestVehicle equal to 1 counts as a vehicle request with the pick icon, any other value as
     * normal. For values 1, 0, 2 the totals are 3, vehicle 1, normal 2.
     */
    private void drawDriverScan(ArrayList<DriverScanData> items) {
        clearDriverScan();

        int countTotal = items.size();
        int countLocal = 0, countNormal = 0, countVehicle = 0;
        for (DriverScanData item : items) {
            MarkerOptions options = new MarkerOptions();
            if (item.getRequestVehicle() == 1) {
                countVehicle++;
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_pick_driver));
            } else {
                countNormal++;
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_normal_driver));
            }
            options.position(new LatLng(item.getLatitude(), item.getLongitude()));
            options.anchor(0.5f, 1.0f);

            if (mGoogleMap != null) {
                Marker marker = mGoogleMap.addMarker(options);
                mListDriverMarker.add(marker);
                // Registered by marker id so a tap can find the data behind the marker.
                mMapDriver.put(marker.getId(), item);
            }
        }
        mTextViewDriverCountTotal.setText(String.valueOf(countTotal));
        mTextViewDriverCountLocal.setText(String.valueOf(countLocal));
        mTextViewDriverCountNormal.setText(String.valueOf(countNormal));
        mTextViewDriverCountVehicle.setText(String.valueOf(countVehicle));
    }

    /**
     * Resets the four counters to "0" and removes every driver marker; called before each redraw
     * and from the menu.
     */
    private void clearDriverScan() {
        mTextViewDriverCountTotal.setText("0");
        mTextViewDriverCountLocal.setText("0");
        mTextViewDriverCountNormal.setText("0");
        mTextViewDriverCountVehicle.setText("0");

        for (Marker marker : mListDriverMarker) {
            marker.remove();
        }
        mListDriverMarker.clear();
        mMapDriver.clear();
    }

    /**
     * One tick of the vehicle loop; it needs no location, and the next tick is queued only in
     * drawVehicleScan after an answer has been drawn.
     */
    private void vehicleScan() {
        mGlobalContext.mApiService.VehicleScan(mGlobalContext.mDriverCode).enqueue(new Callback<VehicleScanResponse>() {
            @Override
            public void onResponse(Call<VehicleScanResponse> call, Response<VehicleScanResponse> response) {
                try {
                    VehicleScanResponse vehicleScanResponse = response.body();
                    // A null body or list throws here and the catch stops the loop.
                    ArrayList<VehicleScanData> items = vehicleScanResponse.getVehicleScanList();
                    drawVehicleScan(items);
                    if (items.size() > 0) {
                        if (mIsClickVehicleScan) {
                            // For a menu pick the count is reported, e.g. 4 vehicles show "4 대
                            // 검색완료".
                            Toast.makeText(mGlobalContext, String.format("%d 대 검색완료", items.size()), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (mIsClickVehicleScan) {
                            Toast.makeText(mGlobalContext, "합류차량이 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                    mIsClickVehicleScan = false;
                } catch (Exception e) {
                    mHandler.removeMessages(VEHICLE_SCAN);
                    Toast.makeText(mGlobalContext, "합류차량위치조회 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VehicleScanResponse> call, Throwable t) {
                mHandler.removeMessages(VEHICLE_SCAN);
                Toast.makeText(mGlobalContext, R.string.network_failure, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Each state code picks an icon pair, with a separate variant when isFull is true; unknown
     * codes get the plain ready icon even when full, and a null state throws, which vehicleScan
     * catches and so ends the loop.
     */
    private void drawVehicleScan(ArrayList<VehicleScanData> items) {
        clearVehicleScan();

        for (VehicleScanData item : items) {
            MarkerOptions options = new MarkerOptions();
            switch (item.getState()) {
                case "1002":
                    if (item.isFull()) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_ready_full));
                    } else {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_ready));
                    }
                    break;
                case "1003":
                    if (item.isFull()) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_running_full));
                    } else {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_running));
                    }
                    break;
                case "1004":
                    if (item.isFull()) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_back_full));
                    } else {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_back));
                    }
                    break;
                default:
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_vehicle_ready));
                    break;
            }
            options.position(new LatLng(item.getLatitude(), item.getLongitude()));
            options.anchor(0.5f, 1.0f);
            // The shortcut becomes the marker title, shown in the info window that opens because
            // onMarkerClick returns false.
            options.title(item.getShortcut());

            if (mGoogleMap != null) {
                Marker marker = mGoogleMap.addMarker(options);
                mListVehicleMarker.add(marker);
                mMapVehicle.put(marker.getId(), item);
            }
        }

        // The vehicle loop re-arms only here, after a response has been drawn. A failed or
        // unreadable response never reaches this line, so that loop stops. Unlike the driver loop,
        // the 5 s interval counts from the response. A response that comes after onPause does not
        // re-arm it (onResume starts it again), and one answering a second request in flight
        // replaces the queued poll instead of starting a second loop.
        mHandler.removeMessages(VEHICLE_SCAN);
        if (isResumed())
            mHandler.sendEmptyMessageDelayed(VEHICLE_SCAN, 5000L);
    }

    /**
     * Emptying mMapVehicle together with the markers keeps taps from matching vehicles that are no
     * longer drawn.
     */
    private void clearVehicleScan() {
        for (Marker marker : mListVehicleMarker) {
            marker.remove();
        }
        mListVehicleMarker.clear();
        mMapVehicle.clear();
    }

    /**
     * One-shot scan with no polling; it needs a current location and otherwise only shows a toast.
     */
    private void receiptScan() {
        Location currentLocation = mGlobalContext.getLocationInfoManager().getCurrentLocation();
        if (currentLocation != null) {
            mGlobalContext.mApiService.ReceiptScan(mGlobalContext.mDriverCode, currentLocation.getLatitude(), currentLocation.getLongitude()).enqueue(new Callback<ReceiptScanResponse>() {
                @Override
                public void onResponse(Call<ReceiptScanResponse> call, Response<ReceiptScanResponse> response) {
                    try {
                        ReceiptScanResponse receiptScanResponse = response.body();
                        ArrayList<ReceiptScanData> items = receiptScanResponse.getReceiptScanList();
                        // Markers are drawn only for a non-empty list; an empty answer leaves any
                        // earlier receipt markers in place.
                        if (items.size() > 0) {
                            drawReceiptScan(items);
                            Toast.makeText(mGlobalContext, String.format("접수예측정보 %d 건 조회", items.size()), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mGlobalContext, "접수예측정보가 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mGlobalContext, "접수예측정보 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ReceiptScanResponse> call, Throwable t) {
                    Toast.makeText(mGlobalContext, R.string.network_failure, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(mGlobalContext, "현재위치를 확인할 수 없습니다.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Adds markers without clearing first, so only the menu pick and clearAll remove old ones.
     */
    private void drawReceiptScan(ArrayList<ReceiptScanData> items) {
        for (ReceiptScanData item : items) {
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ic_forecast_receipt_info));
            options.position(new LatLng(item.getLatitude(), item.getLongitude()));
            options.anchor(0.5f, 1.0f);

            if (mGoogleMap != null) {
                Marker marker = mGoogleMap.addMarker(options);
                // Receipt markers are kept in no map, so tapping one only closes the vehicle
                // panel.
                mListReceiptMarker.add(marker);
            }
        }
    }

    private void clearReceiptScan() {
        for (Marker marker : mListReceiptMarker) {
            marker.remove();
        }
        mListReceiptMarker.clear();
    }


    /**
     * Removes every layer and every queued poll; the loops stay stopped until the next onResume or
     * a menu scan.
     */
    private void clearAll() {
        mIsClickAllocationInfo = false;
        mIsClickVehicleScan = false;
        clearAllocationInfo();
        clearDriverScan();
        clearVehicleScan();
        clearReceiptScan();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void dialogHelp() {
        LayoutInflater inflater = mMainActivity.getLayoutInflater();
        // Inflated without a parent because the dialog supplies its own; each call builds and
        // shows a new dialog.
        View layout = inflater.inflate(R.layout.dialog_help, null, false);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mMainActivity);
        dialog.setView(layout);

        dialog.create().show();
    }

    /**
     * Fetches a vehicle's path text and writes it into the path text view without changing that
     * view's visibility.
     */
    private void vehiclePathInfo(String vechileCode) {
        mGlobalContext.mApiService.VehiclePathInfo(vechileCode).enqueue(new Callback<VehiclePathInfoResponse>() {
            @Override
            public void onResponse(Call<VehiclePathInfoResponse> call, Response<VehiclePathInfoResponse> response) {
                try {
                    VehiclePathInfoResponse vehiclePathInfoResponse = response.body();
                    String pathInfo = vehiclePathInfoResponse.getPathInfo();
                    // A null body throws at getPathInfo above and shows the error toast instead.
                    mTextViewPathInfo.setText(pathInfo);
                } catch (Exception e) {
                    Toast.makeText(mGlobalContext, "합류차량경로 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<VehiclePathInfoResponse> call, Throwable t) {
                Toast.makeText(mGlobalContext, R.string.network_failure, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on the main looper; each code calls its scan method, which itself decides whether to
     * queue the next tick.
     */
    private class ReceiveHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch(msg.what) {
                case ALLOCATION_INFO: {
                    allocationInfo();
                    break;
                }
                case VEHICLE_SCAN: {
                    vehicleScan();
                    break;
                }
                case DRIVER_SCAN: {
                    driverScan();
                    break;
                }
            }
            // Returning true marks the message as handled, so the Handler does not pass it on;
            // codes other than the three are ignored.
            return true;
        }
    }
}
