/*
 * Runs a driver's clock-in as a chain of socket requests, server replies and dialogs. A tap on the
 * commute button clears the previous selection and sends a working-start-method request. Each
 * reply reaches onReceive on a socket thread, is parsed with Gson into its response type and
 * posted to mHandler. The handler's callback then runs on the main thread and opens the next
 * dialog or sends the next request. The usual order is method request, optional option dialog with
 * two confirmations, optional outfit photo upload over Retrofit, working-start request, optional
 * cost dialog, confirm request and optional vote rounds, ending with a balance update and a
 * location report. The selection fields are shared state written by the dialogs and read by the
 * request threads; mButtonCommute is disabled at the first request, and cancel and failure
 * branches enable it again.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.miroro.tmobile.ChangeBalanceListener;
import com.miroro.tmobile.DeviceInfoManager;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.LocationInfoManager;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.DialogData;
import com.miroro.tmobile.Messages.DriverChangeAgencyRequest;
import com.miroro.tmobile.Messages.DriverChangeAgencyResponse;
import com.miroro.tmobile.Messages.LocationReportRequest;
import com.miroro.tmobile.Messages.RivalAppReportResponse;
import com.miroro.tmobile.Messages.VoteConfirmRequest;
import com.miroro.tmobile.Messages.VoteConfirmResponse;
import com.miroro.tmobile.Messages.VoteItemData;
import com.miroro.tmobile.Messages.VoteItemsRequest;
import com.miroro.tmobile.Messages.VoteItemsResponse;
import com.miroro.tmobile.Messages.WorkMethodDialogMessage;
import com.miroro.tmobile.Messages.WorkingStartConfirmRequest;
import com.miroro.tmobile.Messages.WorkingStartConfirmResponse;
import com.miroro.tmobile.Messages.WorkingStartMethodRequest;
import com.miroro.tmobile.Messages.WorkingStartMethodResponse;
import com.miroro.tmobile.Messages.WorkingStartPictureResponse;
import com.miroro.tmobile.Messages.WorkingStartRequest;
import com.miroro.tmobile.Messages.WorkingStartResponse;
import com.miroro.tmobile.PolicySignActivity;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.aboutme.CardRegisterActivity;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.settings.InsideCallSettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Selector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommuteFragment extends BaseFragment implements SocketListener {

    private final String tag = "CommuteFragment";

    /**
     * Application object cast in onCreateView; it supplies the shared socket, Gson, the location
     * and device managers, and the driver code, balance and condition fields that this fragment
     * reads and writes.
     */
    private TMobile mGlobalContext;                // 앱 전역변수

    /**
     * Activity stored in onAttach; used as the context for every dialog and cast to MainActivity
     * to refresh the view pager after a successful clock-in.
     */
    private Activity mainActivity;

    private ProgressBar mProgressBar;        // 프로그래스바
    private ImageButton mButtonCommute;        // 출근하기 버튼
    /**
     * Message text of the chosen option row, repeated in both confirmation dialogs.
     */
    private String mSelectedCommuteType;        // 선택한 출근 방식
    /**
     * Code of the chosen option row; lastAskWorkMethodConfirm matches it against the codes in
     * mPictureDriverTypeList to decide whether a photo is required.
     */
    private String mSelectedSeqDTCode;
    private String mSelectedWorkTime;            // 선택한 출근 시간대
    /**
     * Taken from the chosen row, then overwritten by the WORKING_START_RESPONSE value before the
     * confirm request reads it.
     */
    private int mSelectedCustomDailyPayList;    // 선택한 자동 근태관리비 등록 (1:등록 , 0 미등록)
    /**
     * Fee amount from the chosen row's getRegisterFeeCustomDailyPayList; shown as a fixed amount
     * in askWorkMethodConfirm when above 0 and replaced by the server's value in the working-start
     * reply.
     */
    private int mSelectedCustomFeePayList;
    /**
     * Sequence of the chosen option row, sent in WorkingStartRequest; it stays 0 when the server
     * skips the option dialog.
     */
    private int mSeq;
    private int mCostWork;                        // 관리비
    /**
     * Set to 0 by the virtual-account button and to 1 by the card installment dialog, just before
     * askWorkMethodConfirm.
     */
    private int mPaymentOption;                // 결제 옵션 (0 : 가상계좌, 1 : 카드결제)
    /**
     * Code of the chosen card installment entry; "00" is shown as lump sum, any other code is
     * shown followed by 개월, and it is empty for virtual-account payment.
     */
    private String mCardPeriod;

    private LocationInfoManager mLocationManager;    // 위치정보 관리
    private DeviceInfoManager mDeviceInfoManager;    // 기기 디바이스 정보
    private TmobileSocket mSocket;
    /**
     * Created in onCreateView on the main thread, so it moves replies parsed on socket threads
     * onto the UI thread for ReceiveHandlerCallback.
     */
    private Handler mHandler;
    /**
     * The attached activity, cast in onAttach; that activity must implement ChangeBalanceListener
     * or the cast throws ClassCastException.
     */
    private ChangeBalanceListener mCallBack;

    // 벤다, 배차이의
    private String mSelectedVoteItemCode;
    /**
     * Code of the row tapped in the agency dialog, sent with DriverChangeAgencyRequest; it starts
     * empty and is not cleared by the button reset.
     */
    private String mDriverChangeAgencyCode = "";
    /**
     * Becomes 1 when PolicySignActivity returns RESULT_OK and then goes with every later method
     * request from this fragment instance, because the click reset leaves it alone.
     */
    private int mPolicySignYN = 0;                // 0 : 약관동의 X, 1 : 약관동의 O

    // 사진 기능
    private boolean mPictureYN;
    /**
     * May be null; both lookups treat null as no match, so no photo is asked for.
     */
    private ArrayList<DialogData> mPictureDriverTypeList;// 사진 찍어야하는 배차형태 리스트
    /**
     * Absolute path of the temp file handed to the camera; onActivityResult reads the captured
     * image back from it.
     */
    private String mCurrentPhotoPath;

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;

    private TMobileNotification mNotification;
    /**
     * Key under which the last acknowledged popup date is stored, so a popup with the same date is
     * not shown again.
     */
    private static final String POPUPDATE = "popupdate";
    /**
     * Name of the private SharedPreferences file that holds POPUPDATE.
     */
    private static final String PREFERENCE_KEY = "preference";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both references are kept for the fragment's life; dialogs and the final cast to
        // MainActivity go through mainActivity.
        mainActivity = activity;
        mCallBack = (ChangeBalanceListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the process-wide default uncaught exception handler with a new ExceptionHandler
        // every time this view is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));

        mGlobalContext = (TMobile) mainActivity.getApplicationContext();
        mSocket = mGlobalContext.getTmobileSocket();
        // From here every socket message reaches onReceive until onDestroyView unregisters this
        // listener; types the switch does not list are dropped.
        mSocket.registerSocketListener(this);
        mNotification = mGlobalContext.getTMobileNotification();
        mLocationManager = mGlobalContext.getLocationInfoManager();
        mDeviceInfoManager = mGlobalContext.getDeviceInfoManager();

        // The handler takes the looper of the thread it is built on, the main thread here, so
        // handleMessage can touch views and show dialogs.
        mHandler = new Handler(new ReceiveHandlerCallback());

        View v = inflater.inflate(R.layout.fragment_commute, container, false);
        // Views are looked up from the inflated layout, so the click listener and
        // ReceiveHandlerCallback depend on this method having run.
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_commute);
        mButtonCommute = (ImageButton) v.findViewById(R.id.btn_commute);
        mButtonCommute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the choices from any earlier attempt so that a cancelled or failed run
                // leaves no stale code, cost, sequence or card period for the next request.
                mSelectedCommuteType = "";
                mSelectedWorkTime = "";
                mSelectedSeqDTCode = "";
                mSelectedCustomDailyPayList = 0;
                mSelectedCustomFeePayList = 0;
                mSeq = 0;
                mCostWork = 0;
                mPaymentOption = 0;
                mCardPeriod = "";

                // 사진찍기 변수 초기화
                mPictureYN = false;
                mCurrentPhotoPath = "";

                // When the local popup is on and local has not been confirmed yet, the driver is
                // asked first. Confirming sets mLocalConfirmYN and opens InsideCallSettingActivity
                // without sending anything; cancelling goes on to the method request. A successful
                // clock-in clears mLocalConfirmYN again.
                if (mGlobalContext.mLocalPopupYN && !mGlobalContext.mLocalConfirmYN) {        // 로컬선택 여부 확인
                    new AlertDialog.Builder(mainActivity).setTitle("로컬선택")
                            .setMessage("로컬선택 페이지로 이동하시겠습니까?")
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mGlobalContext.mLocalConfirmYN = true;
                                    startActivity(new Intent(mainActivity, InsideCallSettingActivity.class));
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the local prompt still starts clock-in, with the
                                    // current local setting.
                                    requestWorkingStartMethodRequest();
                                }
                            }).create().show();
                }
                else {
                    requestWorkingStartMethodRequest();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so replies stop reaching
        // a fragment whose views are gone.
        mSocket.unregisterSocketListener(this);
        super.onDestroyView();
    }

    /**
     * Starts the flow by sending the driver code and mPolicySignYN; the reply comes back as
     * WORKING_START_METHOD_RESPONSE through onReceive.
     */
    private void requestWorkingStartMethodRequest() {

        // 이중클릭을 방지하기 위해 버튼 잠시 비활성화
        mButtonCommute.setEnabled(false);

        // Shown until ReceiveHandlerCallback handles the next message, which hides it first
        // whatever its type.
        mProgressBar.setVisibility(View.VISIBLE);

        // 보낼 데이터 쓰레드에서 전송
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread so the socket write stays off the main thread; each request
                // method below follows the same build, serialize, write pattern.
                Gson gson = mGlobalContext.getGson();

                WorkingStartMethodRequest workingStartMethodRequest
                        = new WorkingStartMethodRequest(mGlobalContext.mDriverCode, mPolicySignYN);
                // The request object is serialized to JSON and wrapped in ProtocolMessage, whose
                // bytes are written to the shared socket.
                ProtocolMessage message = new ProtocolMessage(gson.toJson(workingStartMethodRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Sends the chosen sequence, daily-pay flag, fee, payment option and card period. The worker
     * thread reads these fields when it runs, after the dialogs have set them. Callers are the
     * method reply when no option dialog is shown, the final confirmation, and a successful photo
     * upload; the reply is WORKING_START_RESPONSE.
     */
    private void requestWorkigStartRequst() {
        mProgressBar.setVisibility(View.VISIBLE);
        // 보낼 데이터 쓰레드에서 전송
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                WorkingStartRequest workingStartRequest
                        = new WorkingStartRequest(
                        mGlobalContext.mDriverCode, mSeq, mSelectedCustomDailyPayList, mSelectedCustomFeePayList, mPaymentOption, mCardPeriod);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(workingStartRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * mCostWork here is whatever was set last: 0 from the reset, the picked row's cost, or the
     * 5072 cost accepted in showWorkCostDialog when CostWorkDialogYN is 1.
     */
    private void requestWorkigStartConfirmRequst() {
        // The daily-pay flag and fee sent here are the values written from the working-start
        // reply, and the product name comes from DeviceInfoManager; the reply is
        // WORKING_START_CONFIRM_RESPONSE.
        mProgressBar.setVisibility(View.VISIBLE);
        // 보낼 데이터 쓰레드에서 전송
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                WorkingStartConfirmRequest workingStartConfirmRequest
                        = new WorkingStartConfirmRequest(
                        mGlobalContext.mDriverCode
                        , mSelectedCustomDailyPayList
                        , mSelectedCustomFeePayList
                        , mCostWork
                        , mDeviceInfoManager.getProductName());
                ProtocolMessage message = new ProtocolMessage(gson.toJson(workingStartConfirmRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Asks for the vote items; called after a confirm reply with VoteYN 1 and again after every
     * vote confirm that still has VoteYN 1, so voting can repeat over several rounds.
     */
    private void requestVoteItemsRequst() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                VoteItemsRequest voteItemsRequest
                        = new VoteItemsRequest(mGlobalContext.mDriverCode);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(voteItemsRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Sends the item code picked in showVoteDialog; the reply is VOTE_CONFIRM_RESPONSE.
     */
    private void requestVoteConfirmRequst() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                VoteConfirmRequest voteConfirmRequest
                        = new VoteConfirmRequest(mGlobalContext.mDriverCode, mSelectedVoteItemCode);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(voteConfirmRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    /**
     * Gubun is 0 from the agency dialog's 확인 button and 1 from 거부; it is sent with the code of the
     * tapped row.
     */
    private void requestDriverChangeAgencyRequst(int Gubun) {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();

                DriverChangeAgencyRequest driverChangeAgencyRequest
                        = new DriverChangeAgencyRequest(mGlobalContext.mDriverCode, mDriverChangeAgencyCode, Gubun);
                ProtocolMessage message = new ProtocolMessage(gson.toJson(driverChangeAgencyRequest));

                mSocket.write(message.toBytes());
            }
        }).start();
    }

    // 출근 옵션창
    private void showWorkMethodDialog(final ArrayList<WorkMethodDialogMessage> messages, final String billingKey, final ArrayList<DialogData> cardPeriods) {

        // Builds one label per option row in list order, so a click position maps straight back
        // into messages. The fee and the cost are appended in parentheses with thousands
        // separators when each is above 0; a row with cost 3000 and no fee reads "message
        // (3,000원)".
        String[] items = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            String item = messages.get(i).getMessage();

            if(messages.get(i).getRegisterFeeCustomDailyPayList() > 0) {
                item += " (" + String.format("%,d원", messages.get(i).getRegisterFeeCustomDailyPayList()) + ")";
            }
            if (messages.get(i).getCostWork() > 0) {
                item += " (" + String.format("%,d원", messages.get(i).getCostWork()) + ")";
            }
            items[i] = item;
        }
        // Each label is shown in the txt_msg view of item_list_work_method.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mainActivity, R.layout.item_list_work_method, R.id.txt_msg, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        // Single choice starts at -1, so no row is preselected; the positive and neutral buttons
        // are disabled after show() until a row is tapped.
        builder.setTitle(R.string.dialog_msg_startmethod)
                .setCancelable(false)
                .setSingleChoiceItems(mAdapter, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row copies all its fields into the shared selection,
                        // overwriting a previous tap in the same dialog.
                        WorkMethodDialogMessage message = messages.get(which);
                        mSelectedCommuteType = message.getMessage();
                        mSelectedWorkTime = message.getWorkTime();
                        mSelectedSeqDTCode = message.getSeqDTCode();
                        mSelectedCustomDailyPayList = message.getRegisterCustomDailyPayListYN();
                        mSelectedCustomFeePayList = message.getRegisterFeeCustomDailyPayList();
                        mCostWork = message.getCostWork();
                        mSeq = message.getSeq();
                        AlertDialog alert = (AlertDialog) dialog;
                        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        // Picking any row enables the virtual-account button, while the card
                        // button is enabled only for rows whose isCardPayYN is true.
                        button.setEnabled(true);

                        if(message.isCardPayYN()) {
                            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
                        } else {
                            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
                        }
                    }
                })
                .setPositiveButton("가상계좌출금", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Virtual-account path: payment option 0 with no card period, then the
                        // first confirmation.
                        mPaymentOption = 0;
                        mCardPeriod = "";
                        askWorkMethodConfirm();
                    }
                })
                .setNeutralButton(billingKey.isEmpty() ? "카드등록" : "카드결제", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty billing key means no card is registered: the button opens
                        // CardRegisterActivity and ends this attempt by enabling the commute
                        // button, so the driver starts over once a card exists. Otherwise it opens
                        // the installment choice.
                        if(billingKey.isEmpty()) {
                            startActivity(new Intent(getActivity(), CardRegisterActivity.class));
                            mButtonCommute.setEnabled(true);
                        } else {
                            cardPeriodConfirm(cardPeriods);
                        }
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling here ends the attempt; the selection fields keep their values
                        // until the next click reset.
                        dialog.cancel();
                        mButtonCommute.setEnabled(true);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        // getButton is called after show(), when the buttons exist; both stay disabled until a row
        // is tapped.
        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    // 카드결제 할부옵션창
    private void cardPeriodConfirm(final ArrayList<DialogData> cardPeriods) {
        LayoutInflater li = mainActivity.getLayoutInflater();
        // Inflated without a parent because the dialog owns the view through setView.
        View getInputView = li.inflate(R.layout.customdialog_card_period, null, false);

        // Spinner entries are the texts of cardPeriods in list order, so the selected position
        // indexes the same list when the driver confirms.
        List<String> list = new ArrayList<>();
        for(DialogData data : cardPeriods) {
            list.add(data.getText());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        final Spinner cardPeriodSpinner = (Spinner) getInputView.findViewById(R.id.spinner_card_period);
        cardPeriodSpinner.setAdapter(adapter);
        // The first installment entry is preselected, so confirming without touching the spinner
        // picks it.
        cardPeriodSpinner.setSelection(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage("카드결제").setView(getInputView)
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen entry's code, not its text, becomes mCardPeriod.
                        DialogData data = cardPeriods.get(cardPeriodSpinner.getSelectedItemPosition());

                        // Card path: payment option 1 with the chosen installment code, then the
                        // same confirmation as the virtual-account path.
                        mPaymentOption = 1;
                        mCardPeriod = data.getCode();
                        askWorkMethodConfirm();
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Declining the installment choice ends the attempt, since the option
                        // dialog closed when its button was pressed.
                        dialog.cancel();

                        mButtonCommute.setEnabled(true);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // 출근 방식 재확인 다이얼로그
    private void askWorkMethodConfirm() {
        // Builds the first confirmation text from the selection. With fee 10000 and cost 3000 it
        // adds "정액 10,000원 관리비 3,000원 " and the deduction question; with card period "03" it adds
        // "(카드선택 : 03개월)", and "00" gives "일시불)".
        String askMsg = mSelectedCommuteType + "을(를) 선택하셨습니다.\n";
        if (mSelectedCustomFeePayList > 0) {
            askMsg += String.format("정액 %,d원 ", mSelectedCustomFeePayList);
        }
        if (mCostWork > 0) {
            askMsg += String.format("관리비 %,d원 ", mCostWork);
        }
        // The deduction sentence appears only when the fee or the cost is above 0; with both at 0
        // only the chosen type is named.
        if (mCostWork > 0 || mSelectedCustomFeePayList > 0) {
            askMsg += "이 차감됩니다.\n선택하시겠습니까?\n";
        }
        if(mPaymentOption == 1) {
            askMsg += "(카드선택 : ";
            if(mCardPeriod.equals("00")) {
                askMsg += "일시불)";
            } else {
                askMsg += mCardPeriod + "개월)";
            }
            // For card payment a note follows that fee and cost are charged together.
            askMsg += "\n\n** 카드결제인 경우 정액 및 관리비가 함께 결제됩니다. **";
        }

        new AlertDialog.Builder(mainActivity).setTitle("타입선택 확인")
                .setMessage(askMsg)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting leads to the final confirmation; only that dialog sends
                        // anything.
                        lastAskWorkMethodConfirm();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                        mButtonCommute.setEnabled(true);
                    }
                }).show();
    }

    // 출근 방식 최종 확인
    private void lastAskWorkMethodConfirm() {
        // Second confirmation; its text includes the card note whatever the payment option.
        new AlertDialog.Builder(mainActivity).setTitle("최종 확인")
                .setMessage(mSelectedCommuteType + "를 선택하셨습니다. "
                        + "\n확정후에는 변경이 불가능하오니 다시 한번 확인하세요."
                        + "\n** 카드결제인 경우 정액 및 관리비가 함께 결제됩니다. **\n")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The photo requirement here is decided by the chosen row's code; the
                        // method-reply branch without an option dialog uses the driver's own type
                        // instead.
                        boolean picturesDriverType = false;
                        if (mPictureDriverTypeList != null) {
                            // 선택한 배차형태가 사진 찍어야하는 배차형태 리스트에 있을때
                            for (DialogData data : mPictureDriverTypeList) {
                                if (data.getCode().equals(mSelectedSeqDTCode)) {
                                    picturesDriverType = true;
                                    break;
                                }
                            }
                        }

                        // The photo is needed only when both the code matches and the server's
                        // picture flag is on; otherwise the working-start request goes out
                        // directly.
                        if (picturesDriverType && mPictureYN) {
                            showWorkingStartPicture();
                        } else {
                            requestWorkigStartRequst();
                        }
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                        mButtonCommute.setEnabled(true);
                    }
                }).show();
    }

    // 복장확인 사진 찍기 다이얼로그창
    private void showWorkingStartPicture() {
        // The dialog has one button and cannot be cancelled, so the only way on is the camera;
        // onActivityResult continues the flow.
        new AlertDialog.Builder(mainActivity).setTitle("복장확인")
                .setMessage("복장확인을 위하여 사진촬영을 해주시기 바랍니다.")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 사진 찍기위하여 카메라 실행
                        try {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // createImageFile also records the file path in mCurrentPhotoPath,
                            // which onActivityResult needs.
                            File photoFile = createImageFile();

                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared for this package, or getUriForFile throws
                            // IllegalArgumentException.
                            Uri photoURI = FileProvider.getUriForFile(mainActivity,
                                    mainActivity.getApplicationContext().getPackageName() + ".provider",
                                    photoFile);
                            // With EXTRA_OUTPUT the camera writes the full image to the file
                            // instead of returning a thumbnail in the result intent.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        } catch (IOException e) {
                            // When the file cannot be created the attempt ends here with a toast.
                            mButtonCommute.setEnabled(true);
                            Toast.makeText(mainActivity, "파일생성에 실패하였습니다. 다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).create().show();
    }

    // 이미지 파일 생성
    private File createImageFile() throws IOException {

        // The name prefix is "JPEG_" plus a yyyyMMdd_HHmmss timestamp and "_"; createTempFile
        // appends its own characters, so two captures in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = "JPEG_" + timeStamp + "_";

        // Files go to the app's own external pictures directory, which FileProvider has to be
        // configured to expose.
        File storageDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(imageName, ".jpg", storageDir);

        // Overwritten on every capture; only the latest photo is read back.
        mCurrentPhotoPath = file.getAbsolutePath();

        return file;
    }

    // 출근비 다이얼로그
    private void showWorkCostDialog(final int commute) {
        // Shows the server's cost before confirming; a cost of 5000 reads "출근비 : 5,000원".
        AlertDialog.Builder altBuilder = new AlertDialog.Builder(mainActivity);
        altBuilder.setTitle(R.string.dialog_title_startwork)
                .setMessage("출근비 : " + String.format("%,d", commute) + "원")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting stores the shown cost so the confirm request sends it.
                        mCostWork = commute;
                        requestWorkigStartConfirmRequst();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling zeroes the cost and ends the attempt without a confirm
                        // request.
                        mCostWork = 0;
                        mButtonCommute.setEnabled(true);
                    }

                });

        AlertDialog altDialog = altBuilder.create();
        altDialog.show();
    }

    // 벤다 다이얼로그
    private void showVoteDialog(String title, final ArrayList<VoteItemData> messages) {

        // Labels follow the order of messages, so the click position picks the matching item code.
        String[] items = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            items[i] = messages.get(i).getItemText();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(title)
                .setCancelable(false)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VoteItemData message = messages.get(which);
                        // Tapping again overwrites the code; only the last tapped item is sent.
                        mSelectedVoteItemCode = message.getItemCode();
                        AlertDialog alert = ((AlertDialog) dialog);
                        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setEnabled(true);
                    }
                })
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the picked code; the reply decides whether another
                        // round follows.
                        requestVoteConfirmRequst();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Disabled after show() until an item is tapped.
        button.setEnabled(false);
    }

    // 배차이의 신청 다이얼로그
    private void showDriverChangeAgencyDialog(String title, final ArrayList<DialogData> driverChangeAgencyList) {
        String[] items = new String[driverChangeAgencyList.size()];
        for (int i = 0; i < driverChangeAgencyList.size(); i++) {
            items[i] = driverChangeAgencyList.get(i).getText();
        }
        // DialogDataAdapter marks the tapped row through setItemSelect so the choice is visible in
        // the list.
        final DialogDataAdapter adapter = new DialogDataAdapter(driverChangeAgencyList);

        // Built with R.style.AlertTheme; 확인 accepts, 거부 refuses and 취소 ends the attempt.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
        builder.setTitle(title)
                .setCancelable(false)
                .setAdapter(adapter, null)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accept sends Gubun 0 with the tapped row's code.
                        requestDriverChangeAgencyRequst(0);
                    }
                })
                .setNeutralButton("거부", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Refuse sends Gubun 1 with the tapped row's code.
                        requestDriverChangeAgencyRequst(1);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling sends nothing and lets the driver start over.
                        mButtonCommute.setEnabled(true);
                    }

                });

        final AlertDialog alert = builder.create();
        // The list view gets the adapter and its own item listener after create(), so a tap marks
        // the row and enables the buttons while the dialog stays open.
        ListView listView = alert.getListView();
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setItemSelect(position);

                DialogData data = driverChangeAgencyList.get(position);
                // The tapped row's code is what requestDriverChangeAgencyRequst sends.
                mDriverChangeAgencyCode = data.getCode();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
            }
        });
        alert.show();

        // Both action buttons stay disabled until a row is tapped; cancel is always available.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
    }

    //출근후 위치정보 전송
    private void reportCommuteLocation() {

        // Runs on a worker thread because reverse geocoding may do blocking I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Location location = mLocationManager.getCurrentLocation();

                // Nothing is sent when there is no location or either coordinate is exactly 0.
                if (location == null
                        || location.getLatitude() == 0
                        || location.getLongitude() == 0) {
                    return;
                }

                double Lat = location.getLatitude();
                double Lng = location.getLongitude();

                String Address = "";    // 역지오코딩 주소
                try {
                    if (Lat != 0 && Lng != 0) {
                        // The resolved address is stored in the manager only when it is longer
                        // than 3 characters, but it is sent in the report whatever its length.
                        Address = mLocationManager.reversGeocoding(location);
                        if (Address.length() > 3) {
                            mLocationManager.setCurrentAddress(Address);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Gson gson = mGlobalContext.getGson();
                // Coordinates are passed as longitude then latitude, followed by the address.
                LocationReportRequest reportRequest
                        = new LocationReportRequest(
                        mGlobalContext.mDriverCode,
                        Lng, Lat, Address
                );
                ProtocolMessage message = new ProtocolMessage(gson.toJson(reportRequest));
                mSocket.write(message.toBytes());
            }
        }).start();
    }

    // SocketListener

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        // This listener does no selector work, so it returns 0.
        return 0;
    }

    @Override
    public void onConnect(AbstractSocket socket) {

    }

    /**
     * Each message is handled on a new thread. Gson first parses only the common header to read
     * the type, then parses the same JSON again into that type's response class, which is handed
     * to mHandler with the type as msg.what. Types not listed are dropped.
     */
    @Override
    public void onReceive(AbstractSocket socket, final ProtocolMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Gson gson = mGlobalContext.getGson();
                String json = message.toString();

                AbstractMessage abstractMessage = gson.fromJson(json, AbstractMessage.class);
                switch (abstractMessage.getType()) {

                    case CommonMessageField.Type.WORKING_START_METHOD_RESPONSE: {    // 출근 방식 확인
                        WorkingStartMethodResponse response = gson.fromJson(json, WorkingStartMethodResponse.class);

                        // Message.obtain binds the message to mHandler with what set to the type
                        // and obj set to the parsed response; ReceiveHandlerCallback casts obj
                        // back by the same type.
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.WORKING_START_RESPONSE: {    // 출근 시작 확인
                        WorkingStartResponse response = gson.fromJson(json, WorkingStartResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.WORKING_START_CONFIRM_RESPONSE: {    // 출근 확인
                        WorkingStartConfirmResponse response = gson.fromJson(json, WorkingStartConfirmResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.VOTE_ITEMS_RESPONSE: {        // 벤다 다이얼로그
                        VoteItemsResponse response = gson.fromJson(json, VoteItemsResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.VOTE_CONFIRM_RESPONSE: {        // 벤다 확정
                        VoteConfirmResponse response = gson.fromJson(json, VoteConfirmResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.RIVAL_APP_REPORT_RESPONSE: {    // 경쟁앱 정보 전송
                        RivalAppReportResponse response = gson.fromJson(json, RivalAppReportResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;

                    case CommonMessageField.Type.DRIVER_CHANGE_AGENCY_RESPONSE: {    // 배차이의 신청
                        DriverChangeAgencyResponse response = gson.fromJson(json, DriverChangeAgencyResponse.class);
                        Message handlerMessage = Message.obtain(mHandler, abstractMessage.getType(), response);
                        mHandler.sendMessage(handlerMessage);
                    }
                    break;
                }
            }
        }).start();
    }

    @Override
    public void onClose(AbstractSocket socket) {

    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable ex) {
        // Only a throwable whose message is "reconnected" is reported; other errors, and a null
        // throwable, are ignored here.
        if (ex != null && "reconnected".equals(ex.getMessage())) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    // Receive Handler

    private class ReceiveHandlerCallback implements Handler.Callback {

        /**
         * Handles each posted reply on the main thread, dispatching on msg.what, which holds the
         * response type set in onReceive or RECONNECTED_COMPLETE from onThrow. Returning true
         * marks the message handled, so the handler does nothing more with it.
         */
        @Override
        public boolean handleMessage(Message msg) {

            // Hidden first for every message type, so each request's progress indicator ends with
            // the next reply.
            mProgressBar.setVisibility(View.GONE);

            switch (msg.what) {
                case CommonMessageField.Type.WORKING_START_METHOD_RESPONSE: {    // 출근 방식 확인

                    WorkingStartMethodResponse response = (WorkingStartMethodResponse) msg.obj;

                    // On success the picture settings are stored first, since both the direct path
                    // and the option dialog path read them later.
                    if (response.getSuccessYN() == 1) {

                        mPictureYN = response.isPictureYN();
                        mPictureDriverTypeList = response.getPictureDriverTypeList();

                        // 출근 메뉴 선택 다이얼로그
                        if (response.getWorkMethodDialogYN() == 0) {
                            boolean picturesDriverType = false;
                            if (mPictureDriverTypeList != null) {
                                // 기사의 배차형태가 사진 찍어야하는 배차형태 리스트에 있을때
                                for (DialogData data : mPictureDriverTypeList) {
                                    if (data.getCode().equals(mGlobalContext.mDriverType)) {
                                        picturesDriverType = true;
                                        break;
                                    }
                                }
                            }

                            if (picturesDriverType && mPictureYN) {
                                showWorkingStartPicture();
                            } else {
                                requestWorkigStartRequst();
                            }

                        } else if (response.getWorkMethodDialogYN() == 1) {
                            ArrayList<WorkMethodDialogMessage> messages = response.getWorkMethodDialogMessages();
                            showWorkMethodDialog(messages, response.getBillingKey(), response.getCardPeriodList());
                        }
                    } else {
                        // Failure branches are checked in order: policy not signed, then the
                        // agency request, then a plain message.
                        if(response.getPolicySignYN() == 0) {
                            // Request code 1001 is matched in onActivityResult, where RESULT_OK
                            // sets mPolicySignYN and resends the method request; the button is
                            // enabled now in case the driver backs out.
                            startActivityForResult(new Intent(mGlobalContext, PolicySignActivity.class), 1001);
                            mButtonCommute.setEnabled(true);

                        } else if(response.isDriverChangeAgencyYN()) {      // 배차이의 신청
                            String title = response.getDriverChangeAgencyTitle();
                            ArrayList<DialogData> driverChangeAgencyList = response.getDriverChangeAgencyList();

                            // 배차이의 신청 다이얼로그 생성
                            showDriverChangeAgencyDialog(title, driverChangeAgencyList);
                        }
                        else {
                            // The toast is shown only for a non-empty message, but the button is
                            // enabled in either case.
                            if(response.getSuccessYNMessage().length() > 0) {
                                Toast.makeText(mGlobalContext, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                            }
                            mButtonCommute.setEnabled(true);
                        }
                    }
                }
                break;

                case CommonMessageField.Type.WORKING_START_RESPONSE: {    // 출근 시작 확인
                    WorkingStartResponse response = (WorkingStartResponse) msg.obj;

                    // Stored before the success check, so the confirm request sends the server's
                    // values rather than the chosen row's.
                    mSelectedCustomDailyPayList = response.getRegisterCustomDailyPayListYN();
                    mSelectedCustomFeePayList = response.getRegisterFeeCustomDailyPayList();

                    if (response.getSuccessYN() == 1) {
                        // A CostWorkDialogYN of 0 keeps the cost taken from the option dialog, or
                        // 0 without the dialog. A value of 1 shows the server's cost for the
                        // driver to confirm (or cancel) before it replaces it.
                        if (response.getCostWorkDialogYN() == 0) {
                            requestWorkigStartConfirmRequst();
                        } else if (response.getCostWorkDialogYN() == 1) {
                            showWorkCostDialog(response.getCostWork());
                        }
                    } else {
                        // A failed working-start reply ends the attempt with the server's message.
                        Toast.makeText(mGlobalContext, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        mButtonCommute.setEnabled(true);
                    }
                }
                break;

                case CommonMessageField.Type.WORKING_START_CONFIRM_RESPONSE: {    // 출근 확인
                    final WorkingStartConfirmResponse response = (WorkingStartConfirmResponse) msg.obj;
                    if (response.getSuccessYN() == 1) {
                        // On success the balance comes from the reply's amount, and the local
                        // confirmation flag is reset so the local prompt can appear on the next
                        // clock-in.
                        mGlobalContext.mBalance = response.getAmount();
                        mGlobalContext.mLocalConfirmYN = false;

                        SharedPreferences shared = getAttachActivity().getSharedPreferences(PREFERENCE_KEY, Activity.MODE_PRIVATE);
                        final String prevPopupdate = shared.getString(POPUPDATE, "");
                        final String popupDate = response.getPopupDate();
                        final String popupText = response.getPopupText();

                        // The popup is skipped when its date equals the stored one or its text is
                        // empty; in both cases the flow goes straight on.
                        if(prevPopupdate.equals(popupDate) || TextUtils.isEmpty(popupText)) {
                            // VoteYN 1 moves to voting; otherwise clock-in finishes: the condition
                            // is updated, the balance is shown with #,##0 (1234567 becomes
                            // "1,234,567"), the location is reported and the view pager is
                            // rebuilt.
                            if (response.getVoteYN() == 1) {
                                requestVoteItemsRequst();
                            } else {
                                mGlobalContext.mDriverCondition = response.getDriverCondition();
                                DecimalFormat df = new DecimalFormat("#,##0");
                                mCallBack.onBalanceTextViewChange(df.format(mGlobalContext.mBalance));
                                reportCommuteLocation();

                                ((MainActivity) mainActivity).setViewPagerAdapter();
                            }
                        } else {
                            // The popup cannot be cancelled; only its button stores the date and
                            // continues.
                            new AlertDialog.Builder(getAttachActivity())
                                    .setMessage(popupText)
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // commit writes the date synchronously before the flow
                                            // goes on, so a quick later reply already sees it.
                                            getAttachActivity().getSharedPreferences(PREFERENCE_KEY, Activity.MODE_PRIVATE)
                                            .edit()
                                            .putString(POPUPDATE, popupDate)
                                            .commit();

                                            // Same continuation as the no-popup branch.
                                            if (response.getVoteYN() == 1) {
                                                requestVoteItemsRequst();
                                            } else {
                                                mGlobalContext.mDriverCondition = response.getDriverCondition();
                                                DecimalFormat df = new DecimalFormat("#,##0");
                                                mCallBack.onBalanceTextViewChange(df.format(mGlobalContext.mBalance));
                                                reportCommuteLocation();

                                                ((MainActivity) mainActivity).setViewPagerAdapter();
                                            }
                                        }
                                    }).setCancelable(false)
                                    .create().show();
                        }
                    } else if (response.getSuccessYN() == 0) {
                        // Only SuccessYN 0 shows a message and enables the button; other values
                        // leave the screen unchanged.
                        Toast.makeText(mGlobalContext, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        mButtonCommute.setEnabled(true);
                    }
                }
                break;

                case CommonMessageField.Type.VOTE_ITEMS_RESPONSE: {        // 벤다 다이얼로그
                    VoteItemsResponse response = (VoteItemsResponse) msg.obj;
                    // Success opens the vote dialog; failure sets the condition back to LOGIN and
                    // ends the attempt.
                    if (response.getSuccessYN() == 1) {
                        showVoteDialog(response.getVoteTitle(), response.getVoteItems());
                    } else {
                        mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.LOGIN;
                        Toast.makeText(mGlobalContext, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                        mButtonCommute.setEnabled(true);
                    }
                }
                break;

                case CommonMessageField.Type.VOTE_CONFIRM_RESPONSE: {        // 벤다 확정
                    VoteConfirmResponse response = (VoteConfirmResponse) msg.obj;
                    // VoteYN 1 starts another round before anything else is checked; otherwise
                    // SuccessYN decides between finishing and failing.
                    if (response.getVoteYN() == 1) {
                        requestVoteItemsRequst();
                    } else {
                        if (response.getSuccessYN() == 1) {
                            // Finishing a vote does the same as a confirm without a vote and also
                            // shows a notification with the server message and the new condition.
                            mGlobalContext.mDriverCondition = response.getDriverCondition();
                            DecimalFormat df = new DecimalFormat("#,##0");
                            mCallBack.onBalanceTextViewChange(df.format(mGlobalContext.mBalance));
                            reportCommuteLocation();

                            mNotification.show(response.getSuccessYNMessage(), mGlobalContext.mDriverCondition);

                            ((MainActivity) mainActivity).setViewPagerAdapter();

                        } else {
                            // A failed vote sets the condition back to LOGIN and lets the driver
                            // start over.
                            mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.LOGIN;
                            Toast.makeText(mGlobalContext, response.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
                            mButtonCommute.setEnabled(true);
                        }
                    }
                }
                break;

                case CommonMessageField.Type.RIVAL_APP_REPORT_RESPONSE: {    // 경쟁앱 정보 전송
                    RivalAppReportResponse response = (RivalAppReportResponse) msg.obj;
                    int SuccessYN = response.getSuccessYN();
                }
                break;

                case CommonMessageField.Type.DRIVER_CHANGE_AGENCY_RESPONSE: {    // 배차이의 신청
                    // Every agency reply enables the button again; a message appears only when the
                    // result is false.
                    mButtonCommute.setEnabled(true);

                    DriverChangeAgencyResponse response = (DriverChangeAgencyResponse) msg.obj;

                    if(!response.isResultYN()) {
                        Toast.makeText(mGlobalContext, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;

                case CommonMessageField.Type.RECONNECTED_COMPLETE: {    // 재접속
                    // After a reconnect the condition falls back to LOGIN and the button is
                    // enabled; the network toast appears only while this fragment is visible.
                    mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.LOGIN;
                    mButtonCommute.setEnabled(true);
                    if (isVisible()) {
                        Toast.makeText(mGlobalContext, R.string.str_toast_network_fail, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two request codes are handled: 1001 from the policy screen and TAKE_PICTURE from the
        // camera; a non-OK policy result does nothing because the button was enabled when that
        // screen opened.
        if (requestCode == 1001) {
            //  약관동의
            if (resultCode == Activity.RESULT_OK) {
                mPolicySignYN = 1;
                // The method request is resent with mPolicySignYN now 1.
                requestWorkingStartMethodRequest();
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {

                // The photo is read back from the path stored by createImageFile, since the camera
                // wrote to that file.
                File imgFile = new File(mCurrentPhotoPath);

                Bitmap myBitmap = null;
                try {
                    // A decode failure is only printed and leaves myBitmap null, which the branch
                    // below treats as an invalid photo.
                    myBitmap = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), Uri.fromFile(imgFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(myBitmap != null) {
                    // The driver code goes as a plain-text part alongside the image part.
                    HashMap<String, RequestBody> map = new HashMap<>();
                    map.put("DriverCode", RequestBody.create(MediaType.parse("text/plain"), mGlobalContext.mDriverCode));

                    Date time = new Date(System.currentTimeMillis());
                    String strDateFormat = "yyyyMMddHHmmss";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
                    String strDate = dateFormat.format(time);

                    // The upload name is the driver code, "_", a yyyyMMddHHmmss timestamp and
                    // ".jpg".
                    String imgNm = mGlobalContext.mDriverCode + "_" + strDate + ".jpg";

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is compressed again as JPEG at quality 100 into memory, and those
                    // bytes are sent under form field "img".
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    MultipartBody.Part fileToUpload =
                            MultipartBody.Part.createFormData("img", imgNm, RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray()));

                    // Retrofit runs the upload asynchronously and, on Android, calls back on the
                    // main thread, so the callbacks can touch views.
                    mGlobalContext.mApiServicePicture.workingStartPicture(fileToUpload, map)
                            .enqueue(new Callback<WorkingStartPictureResponse>() {
                                @Override
                                public void onResponse(Call<WorkingStartPictureResponse> call, Response<WorkingStartPictureResponse> response) {

                                    WorkingStartPictureResponse startResponse = response.body();
                                    // A null body, as with an error status, ends the attempt with
                                    // a retry message.
                                    if(startResponse == null) {
                                        mButtonCommute.setEnabled(true);
                                        Toast.makeText(mainActivity, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                                    } else if(startResponse.isResult()) {
                                        // Only a successful call with a true data result continues
                                        // to the working-start request; otherwise the server's
                                        // message is shown.
                                        if(startResponse.getData().isResultYN()) {
                                            requestWorkigStartRequst();
                                        } else {
                                            mButtonCommute.setEnabled(true);
                                            Toast.makeText(mainActivity, startResponse.getData().getResultMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        mButtonCommute.setEnabled(true);
                                        Toast.makeText(mainActivity, startResponse.getResult_msg(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<WorkingStartPictureResponse> call, Throwable t) {
                                    // Network failure ends the attempt so the driver can tap
                                    // again.
                                    mButtonCommute.setEnabled(true);
                                    Toast.makeText(mainActivity, "네트워크에 문제가 발생하였습니다.", Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    // A photo that cannot be decoded ends the attempt and asks for a new one.
                    mButtonCommute.setEnabled(true);
                    Toast.makeText(mainActivity, "사진이 유효하지 않습니다. 다시 촬영해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                }

            } else {
                // A cancelled camera ends the attempt with a reminder that the photo is required.
                mButtonCommute.setEnabled(true);
                Toast.makeText(mainActivity, "복장확인을 위해 사진을 촬영해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
