/*
 * Lists the driver's mileage history page by page and lets the driver buy an item with mileage,
 * all over the app-wide socket. Requests are serialised to JSON inside a ProtocolMessage and
 * written from background threads. Replies come in through onReceive, are parsed on a worker
 * thread, and are posted to mHandler so that every UI and state change runs on the main thread.
 * Scrolling near the end asks for the next page, keyed by the idx of the last loaded row.
 * mLockListRequest allows only one outstanding page request at a time. A successful purchase or a
 * socket reconnect clears the list and reloads it from the first page.
 */
package com.miroro.tmobile.aboutme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.ItemPurchaseRequest;
import com.miroro.tmobile.Messages.ItemPurchaseResponse;
import com.miroro.tmobile.Messages.MileageData;
import com.miroro.tmobile.Messages.MileageHistoryRequest;
import com.miroro.tmobile.Messages.MileageHistoryResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;

public class MileageActivity extends BaseActivity implements SocketListener, AbsListView.OnScrollListener{
    private final String tag = "MileageMileageActivity";
    private TMobile mGlobalContext;
    private TmobileSocket mSocket;
    private TMobileNotification mNotification;

    private ListView mListView;
    private MileageDataAdapter mDataAdapter;
    private ArrayList<MileageData> mMileageDatas;
    private View mLoadingFooter;
    private Button mBtnItemPay;

    /**
     * mLockListRequest is set when a page request starts and cleared only when a MILEAGE_RESPONSE
     * is handled. While it is set, onScroll asks for no more pages.
     */
    private boolean mLockListRequest;
    /**
     * mCompleteLoading is set once a response marks the list as finished. onScroll then hides the
     * footer instead of asking for more.
     */
    private boolean mCompleteLoading;

    /**
     * The item fields are filled from every successful history response. A value of -1 means
     * nothing has loaded yet, which checkItemPay tests for.
     */
    private int mItemValue;
    private int mItemAccountCode;
    private String mDialogMsg;

    /**
     * The Handler is created while the activity is built on the main thread.
     * ReceiveHandlerCallback therefore runs on the main looper, even though messages are posted
     * from worker threads.
     */
    private Handler mHandler = new Handler(new ReceiveHandlerCallback());
    private ProgressBar mProgressBar;

    private static final int MAX_TABLE_LIST = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MileageActivity.this));

        setContentView(R.layout.activity_mileage);

        mGlobalContext = (TMobile)getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        // The listener is unregistered in onDestroy, so socket callbacks stop once the activity is
        // gone.
        mSocket.registerSocketListener(this);

        mNotification = ((TMobile) getApplication()).getTMobileNotification();
        mNotification.setPendingActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mItemValue = -1;
        mItemAccountCode = -1;

        // initMileageList must run before the adapter is built, because it creates the list the
        // adapter wraps. It only reaches mDataAdapter when that list already exists.
        initMileageList();

        mDataAdapter = new MileageDataAdapter(this, R.layout.item_list_virtual_account_history, mMileageDatas);
        mLoadingFooter = getLayoutInflater().inflate(R.layout.item_list_loading, null);
        mListView = (ListView)findViewById(R.id.account_list);
        mListView.addFooterView(mLoadingFooter);
        mListView.setEmptyView(findViewById(R.id.account_empty_list));
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mDataAdapter);
        mLoadingFooter.setVisibility(View.GONE);

        mBtnItemPay = (Button)findViewById(R.id.btn_item_pay);
        mBtnItemPay.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItemPay();
            }
        });
        // The pay button stays disabled until a successful history response has supplied the item
        // code, value and dialog text.
        mBtnItemPay.setEnabled(false);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_virtual_account_history);

        // An index of -1 asks for the first page.
        requestMileageHistory(-1);
    }

    /**
     * Resets paging and empties the list in place, so the adapter keeps pointing at the same list
     * object. The lock is set so onScroll cannot ask for a page of the emptied list before the
     * reload. Calling notifyDataSetChanged() turns ArrayAdapter's notify-on-change flag back on
     * after it was switched off.
     */
    private void initMileageList(){
        mLockListRequest = true;
        mCompleteLoading = false;

        if(mMileageDatas == null){
            mMileageDatas = new ArrayList<MileageData>();
        }else{
            mDataAdapter.setNotifyOnChange(false);
            mMileageDatas.clear();
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        mSocket.unregisterSocketListener(this);
        mNotification.restorePendingActivity();
        super.onDestroy();
    }

    /**
     * mileageIdx is -1 for the first page, or otherwise the idx of the last row already shown. The
     * lock and footer change here on the calling thread, and only the socket write moves to a new
     * thread.
     */
    private void requestMileageHistory(final int mileageIdx) {
        mLockListRequest = true;
        mLoadingFooter.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                MileageHistoryRequest request = new MileageHistoryRequest(mGlobalContext.mDriverCode, mileageIdx);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * The toast appears only when both the account code and the value are still -1. Otherwise the
     * server-supplied message is shown, and only the positive button sends the purchase.
     */
    private void checkItemPay(){

        if(mItemAccountCode == -1 && mItemValue == -1)
            Toast.makeText(getApplicationContext(), "아이템 정보를 초기화 하지 못했습니다.", Toast.LENGTH_SHORT).show();
        else{
            new AlertDialog.Builder(MileageActivity.this)
                    .setMessage(mDialogMsg)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    requestItemPurchase(mItemAccountCode);
                                }
                            }).show();
        }
    }

    private void requestItemPurchase(final int itemAccountCode){
        // The progress bar stays visible until an ITEM_PURCHASE_RESPONSE is handled.
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                ItemPurchaseRequest request = new ItemPurchaseRequest(mGlobalContext.mDriverCode, itemAccountCode);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(request));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    @Override
    public void onThrow(AbstractSocket abstractSocket, Throwable throwable) {
        // Only a throwable whose message is exactly "reconnected" triggers a reload. Every other
        // error is ignored here.
        if(throwable != null && "reconnected".equals(throwable.getMessage())){
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    @Override
    public void onConnect(AbstractSocket abstractSocket) {

    }

    @Override
    public void onClose(AbstractSocket abstractSocket) {

    }

    /**
     * Each message is parsed twice, first as AbstractMessage to read its type and then as the
     * matching response class. Types other than the two handled here are dropped. The handler
     * message uses the type as its what and the response as its obj.
     */
    @Override
    public void onReceive(AbstractSocket abstractSocket, final ProtocolMessage protocolMessage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                String jsonMessage = protocolMessage.toString();
                AbstractMessage message = gson.fromJson(jsonMessage, AbstractMessage.class);
                if(message.getType() == CommonMessageField.Type.MILEAGE_RESPONSE){ // mileage list
                    MileageHistoryResponse mileageHistoryResponse =
                            gson.fromJson(jsonMessage, MileageHistoryResponse.class);

                    Message msg = Message.obtain(mHandler, message.getType(), mileageHistoryResponse);
                    mHandler.sendMessage(msg);
                }

                else if(message.getType() == CommonMessageField.Type.ITEM_PURCHASE_RESPONSE){ // item purchase
                    ItemPurchaseResponse itemPurchaseResponse =
                            gson.fromJson(jsonMessage, ItemPurchaseResponse.class);

                    Message msg = Message.obtain(mHandler, message.getType(), itemPurchaseResponse);
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public int onSelect(AbstractSocket abstractSocket, Selector selector) {
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The check uses the data list's size rather than totalItemCount, which also counts the
        // footer. Example: with 20 rows and 8 visible, scrolling to first item 12 gives 20 - 8 =
        // 12 ≤ 12, so the next page is requested after row 20's idx.
        boolean isLastItemVisible =
                ((mMileageDatas.size() - visibleItemCount) <= firstVisibleItem);
        boolean isInitListData = mMileageDatas.size() == 0;
        // An empty list is skipped because the first load and any reload are sent directly. The
        // lock keeps the repeated onScroll calls from sending the same request more than once.
        if(!isInitListData && isLastItemVisible && !mLockListRequest){
            if(mCompleteLoading)
                mLoadingFooter.setVisibility(View.GONE);
            else
                requestMileageHistory(mMileageDatas.get(mMileageDatas.size() -1).getIdx());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private class ReceiveHandlerCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(android.os.Message msg) {
            // msg.what is the response type set in onReceive, or RECONNECTED_COMPLETE sent from
            // onThrow.
            switch(msg.what){
                case CommonMessageField.Type.MILEAGE_RESPONSE:
                    MileageHistoryResponse mileageHistoryResponse =
                            (MileageHistoryResponse) msg.obj;
                    // A successYN of 1 means success. The item info and the pay button are
                    // refreshed on every successful page, not only the first.
                    if(mileageHistoryResponse.getSuccessYN() == 1){
                        mItemValue = mileageHistoryResponse.getItemValue();
                        mItemAccountCode = mileageHistoryResponse.getItemAccountCode();
                        mDialogMsg = mileageHistoryResponse.getDialogMessage();
                        mBtnItemPay.setEnabled(true);
                        if(mileageHistoryResponse.getDriverMileageList().size() > 0){
                            // The rows are added as one batch, followed by a single notify, so the
                            // list redraws once per page.
                            mDataAdapter.setNotifyOnChange(false);
                            mMileageDatas.addAll(mileageHistoryResponse.getDriverMileageList());
                            mDataAdapter.notifyDataSetChanged();
                        }

                        // Loading is marked complete when listCount is greater than the number of
                        // rows returned. Example: listCount 20 with 7 rows returned sets the flag,
                        // while 20 with 20 rows does not.
                        if(mileageHistoryResponse.getListCount() > mileageHistoryResponse.getDriverMileageList().size())
                            mCompleteLoading = true;
                    }
                    else{
                        Toast.makeText(getApplicationContext(), mileageHistoryResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // The footer is hidden and the lock released on both success and failure, so
                    // scrolling again can retry a page that failed.
                    mLoadingFooter.setVisibility(View.GONE);
                    mLockListRequest = false;
                    break;
                case CommonMessageField.Type.ITEM_PURCHASE_RESPONSE:
                    mProgressBar.setVisibility(View.GONE);
                    ItemPurchaseResponse itemPurchaseResponse =
                            (ItemPurchaseResponse) msg.obj;
                    // After a successful purchase the list is rebuilt from the first page, so the
                    // rows reflect the new balances.
                    if(itemPurchaseResponse.getSuccessYN() == 1){
                        initMileageList();
                        requestMileageHistory(-1);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), itemPurchaseResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    initMileageList();
                    requestMileageHistory(-1);
                    break;
            }
            // Returning true marks every message as handled, including what values that no case
            // matches.
            return true;
        }
    }
}
