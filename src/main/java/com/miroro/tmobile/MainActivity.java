/*
 * Main screen after login: a ViewPager2 of tabs, a row of Buttons kept in step with the page, and
 * a balance label. It registers with the shared TmobileSocket in onCreate and unregisters in
 * onDestroy. Requests are serialized to JSON and written on a new thread. Replies arrive in
 * onReceive, which reads the type first, then the full message, and posts screen changes to the UI
 * thread. It also sends SMS after an accepted allocation or a promotion, starts card payment, and
 * reads a QR code from a camera photo to report boarding over the HTTP API.
 */
package com.miroro.tmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AppPromotionRequest;
import com.miroro.tmobile.Messages.AppPromotionResponse;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.DriverGetOnOffResponse;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetListResponse;
import com.miroro.tmobile.Messages.RequestVehicleRequest;
import com.miroro.tmobile.Messages.RequestVehicleResponse;
import com.miroro.tmobile.aboutme.EvaluateAgencyActivity;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.helper.HelperFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.notice.ReceiptNoticeActivity;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.orderlist.MarketingWorkFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RequestLeaveFragment;
import com.miroro.tmobile.orderlist.RestFragment;
import com.miroro.tmobile.settings.DriverAreaSettingActivity;
import com.miroro.tmobile.settings.PromotionAreaSettingActivity;
import com.miroro.tmobile.settings.SettingsActivity;

import java.io.File;
import java.nio.channels.Selector;

import cardpay.CardPayment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 로그인 후의 메인 화면. 근무 형태에 따른 탭과 잔액을 보여준다.
 */
public class MainActivity extends BaseActivity implements ChangeBalanceListener, SocketListener {

    /**
     * Links the camera result in onActivityResult back to qrScan; results with any other request
     * code are ignored there.
     */
    private static final int QR_SCAN = 2001;

    /**
     * Public, and replaced on every setViewPagerAdapter call, so read it fresh rather than keeping
     * a reference.
     */
    public ViewPagerAdapter mViewPagerAdapter;
    public ViewPager2 mViewPager;

    /**
     * Application object holding the shared state read and written here: balance, driver code,
     * allocation info, order list and API service.
     */
    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private TMobileNotification mNotification;
    /**
     * Holds one Button per adapter page, with child i matching page i; onPageSelected and
     * setViewPagerAdapter rely on that match.
     */
    private LinearLayout mTabLayout;
    private TextView mBalanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation; ExceptionHandler's constructor unwraps an earlier
        // ExceptionHandler, so repeated creation does not chain reports.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);

        mGlobalContext = (TMobile) getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        mNotification = mGlobalContext.getTMobileNotification();
        // Paired with restorePendingActivity in onDestroy.
        mNotification.setPendingActivity(this);
        mSocket.registerSocketListener(this);

        mTabLayout = (LinearLayout) findViewById(R.id.layout_tabs);
        mBalanceTextView = (TextView) findViewById(R.id.txt_balance);
        mViewPager = (ViewPager2) findViewById(R.id.view_pager);
        // Keeps the tab row in step with swipes and rebuilds the options menu, because the menu
        // depends on the current page.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabLayout.getChildCount(); i++)
                    mTabLayout.getChildAt(i).setSelected(i == position);
                invalidateOptionsMenu();
            }
        });

        // "#,##0" groups thousands and drops decimals, so 1234567 becomes 1,234,567 and the label
        // reads 잔액 1,234,567원.
        onBalanceTextViewChange(new DecimalFormat("#,##0").format(mGlobalContext.mBalance));
        // Must come before onAllocationConfirm, which calls setOrderListFragment on the adapter
        // built here.
        setViewPagerAdapter();
        onAllocationConfirm(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so later socket messages are not delivered to this
        // finished screen.
        mSocket.unregisterSocketListener(this);
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    //근무 형태나 상태가 바뀌면 탭을 다시 만든다
    public void setViewPagerAdapter() {
        // A new adapter each time, so the tabs follow the current work type and state.
        mViewPagerAdapter = new ViewPagerAdapter(this);
        mViewPager.setAdapter(mViewPagerAdapter);

        // Old buttons are removed first, so the button count equals getItemCount.
        mTabLayout.removeAllViews();
        for (int i = 0; i < mViewPagerAdapter.getItemCount(); i++) {
            // A final copy, so each click listener keeps its own index rather than the loop's last
            // value.
            final int position = i;
            Button tab = new Button(this);
            tab.setText(mViewPagerAdapter.getTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position, false);
                }
            });
            // Width 0 with weight 1 makes the tabs share the row equally; with four tabs, each
            // gets a quarter.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Opens on the order list page without animation.
        mViewPager.setCurrentItem(mViewPagerAdapter.getOrderListPosition(), false);
        // Marks the tab directly as well as through onPageSelected. This assumes the adapter has
        // at least one page and that the order list position is within the tab count.
        mTabLayout.getChildAt(mViewPager.getCurrentItem()).setSelected(true);
        invalidateOptionsMenu();
    }

    //배차 수락(AllocationDialogActivity) 후: 자동 전화 시간, 배차 문자
    private void onAllocationConfirm(Intent intent) {
        // A normal launch has no allocationConfirm extra and leaves the shared state untouched.
        if (intent == null || !intent.hasExtra("allocationConfirm"))
            return;
        // The -1 default applies only if the extra is present but not an int.
        mGlobalContext.mAutoCallTime = intent.getIntExtra("allocationConfirm", -1);
        mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.DISPATCH;

        ArrayList<String> smsList = intent.getStringArrayListExtra("com.miroro.tmobile.smsMessage");
        // SMS goes out only when shareSMS is 1 and the list exists; every message goes to the same
        // receive line number.
        if (intent.getIntExtra("com.miroro.tmobile.shareSMS", 0) == 1 && smsList != null) {
            for (String message : smsList)
                sendSMS(intent.getStringExtra("com.miroro.tmobile.receiveLinenumber"), message);
        }

        // Asks the adapter to set up its order list page, then shows it.
        mViewPagerAdapter.setOrderListFragment();
        mViewPager.setCurrentItem(mViewPagerAdapter.getOrderListPosition(), false);
    }

    @Override
    public void onBalanceTextViewChange(String value) {
        // For example, "1,234" is shown as 잔액 1,234원.
        mBalanceTextView.setText("잔액 " + value + "원");
    }

    //현재 보이는 탭의 메뉴
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be requested before setViewPagerAdapter runs; returning false shows no menu
        // then.
        if (mViewPagerAdapter == null)
            return false;
        // Picks the tab menu by the class of the fragment on the current page; a page of any other
        // class adds no tab menu.
        Fragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof HelperFragment)
            getMenuInflater().inflate(R.menu.menu_helper, menu);
        else if (fragment instanceof OrderListFragment)
            getMenuInflater().inflate(R.menu.menu_orderlist, menu);
        else if (fragment instanceof RestFragment)
            getMenuInflater().inflate(R.menu.menu_rest, menu);
        else if (fragment instanceof MarketingWorkFragment)
            getMenuInflater().inflate(R.menu.menu_marketing, menu);
        else if (fragment instanceof RequestLeaveFragment)
            getMenuInflater().inflate(R.menu.menu_request_leave, menu);
        // Inflated after the tab menu, so both sets of items are present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        //세차는 운행 중인 오더가 있을 때만
        menu.findItem(R.id.menu_car_wash).setVisible(mGlobalContext.mAllocationInfo != null);
        return true;
    }

    //앱 전체 메뉴: 각 화면을 연다. 탭의 메뉴는 그 프래그먼트가 처리한다
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each app-wide item maps to one screen; any other id goes to super without starting a
        // screen.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_settings: screen = SettingsActivity.class; break;
            case R.id.menu_driver_area: screen = DriverAreaSettingActivity.class; break;
            case R.id.menu_promotion_area: screen = PromotionAreaSettingActivity.class; break;
            case R.id.menu_evaluate_agency: screen = EvaluateAgencyActivity.class; break;
            case R.id.menu_receipt_notice: screen = ReceiptNoticeActivity.class; break;
            case R.id.menu_car_wash: screen = CarWashActivity.class; break;
            case R.id.menu_coupon: screen = CouponActivity.class; break;
            case R.id.menu_quest: screen = QuestActivity.class; break;
            case R.id.menu_rest_point: screen = RestPointActivity.class; break;
            case R.id.menu_vehicle_info: screen = VehicleInfoActivity.class; break;
            default: return super.onOptionsItemSelected(item);
        }
        // Opens the chosen screen with no extras.
        startActivity(new Intent(this, screen));
        return true;
    }

    public void sendSMS(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits long text into SMS-sized parts that are sent as one multipart
        // message. The null intents mean no sent or delivered callbacks.
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);
    }

    //요구차량(연배) 지원 여부 전송
    public void requestVehicleRequest(final int isSupport) {
        // The reply comes back as REQUEST_VEHICLE_RESPONSE in onReceive and is shown as a toast.
        sendMessage(new RequestVehicleRequest(mGlobalContext.mDriverCode, isSupport));
    }

    //앱 홍보 요청
    public void requestAppPromotion() {
        // The reply comes back as APP_PROMOTION_RESPONSE in onReceive.
        sendMessage(new AppPromotionRequest(mGlobalContext.mDriverCode));
    }

    //현장 카드결제: 주문 요금을 결제 서비스에 넘기고 그 답을 보여준다
    public void cardPayment(int paymentType) {
        // The charge is 0 when no order is in progress.
        int charge = mGlobalContext.mAllocationInfo == null ? 0 : mGlobalContext.mAllocationInfo.getCharge();
        CardPayment.request(this, paymentType, charge, new CardPayment.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                // Shows the payment service's message in a dialog with a single 확인 button.
                new AlertDialog.Builder(MainActivity.this).setTitle("현장결제").setMessage(message)
                        .setPositiveButton("확인", null).create().show();
            }
        });
    }

    //차량 QR 코드 촬영: 카메라가 찍은 사진에서 차량 코드를 읽어 탑승/하차를 보고한다
    public void qrScan() {
        // A fixed name in the app's own pictures folder; each capture overwrites it, and
        // onActivityResult reads the same path.
        File picture = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_scan.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider"; getUriForFile throws if no
        // FileProvider is declared with that authority.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", picture));
        // Lets the camera app write the photo to the shared URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, QR_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled captures.
        if (requestCode != QR_SCAN || resultCode != RESULT_OK)
            return;

        String carCode = readQrCode(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qr_scan.jpg"));
        if (carCode == null) {
            Toast.makeText(this, "QR 코드를 읽지 못했습니다. 다시 촬영해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the decoded car code with the driver code and shows the server's result message.
        mGlobalContext.mApiService.SetDriverGetOnOff(carCode, mGlobalContext.mDriverCode).enqueue(new Callback<DriverGetOnOffResponse>() {
            @Override
            public void onResponse(Call<DriverGetOnOffResponse> call, Response<DriverGetOnOffResponse> response) {
                // A reply without a body, such as a non-success HTTP status, shows nothing.
                if (response.body() != null)
                    Toast.makeText(MainActivity.this, response.body().getResultMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<DriverGetOnOffResponse> call, Throwable t) {
                Toast.makeText(MainActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the QR text, or null when the file cannot be decoded as an image or no QR code is
     * found.
     */
    private static String readQrCode(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
        if (bitmap == null)
            return null;
        // One int per ARGB pixel; a 4000×3000 photo needs 12,000,000 ints, about 48 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed with no gaps.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white for QRCodeReader.
            // ReaderException covers not found, checksum and format failures.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void sendMessage(final Object request) {
        // The socket write runs off the calling thread. Each call starts its own thread, so two
        // quick requests are not guaranteed to go out in call order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Serializes with the shared Gson and frames the JSON as a ProtocolMessage.
                mSocket.write(new ProtocolMessage(mGlobalContext.getGson().toJson(request)).toBytes());
            }
        }).start();
    }

    /**
     * Runs off the UI thread, which is why every branch that touches views goes through
     * runOnUiThread.
     */
    @Override
    public void onReceive(AbstractSocket abstractSocket, ProtocolMessage protocolMessage) {
        Gson gson = mGlobalContext.getGson();
        final String jsonString = protocolMessage.toString();
        // The first parse reads only the type; the matching branch parses the same JSON again into
        // its full class. Types not listed here are ignored.
        AbstractMessage abstractMessage = gson.fromJson(jsonString, AbstractMessage.class);

        if (abstractMessage.getType() == CommonMessageField.Type.PUBLIC_ORDER_SHEET_LIST_RESPONSE) {
            //주변 콜 목록: 전역 목록을 바꾸고 보이는 오더목록을 갱신
            final PublicOrderSheetListResponse response = gson.fromJson(jsonString, PublicOrderSheetListResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears and refills the shared list in place, so holders of that list see the
                    // change; a null list from the server leaves it empty.
                    mGlobalContext.mPublicOrderList.clear();
                    if (response.getPublicOrderSheetList() != null)
                        mGlobalContext.mPublicOrderList.addAll(response.getPublicOrderSheetList());
                    Fragment fragment = mViewPagerAdapter.getItem(mViewPagerAdapter.getOrderListPosition());
                    // Refreshes only when that page is an OrderListFragment attached to the
                    // activity.
                    if (fragment instanceof OrderListFragment && fragment.isAdded())
                        ((OrderListFragment) fragment).dataSetChanged();
                }
            });
        } else if (abstractMessage.getType() == CommonMessageField.Type.REQUEST_VEHICLE_RESPONSE) {
            //요구차량 요청 결과
            final RequestVehicleResponse response = gson.fromJson(jsonString, RequestVehicleResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (abstractMessage.getType() == CommonMessageField.Type.APP_PROMOTION_RESPONSE) {
            //앱 홍보: 고객에게 홍보 문자
            final AppPromotionResponse response = gson.fromJson(jsonString, AppPromotionResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends the promotion SMS only when the request succeeded and sharing is 1;
                    // the toast shows in every case.
                    if (response.getSuccessYN() == 1 && response.getShareSMS() == 1) {
                        for (String message : response.getAppPromotionSMSList())
                            sendSMS(response.getReceivePhoneNumber(), message);
                    }
                    Toast.makeText(MainActivity.this, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (abstractMessage.getType() == CommonMessageField.Type.LOCATION_REPORT_RESPONSE) {
            final LocationReportResponse response = gson.fromJson(jsonString, LocationReportResponse.class);
            // Only a successful report updates the balance; a failed one is ignored.
            if (response.getSuccessYN() == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBalanceTextViewChange(new DecimalFormat("#,##0").format(response.getAmount()));
                    }
                });
            }
        }
    }

    @Override
    public void onConnect(AbstractSocket abstractSocket) {
    }

    @Override
    public void onThrow(AbstractSocket abstractSocket, Throwable th) {
        // Only a throwable whose message is "closeApp" finishes the screen; other throwables, and
        // null, are ignored.
        if (th != null && "closeApp".equals(th.getMessage())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClose(AbstractSocket abstractSocket) {
    }

    @Override
    public int onSelect(AbstractSocket abstractSocket, Selector selector) {
        // Always returns 0.
        return 0;
    }
}
