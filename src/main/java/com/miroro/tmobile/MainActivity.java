package com.miroro.tmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AppPromotionRequest;
import com.miroro.tmobile.Messages.AppPromotionResponse;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetListResponse;
import com.miroro.tmobile.Messages.RequestVehicleRequest;
import com.miroro.tmobile.Messages.RequestVehicleResponse;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.helper.HelperFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.orderlist.MarketingWorkFragment;
import com.miroro.tmobile.orderlist.OrderListFragment;
import com.miroro.tmobile.orderlist.RequestLeaveFragment;
import com.miroro.tmobile.orderlist.RestFragment;

import java.nio.channels.Selector;

import cardpay.CardPayment;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 로그인 후의 메인 화면. 근무 형태에 따른 탭과 잔액을 보여준다.
 */
public class MainActivity extends BaseActivity implements ChangeBalanceListener, SocketListener {

    public ViewPagerAdapter mViewPagerAdapter;
    public ViewPager2 mViewPager;

    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private TMobileNotification mNotification;
    private LinearLayout mTabLayout;
    private TextView mBalanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);

        mGlobalContext = (TMobile) getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        mNotification = mGlobalContext.getTMobileNotification();
        mNotification.setPendingActivity(this);
        mSocket.registerSocketListener(this);

        mTabLayout = (LinearLayout) findViewById(R.id.layout_tabs);
        mBalanceTextView = (TextView) findViewById(R.id.txt_balance);
        mViewPager = (ViewPager2) findViewById(R.id.view_pager);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mTabLayout.getChildCount(); i++)
                    mTabLayout.getChildAt(i).setSelected(i == position);
                invalidateOptionsMenu();
            }
        });

        onBalanceTextViewChange(new DecimalFormat("#,##0").format(mGlobalContext.mBalance));
        setViewPagerAdapter();
        onAllocationConfirm(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onAllocationConfirm(intent);
    }

    @Override
    protected void onDestroy() {
        mSocket.unregisterSocketListener(this);
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    //근무 형태나 상태가 바뀌면 탭을 다시 만든다
    public void setViewPagerAdapter() {
        mViewPagerAdapter = new ViewPagerAdapter(this);
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout.removeAllViews();
        for (int i = 0; i < mViewPagerAdapter.getItemCount(); i++) {
            final int position = i;
            Button tab = new Button(this);
            tab.setText(mViewPagerAdapter.getTitle(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position, false);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mViewPager.setCurrentItem(mViewPagerAdapter.getOrderListPosition(), false);
        mTabLayout.getChildAt(mViewPager.getCurrentItem()).setSelected(true);
        invalidateOptionsMenu();
    }

    //배차 수락(AllocationDialogActivity) 후: 자동 전화 시간, 배차 문자
    private void onAllocationConfirm(Intent intent) {
        if (intent == null || !intent.hasExtra("allocationConfirm"))
            return;
        mGlobalContext.mAutoCallTime = intent.getIntExtra("allocationConfirm", -1);
        mGlobalContext.mDriverCondition = "2000";

        ArrayList<String> smsList = intent.getStringArrayListExtra("com.miroro.tmobile.smsMessage");
        if (intent.getIntExtra("com.miroro.tmobile.shareSMS", 0) == 1 && smsList != null) {
            for (String message : smsList)
                sendSMS(intent.getStringExtra("com.miroro.tmobile.receiveLinenumber"), message);
        }

        mViewPagerAdapter.setOrderListFragment();
        mViewPager.setCurrentItem(mViewPagerAdapter.getOrderListPosition(), false);
    }

    @Override
    public void onBalanceTextViewChange(String value) {
        mBalanceTextView.setText("잔액 " + value + "원");
    }

    //현재 보이는 탭의 메뉴
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mViewPagerAdapter == null)
            return false;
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
        return true;
    }

    public void sendSMS(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);
    }

    //요구차량(연배) 지원 여부 전송
    public void requestVehicleRequest(final int isSupport) {
        sendMessage(new RequestVehicleRequest(mGlobalContext.mDriverCode, isSupport));
    }

    //앱 홍보 요청
    public void requestAppPromotion() {
        sendMessage(new AppPromotionRequest(mGlobalContext.mDriverCode));
    }

    //현장 카드결제: 주문 요금을 결제 서비스에 넘기고 그 답을 보여준다
    public void cardPayment(int paymentType) {
        int charge = mGlobalContext.mAllocationInfo == null ? 0 : mGlobalContext.mAllocationInfo.getCharge();
        CardPayment.request(this, paymentType, charge, new CardPayment.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                new AlertDialog.Builder(MainActivity.this).setTitle("현장결제").setMessage(message)
                        .setPositiveButton("확인", null).create().show();
            }
        });
    }

    public void qrScan() {
    }

    private void sendMessage(final Object request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSocket.write(new ProtocolMessage(mGlobalContext.getGson().toJson(request)).toBytes());
            }
        }).start();
    }

    @Override
    public void onReceive(AbstractSocket abstractSocket, ProtocolMessage protocolMessage) {
        Gson gson = mGlobalContext.getGson();
        final String jsonString = protocolMessage.toString();
        AbstractMessage abstractMessage = gson.fromJson(jsonString, AbstractMessage.class);

        if (abstractMessage.getType() == 5172) {
            //주변 콜 목록: 전역 목록을 바꾸고 보이는 오더목록을 갱신
            final PublicOrderSheetListResponse response = gson.fromJson(jsonString, PublicOrderSheetListResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGlobalContext.mPublicOrderList.clear();
                    if (response.getPublicOrderSheetList() != null)
                        mGlobalContext.mPublicOrderList.addAll(response.getPublicOrderSheetList());
                    Fragment fragment = mViewPagerAdapter.getItem(mViewPagerAdapter.getOrderListPosition());
                    if (fragment instanceof OrderListFragment && fragment.isAdded())
                        ((OrderListFragment) fragment).dataSetChanged();
                }
            });
        } else if (abstractMessage.getType() == 5472) {
            //요구차량 요청 결과
            final RequestVehicleResponse response = gson.fromJson(jsonString, RequestVehicleResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (abstractMessage.getType() == 5482) {
            //앱 홍보: 고객에게 홍보 문자
            final AppPromotionResponse response = gson.fromJson(jsonString, AppPromotionResponse.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response.getSuccessYN() == 1 && response.getShareSMS() == 1) {
                        for (String message : response.getAppPromotionSMSList())
                            sendSMS(response.getReceivePhoneNumber(), message);
                    }
                    Toast.makeText(MainActivity.this, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (abstractMessage.getType() == 5092) {
            final LocationReportResponse response = gson.fromJson(jsonString, LocationReportResponse.class);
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
        return 0;
    }
}
