/*
 * Lets the user view and change the radius of a leave area around a stored location, and previews
 * it as a map page in a WebView. On creation it registers with the shared socket and sends a
 * home-location info request. Replies reach onReceive, are parsed from JSON and posted through
 * mHandler, so ReceiveHandlerCallback updates the views on the main thread. Choosing a spinner
 * entry converts it to meters, reloads the map and enables Apply only when it differs from the
 * saved radius. Apply sends a setting request, and the reply either commits the choice or rolls it
 * back; a reconnect notice from the socket repeats the info request.
 */
package com.miroro.tmobile.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.HomeLocationInfoRequest;
import com.miroro.tmobile.Messages.HomeLocationInfoResponse;
import com.miroro.tmobile.Messages.HomeLocationSettingRequest;
import com.miroro.tmobile.Messages.HomeLocationSettingResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;

public class LeaveAreaSettingActivity extends BaseActivity implements SocketListener, AdapterView.OnItemSelectedListener{
    private final String tag = "LeaveAreaSettingActivity";

    private TMobile mGlobalContext;

    private TextView mLeaveAreaTextView;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Spinner mLeaveRadiusSpinner;
    private Button mApplyButton;

    /**
     * Radius in meters last confirmed by the server. It stays 0 until the first successful info
     * response, and onItemSelected ignores selections while it is 0.
     */
    private int mLeaveAreaRadius = 0;
    /**
     * Radius in meters chosen in the spinner and sent by Apply. It is reset to mLeaveAreaRadius
     * when a setting request fails.
     */
    private int mSelectedLeaveAreaRadius = 0;

    /**
     * Map center, filled from the info response; makeURL uses it for every map reload.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;

    private TmobileSocket mSocket;

    private TMobileNotification mNotification;

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread building the
     * activity, the main thread. Socket callbacks post here so views are only touched on that
     * thread.
     */
    private final Handler mHandler = new Handler(new ReceiveHandlerCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions, so it applies to
        // every thread and not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        mGlobalContext = (TMobile) getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        // Registered before requestHomeLocationInfo at the end of onCreate so the reply reaches
        // onReceive; onDestroy removes this listener.
        mSocket.registerSocketListener(this);

        mNotification = mGlobalContext.getTMobileNotification();
        // Paired with restorePendingActivity in onDestroy.
        mNotification.setPendingActivity(this);

        setContentView(R.layout.activity_leave_setting);

        mLeaveAreaTextView = (TextView)findViewById(R.id.txt_leave_dong);
        mProgressBar = (ProgressBar) findViewById(R.id.leave_setting_progressbar);

        mLeaveRadiusSpinner = (Spinner)findViewById(R.id.spinner_leave_area_radius);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.entries_list_leave_radius, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mLeaveRadiusSpinner.setAdapter(spinnerAdapter);
        // Attaching the listener here means the spinner's first selection callback can arrive
        // before the server radius is known; the zero check in onItemSelected skips it.
        mLeaveRadiusSpinner.setOnItemSelectedListener(this);

        mApplyButton = (Button) findViewById(R.id.btn_apply_leave_setting);
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send several setting requests while one
                // is pending; only onItemSelected enables it again.
                mApplyButton.setEnabled(false);
                requestHomeLocationSetting();
            }
        });

        // Stays disabled until a selection differs from the saved radius.
        mApplyButton.setEnabled(false);

        mWebView = (WebView) findViewById(R.id.webview_leave_area);

        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Blank page until the info response supplies coordinates for the map URL.
        mWebView.loadUrl("about:blank");

        requestHomeLocationInfo();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops responses still queued so the callback cannot touch views after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mSocket != null) {
            mSocket.unregisterSocketListener(this);
        }

        mNotification.restorePendingActivity();

        ((ViewGroup) mWebView.getParent()).removeAllViews();
        // The WebView is detached from its parent before it is cleared, blanked and destroyed.
        mWebView.clearHistory();
        mWebView.clearCache(false);
        mWebView.loadUrl("about:blank");
        mWebView.destroy();

        super.onDestroy();
    }

    private void requestHomeLocationInfo() {
        mProgressBar.setVisibility(View.VISIBLE);

        // The socket write runs on a new thread because onCreate and the handler call this from
        // the main thread; the progress bar is hidden only when the response is handled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                HomeLocationInfoRequest homeLocationInfoRequest = new HomeLocationInfoRequest(mGlobalContext.mDriverCode);
                ProtocolMessage msg = new ProtocolMessage(gson.toJson(homeLocationInfoRequest));

                mSocket.write(msg.toBytes());
            }
        }).start();
    }

    private void requestHomeLocationSetting() {
        mProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                // mSelectedLeaveAreaRadius is read when this thread runs, not at the moment Apply
                // was pressed.
                HomeLocationSettingRequest homeLocationSettingRequest = new HomeLocationSettingRequest(mGlobalContext.mDriverCode, mSelectedLeaveAreaRadius);
                ProtocolMessage msg = new ProtocolMessage(gson.toJson(homeLocationSettingRequest));
                mSocket.write(msg.toBytes());
            }
        }).start();
    }

    /**
     * Appends the query parameters directly to the configured domain, which must already end with
     * whatever precedes them. Example: latitude 37.5, longitude 127.0 and radius 1500 give domain
     * + "latitude=37.5&longitude=127.0&radius=1500".
     */
    private String makeURL(double latitude, double longitude, int radius) {
        return mGlobalContext.mLeaveAreaMapDomain + "latitude=" + String.valueOf(latitude) + "&longitude=" + String.valueOf(longitude) + "&radius=" + String.valueOf(radius);
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        return 0;
    }

    @Override
    public void onConnect(AbstractSocket socket) {

    }

    @Override
    public void onClose(AbstractSocket socket) {

    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable e) {
        // Only a throwable whose message is exactly "reconnected" is acted on; other errors are
        // ignored here. The message is posted, not handled directly, so the new info request
        // starts from the main thread.
        if (e != null && "reconnected".equals(e.getMessage())) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    @Override
    public void onReceive(AbstractSocket socket, ProtocolMessage msg) {
        // May run on the socket's thread, so this method only parses and posts; all view changes
        // happen in ReceiveHandlerCallback.
        Gson gson = mGlobalContext.getGson();

        String json = msg.toString();

        // The JSON is parsed twice: first into AbstractMessage only to read the type, then into
        // the concrete response class. Types other than the two handled here are dropped.
        AbstractMessage abstractMessage = gson.fromJson(json, AbstractMessage.class);

        if (abstractMessage.getType() == CommonMessageField.Type.HOME_LOCATION_INFO_RESPONSE) {
            HomeLocationInfoResponse homeLocationInfoResponse = gson.fromJson(json, HomeLocationInfoResponse.class);

            // what carries the message type and obj the parsed response, matching the cases in
            // handleMessage.
            Message message = Message.obtain(mHandler, abstractMessage.getType(), homeLocationInfoResponse);
            mHandler.sendMessage(message);
        } else if (abstractMessage.getType() == CommonMessageField.Type.HOME_LOCATION_SETTING_RESPONSE) {
            HomeLocationSettingResponse homeLocationSettingResponse = gson.fromJson(json, HomeLocationSettingResponse.class);

            Message message = Message.obtain(mHandler, abstractMessage.getType(), homeLocationSettingResponse);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mLeaveAreaRadius != 0) {
            // The entry text is matched exactly, e.g. "1.5km" becomes 1500. Text matching no
            // branch leaves mSelectedLeaveAreaRadius unchanged.
            String selectedRadius = (String) parent.getItemAtPosition(position);

            if (selectedRadius.equals("1km")) {
                mSelectedLeaveAreaRadius = 1000;
            } else if (selectedRadius.equals("1.5km")) {
                mSelectedLeaveAreaRadius = 1500;
            } else if (selectedRadius.equals("2km")) {
                mSelectedLeaveAreaRadius = 2000;
            } else if (selectedRadius.equals("2.5km")) {
                mSelectedLeaveAreaRadius = 2500;
            } else if (selectedRadius.equals("3km")) {
                mSelectedLeaveAreaRadius = 3000;
            }

            // Apply is offered only for a real change: with 2000 saved and 2000 selected it stays
            // disabled.
            if (mLeaveAreaRadius != mSelectedLeaveAreaRadius) {
                mApplyButton.setEnabled(true);
            } else {
                mApplyButton.setEnabled(false);
            }

            // The map previews the chosen radius before it is applied.
            String url = makeURL(mLatitude, mLongitude, mSelectedLeaveAreaRadius);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs on the main thread and handles the message types posted by onReceive and onThrow.
     */
    private class ReceiveHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(final Message msg) {

            switch(msg.what) {
                case CommonMessageField.Type.HOME_LOCATION_INFO_RESPONSE: {
                    mProgressBar.setVisibility(View.GONE);

                    HomeLocationInfoResponse homeLocationInfoResponse = (HomeLocationInfoResponse) msg.obj;

                    // A getSuccessYN() of 1 counts as success. Any other value shows a dialog that
                    // cannot be dismissed, and its only button closes the activity.
                    if (homeLocationInfoResponse.getSuccessYN() == 1) {
                        mLeaveAreaTextView.setText(homeLocationInfoResponse.getEndDong());

                        // Saved and selected radius start equal, so Apply stays disabled once the
                        // spinner syncs.
                        mLeaveAreaRadius = homeLocationInfoResponse.getRadius();
                        mSelectedLeaveAreaRadius = homeLocationInfoResponse.getRadius();

                        mLatitude = homeLocationInfoResponse.getLatitude();
                        mLongitude = homeLocationInfoResponse.getLongitude();

                        mWebView.loadUrl(makeURL(mLatitude, mLongitude, mLeaveAreaRadius));

                        int spinnerIndex = 0;

                        // Maps meters to a spinner position, from 3000 at 0 down to 1000 at 4; any
                        // other radius falls back to position 0.
                        if (mLeaveAreaRadius == 3000) {
                            spinnerIndex = 0;
                        } else if (mLeaveAreaRadius == 2500) {
                            spinnerIndex = 1;
                        } else if (mLeaveAreaRadius == 2000) {
                            spinnerIndex = 2;
                        } else if (mLeaveAreaRadius == 1500) {
                            spinnerIndex = 3;
                        } else if (mLeaveAreaRadius == 1000) {
                            spinnerIndex = 4;
                        }

                        // Changing the selection can trigger onItemSelected, which now passes the
                        // zero check, recomputes the selected radius from the entry text and
                        // reloads the map.
                        mLeaveRadiusSpinner.setSelection(spinnerIndex);
                    } else {
                        new AlertDialog.Builder(LeaveAreaSettingActivity.this)
                            .setMessage("퇴근지역 정보 조회에 실패하였습니다.\n재시도 하십시오.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                    }
                } break;
                case CommonMessageField.Type.HOME_LOCATION_SETTING_RESPONSE: {
                    mProgressBar.setVisibility(View.GONE);

                    int spinnerIndex = 0;

                    HomeLocationSettingResponse homeLocationSettingResponse = (HomeLocationSettingResponse) msg.obj;

                    if (homeLocationSettingResponse.getSuccessYN() == 1) {
                        Toast.makeText(mGlobalContext, "적용성공", Toast.LENGTH_SHORT).show();
                        // On success the chosen radius becomes the saved one. Apply stays disabled
                        // because it was disabled on click.
                        mLeaveAreaRadius = mSelectedLeaveAreaRadius;
                    } else {
                        Toast.makeText(mGlobalContext, "적용실패", Toast.LENGTH_SHORT).show();
                        // On failure the choice rolls back to the saved radius, and the spinner
                        // and map are reset to it with the same meter-to-position mapping as the
                        // info response.
                        mSelectedLeaveAreaRadius = mLeaveAreaRadius;

                        if (mLeaveAreaRadius == 3000) {
                            spinnerIndex = 0;
                        } else if (mLeaveAreaRadius == 2500) {
                            spinnerIndex = 1;
                        } else if (mLeaveAreaRadius == 2000) {
                            spinnerIndex = 2;
                        } else if (mLeaveAreaRadius == 1500) {
                            spinnerIndex = 3;
                        } else if (mLeaveAreaRadius == 1000) {
                            spinnerIndex = 4;
                        }

                        mLeaveRadiusSpinner.setSelection(spinnerIndex);

                        mWebView.loadUrl(makeURL(mLatitude, mLongitude, mLeaveAreaRadius));
                    }

                } break;
                case CommonMessageField.Type.RECONNECTED_COMPLETE: {
                    // After a reconnect the saved radius is asked for again, which also hides the
                    // progress bar.
                    requestHomeLocationInfo();
                } break;
            }

            // Returning true marks every message as handled, including types with no case.
            return true;
        }
    }
}
