/*
 * Shows the signed-in driver's profile card and lets the driver act on it over a shared socket.
 * Each refresh serialises a driver-card request to JSON and writes it to the socket. onReceive
 * parses the reply and posts it through mHandler, which fills the views on the thread that created
 * the fragment. Buttons and tappable fields either open other screens or, after a confirmation
 * dialog, send a status change, an attendance-cost payment or a work-time choice; a success reply
 * to any of these triggers a new card request. Shared state includes the costs and alert text
 * copied from the last card, the raw phone numbers used for calling, and the work-time choice
 * carried between two dialogs. onAttach must run before onCreateView, which reads the activity it
 * stores, and the socket listener added in onCreateView is removed in onDestroyView.
 */
package com.miroro.tmobile.aboutme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ChangeBalanceListener;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AttendanceCostWorkRequest;
import com.miroro.tmobile.Messages.AttendanceCostWorkResponse;
import com.miroro.tmobile.Messages.DialogData;
import com.miroro.tmobile.Messages.DriverCardRequest;
import com.miroro.tmobile.Messages.DriverCardResponse;
import com.miroro.tmobile.Messages.DriverWorkTimeAddListRequest;
import com.miroro.tmobile.Messages.DriverWorkTimeAddListResponse;
import com.miroro.tmobile.Messages.DriverWorkTimeAddRequest;
import com.miroro.tmobile.Messages.DriverWorkTimeAddResponse;
import com.miroro.tmobile.Messages.LocationReportRequest;
import com.miroro.tmobile.Messages.NormalDriverRequest;
import com.miroro.tmobile.Messages.NormalDriverResponse;
import com.miroro.tmobile.Messages.VirtualAccountNumber;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.orderlist.DialogDataAdapter;

import java.nio.channels.Selector;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AboutMeFragment extends BaseFragment implements SocketListener {

    private final String tag = AboutMeFragment.class.getSimpleName();

    /**
     * Set in onAttach; initContext reads it, and the work-time dialogs use it as their context.
     */
    private Activity mainActivity;
    private TMobile mGlobalContext;
    private TmobileSocket mSocket;

    /**
     * The host activity is cast to the listener in onAttach, so attaching to an activity that does
     * not implement it throws ClassCastException there.
     */
    private ChangeBalanceListener mCallback;

    private Button mBtnPointHistory;
    private Button mBtnPointMileage;
    private Button mBtnNormalDriver;
    private Button mBtnAttendanceCostWork;
    private Button mBtnIaceChoice;
    private TextView mDriverName;
    private TextView mCustomerSatisfaction;
    private TableRow mTableRowCustomerSatisfaction;

    private TextView mMemberName;
    private TextView mChatUrl;
    private TextView mAllocationBenefit;
    private ImageView mImgBenefit;
    private TableRow mRowBenefit;

    private TableRow mLayoutLineNumber;
    private TextView mLineNumber;

    private Button mBtnCallLineNumber;

    private TableRow mLayoutAgencyLineNumber;
    private TextView mAgencyLineNumber;
    private Button mBtnCallAgencyLineNumber;

    /**
     * Raw, unformatted numbers kept for the tel: URI, because the text views show the formatted
     * form; they are only set when a card carries a non-empty number.
     */
    private String mStrLineNumber;
    private String mStrAgencyLineNumber;

    private TextView mEnteringDate;
    private TextView mSundayPayCheck;
    private TableRow mSundayPayCheckLayout;
    private TextView mVirtualAccountNumbers;
    private TextView mRealAccountNumbers;
    private TextView mAmount;
    private TextView mEmploymentInsurance;
    private TextView mInsuranceName;
    private TextView mInsurancePay;
    private TextView mInsurancePolicyNumber;
    private TextView mLicenseUpdateDate;
    private TextView mDriverTypeName;
    private TextView mDriverShortCut;
    private TextView mDriverAttendanceDong;
    private TextView mDriverID;
    private TextView mCardNumber;

    private ProgressBar mProgressBar;

    private String mDriverType;
    /**
     * Copied from the last driver card and shown in the cost confirmation dialogs; they stay 0
     * until the first card arrives.
     */
    private int mIFreeCost;
    private int mIAceCost;
    /**
     * Hold the item tapped in the work-time list dialog until the final confirmation dialog reads
     * them.
     */
    private String mDriverWorkTimeAddCode;
    private String mDriverWorkTimeAddText;

    /**
     * Message body of the normal-driver confirmation; initView resets it to "" so the dialog has
     * text before any card arrives.
     */
    private String chanceAlertTitle;

    /**
     * A Handler built without a Looper binds to the looper of the thread constructing the
     * fragment, so every posted reply touches views on that thread rather than on the socket's.
     */
    private Handler mHandler = new Handler(new receiveHandlerCallback());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = activity;
        mCallback = (ChangeBalanceListener) activity;
    }

    /**
     * Dispatches parsed replies by msg.what, which onReceive sets to the message type. The
     * progress bar is hidden first for every message, including reconnect notices, so whichever
     * request showed the spinner has it cleared by the next reply. Success replies to actions
     * re-request the driver card so the screen matches the server; failures toast the server's
     * message.
     */
    private class receiveHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            mProgressBar.setVisibility(View.GONE);

            switch (msg.what) {
                case CommonMessageField.Type.DRIVER_CARD_RESPONSE:
                    DriverCardResponse driverCardResponse = (DriverCardResponse) msg.obj;

                    mDriverName.setText(driverCardResponse.getDriverName());
                    mCustomerSatisfaction.setText(driverCardResponse.getDriverName());
                    mMemberName.setText(driverCardResponse.getMemberName());
                    mChatUrl.setText(driverCardResponse.getChatUrl());
                    mDriverType = driverCardResponse.getDriverType();
                    mIFreeCost = driverCardResponse.getiFreeCost();
                    mIAceCost = driverCardResponse.getiAceCost();
                    chanceAlertTitle = driverCardResponse.getChanceAlertTitle();

                    // TextUtils.isEmpty treats null and "" alike, so a missing benefit hides both
                    // the icon and its row.
                    if (TextUtils.isEmpty(driverCardResponse.getAllocationBenefit())) {
                        mImgBenefit.setVisibility(View.GONE);
                        mRowBenefit.setVisibility(View.GONE);
                    } else {
                        mImgBenefit.setVisibility(View.VISIBLE);
                        mRowBenefit.setVisibility(View.VISIBLE);
                        mAllocationBenefit.setText(driverCardResponse.getAllocationBenefit());
                    }

                    String lineNumber = driverCardResponse.getCommandCenterLineNumber();
                    if (TextUtils.isEmpty(lineNumber)) {
                        mLayoutLineNumber.setVisibility(View.GONE);
                    } else {
                        mLayoutLineNumber.setVisibility(View.VISIBLE);
                        // The formatted text is for display only; the raw string goes into
                        // mStrLineNumber for dialling.
                        mLineNumber.setText(transeLineNumber(lineNumber));
                        mStrLineNumber = lineNumber;
                    }

                    String agencyLineNUmber = driverCardResponse.getAgencyLineNUmber();
                    if (TextUtils.isEmpty(agencyLineNUmber)) {
                        mLayoutAgencyLineNumber.setVisibility(View.GONE);
                    } else {
                        mLayoutAgencyLineNumber.setVisibility(View.VISIBLE);
                        mAgencyLineNumber.setText(transeLineNumber(agencyLineNUmber));
                        mStrAgencyLineNumber = agencyLineNUmber;
                    }

                    // Dates arrive as plain digit strings; transDateStringFormat adds dashes, e.g.
                    // "12345678" becomes "1234-56-78".
                    mEnteringDate.setText(transDateStringFormat(driverCardResponse.getEnteringDate()));

                    // Only values 1 and 2 show the row, each with its own fixed text; any other
                    // value hides it.
                    if (driverCardResponse.getSundayPayCheck() == 1) {
                        mSundayPayCheck.setText("일당 정액" + "(" + "20,000" + ")");
                        mSundayPayCheckLayout.setVisibility(View.VISIBLE);
                    } else if (driverCardResponse.getSundayPayCheck() == 2) {
                        mSundayPayCheck.setText("콜당 정률");
                        mSundayPayCheckLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSundayPayCheckLayout.setVisibility(View.GONE);
                    }
                    ArrayList<VirtualAccountNumber> virtualAccountNumbers = driverCardResponse.getVirtualAccountNumbers();
                    mVirtualAccountNumbers.setText(virtualAccountNumberToString(virtualAccountNumbers));
                    mRealAccountNumbers.setText(driverCardResponse.getRealAccountNumber());

                    // The pattern "#,##0" groups thousands and drops decimals, so 1234567 becomes
                    // "1,234,567" and 0 stays "0"; the currency suffix is appended afterwards.
                    DecimalFormat formatter = new DecimalFormat("#,##0");
                    mAmount.setText(formatter.format(driverCardResponse.getAmount()) + "원");

                    // pass the new balance on to the attached activity
                    mCallback.onBalanceTextViewChange(formatter.format(driverCardResponse.getAmount()));

                    // Both insurance amounts use the same formatter and are joined with " / " in
                    // one text view.
                    String employmentInsurance = formatter.format(driverCardResponse.getEmploymentInsurance()) + "원";
                    String safetyInsurance = formatter.format(driverCardResponse.getSafetyInsurance()) + "원";
                    mEmploymentInsurance.setText(employmentInsurance + " / " + safetyInsurance);

                    mInsuranceName.setText(driverCardResponse.getInsuranceName());
                    // A negative pay value leaves the text view unchanged instead of clearing it,
                    // so it keeps whatever it showed before.
                    if (driverCardResponse.getInsurancePay() > -1) {
                        mInsurancePay.setText(formatter.format(driverCardResponse.getInsurancePay()) + "원");
                    }

                    mInsurancePolicyNumber.setText(driverCardResponse.getInsurancePolicyNumber());
                    mLicenseUpdateDate.setText(transDateStringFormat(driverCardResponse.getLicenseUpdateDate()));

                    mDriverTypeName.setText(driverCardResponse.getDriverTypeName());
                    mDriverShortCut.setText(driverCardResponse.getDriverShortCut());
                    mDriverAttendanceDong.setText(driverCardResponse.getAttendanceDong());
                    mDriverID.setText(driverCardResponse.getDriverId());

                    // The normal-driver button is shown only when chance equals 1.
                    if (driverCardResponse.getChance() == 1) {
                        mBtnNormalDriver.setVisibility(View.VISIBLE);
                    } else {
                        mBtnNormalDriver.setVisibility(View.GONE);
                    }

                    // 출근비 / I-에이스 버튼은 특정 지역의 해당 업무형태에서만 노출
                    if (driverCardResponse.getAreaCode().equals("1000000058")) {
                        // Both cost buttons appear only when the area code and driver type match
                        // the exact literals here and costWork is positive; every other
                        // combination hides both.
                        if (driverCardResponse.getDriverType().equals("2300000004")) {
                            if (driverCardResponse.getCostWork() > 0) {
                                mBtnAttendanceCostWork.setVisibility(View.VISIBLE);
                                mBtnIaceChoice.setVisibility(View.VISIBLE);
                            } else {
                                mBtnAttendanceCostWork.setVisibility(View.GONE);
                                mBtnIaceChoice.setVisibility(View.GONE);
                            }
                        } else if (driverCardResponse.getDriverType().equals("2300000007")) {
                            mBtnAttendanceCostWork.setVisibility(View.GONE);
                            mBtnIaceChoice.setVisibility(View.GONE);
                        } else {
                            mBtnAttendanceCostWork.setVisibility(View.GONE);
                            mBtnIaceChoice.setVisibility(View.GONE);
                        }
                    } else {
                        mBtnAttendanceCostWork.setVisibility(View.GONE);
                        mBtnIaceChoice.setVisibility(View.GONE);
                    }

                    // The satisfaction row and its text are set only when the flag is true;
                    // otherwise the row is hidden.
                    if (driverCardResponse.isCustomerSatisfactionYN()) {
                        mTableRowCustomerSatisfaction.setVisibility(View.VISIBLE);
                        mCustomerSatisfaction.setText(driverCardResponse.getCustomerSatisfaction());
                    } else {
                        mTableRowCustomerSatisfaction.setVisibility(View.GONE);
                    }
                    mCardNumber.setText(driverCardResponse.getCardNumber());
                    break;

                case CommonMessageField.Type.DRIVER_WORK_TIME_ADD_LIST_RESPONSE:
                    DriverWorkTimeAddListResponse driverWorkTimeAddListResponse = (DriverWorkTimeAddListResponse) msg.obj;

                    // A successYN of 1 means success; the list and its title then open the
                    // selection dialog.
                    if(driverWorkTimeAddListResponse.getSuccessYN() == 1) {
                        String title = driverWorkTimeAddListResponse.getDriverWorkTimeAddTitle();
                        ArrayList<DialogData> dataList = driverWorkTimeAddListResponse.getDriverWorkTimeAddList();
                        showDriverWorkTimeAddListDialog(title, dataList);
                    } else {
                        String message = driverWorkTimeAddListResponse.getSuccessYNMessage();
                        // An empty failure message shows no toast, unlike the normal-driver and
                        // attendance-cost branches, which toast whatever text arrives.
                        if(!message.equals("")) {
                            Toast.makeText(mGlobalContext, message,Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case CommonMessageField.Type.DRIVER_WORK_TIME_ADD_RESPONSE:
                    DriverWorkTimeAddResponse driverWorkTimeAddResponse = (DriverWorkTimeAddResponse) msg.obj;
                    if(driverWorkTimeAddResponse.getSuccessYN() == 1) {
                        // After a confirmed work-time choice, the card is refreshed and a location
                        // report built with zero coordinates is sent.
                        requestDriverCard();
                        sendLocation();
                    } else {
                        String message = driverWorkTimeAddResponse.getSuccessYNMessage();
                        if(!message.equals("")) {
                            Toast.makeText(mGlobalContext, message,Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case CommonMessageField.Type.NORMAL_DRIVER_RESPONSE:
                    NormalDriverResponse normalDriverResponse = (NormalDriverResponse) msg.obj;

                    if(normalDriverResponse.getSuccessYN() == 1) {
                        requestDriverCard();
                    } else {
                        Toast.makeText(mGlobalContext, normalDriverResponse.getSuccessYNMessage(),Toast.LENGTH_SHORT).show();
                    }

                    break;

                case CommonMessageField.Type.ATTENDANCE_COST_WORK_RESPONSE:
                    AttendanceCostWorkResponse attendanceCostWorkResponse = (AttendanceCostWorkResponse) msg.obj;

                    if(attendanceCostWorkResponse.getSuccessYN() == 1) {
                        requestDriverCard();
                    } else {
                        Toast.makeText(mGlobalContext, attendanceCostWorkResponse.getSuccessYNMessage(),Toast.LENGTH_SHORT).show();
                    }

                    break;

                // 소켓 재접속 완료
                case CommonMessageField.Type.RECONNECTED_COMPLETE:
                    // Reconnect notices refresh only while the fragment is visible, so a hidden
                    // fragment sends no card request.
                    if (isVisible()) {
                        requestDriverCard();
                    }
                    break;
            }

            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This replaces the process-wide default handler for uncaught exceptions on all threads,
        // not just this fragment's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));

        // initContext must come first, because initSocket gets the socket from mGlobalContext.
        initContext();
        initSocket();

        return initView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // isVisible is false for a hidden fragment or one without a window, so only a visible
        // screen refreshes on resume.
        if (isVisible()) {
            requestDriverCard();
        }
    }

    /**
     * Inflates the layout, binds the views and wires their listeners. The listeners read fields
     * such as mProgressBar and the cost values only when clicked, so it does not matter that those
     * are assigned later or filled by a later card.
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_aboutme, container, false);
        chanceAlertTitle = "";

        mBtnPointHistory = view.findViewById(R.id.btn_point_history);
        mBtnPointHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), VirtualAccountHistoryActivity.class));
            }
        });

        mBtnPointMileage = view.findViewById(R.id.btn_point_mileage);
        mBtnPointMileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MileageActivity.class));
            }
        });

        // 일반기사 변경
        mBtnNormalDriver = view.findViewById(R.id.btn_normal_driver);
        mBtnNormalDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons; only the positive button sends the request.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("변경확인").setMessage(chanceAlertTitle)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                requestSetNormalDriver();
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // 출근비
        mBtnAttendanceCostWork = view.findViewById(R.id.btn_attendance_cost_work);
        mBtnAttendanceCostWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                // Locale.KOREA with "%,d" groups digits, e.g. mIFreeCost of 5000 shows as "5,000".
                alertDialog.setTitle("확인")
                        .setMessage("관리비(출근) " + String.format(Locale.KOREA, "%,d", mIFreeCost) + "원이 차감됩니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Sends the same literal type code that the card handler compares
                                // against when deciding to show this button.
                                requestAttendanceCostWork("2300000004");
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // i-에이스 선택
        mBtnIaceChoice = view.findViewById(R.id.btn_i_ace_choice);
        mBtnIaceChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("확인")
                        .setMessage("I-에이스 관리비(일주일) " + String.format(Locale.KOREA, "%,d", mIAceCost) + "원이 차감됩니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Same flow as the attendance-cost button, but with mIAceCost in
                                // the message and the other type literal in the request.
                                requestAttendanceCostWork("2300000007");
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        });

        // 기사명
        mDriverName = view.findViewById(R.id.aboutme_txt_myname);
        // 고객만족도
        mTableRowCustomerSatisfaction = view.findViewById(R.id.aboutme_table_row_customer_satisfaction);
        mCustomerSatisfaction = view.findViewById(R.id.aboutme_txt_customer_satisfaction);
        mCustomerSatisfaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mGlobalContext, CustomerSatisfactionActivity.class);
                startActivity(intent);
            }
        });
        // 업체명
        mMemberName = view.findViewById(R.id.aboutme_txt_company_name);
        // 채팅 URL
        mChatUrl = view.findViewById(R.id.aboutme_txt_chat_url);
        // 콜비분배
        mAllocationBenefit = view.findViewById(R.id.aboutme_txt_allocation_benefit);
        mImgBenefit = view.findViewById(R.id.aboutme_img_split_benefit);
        mRowBenefit = view.findViewById(R.id.aboutme_row_split_benefit);

        mLayoutLineNumber = view.findViewById(R.id.layout_linenumber);
        mLineNumber = view.findViewById(R.id.aboutme_txt_company_phonenum);

        // callTo command center
        mBtnCallLineNumber = view.findViewById(R.id.aboutme_btn_company_phonenum);
        mBtnCallLineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callToCenter();
            }
        });

        mLayoutAgencyLineNumber = view.findViewById(R.id.layout_agency_linenumber);
        mAgencyLineNumber = view.findViewById(R.id.aboutme_txt_agency_phonenum);
        // callTo agency
        mBtnCallAgencyLineNumber = view.findViewById(R.id.aboutme_btn_agency_phonenum);
        mBtnCallAgencyLineNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callToAgency();
            }
        });

        // 가입일자
        mEnteringDate = view.findViewById(R.id.aboutme_txt_join);
        mSundayPayCheck = view.findViewById(R.id.aboutme_txt_sundaypay_check);
        mSundayPayCheckLayout = view.findViewById(R.id.aboutme_layout_sundaypaycheck);
        // 가상계좌번호
        mVirtualAccountNumbers = view.findViewById(R.id.aboutme_txt_accout_number);
        // 실계좌번호
        mRealAccountNumbers = view.findViewById(R.id.aboutme_txt_real_accout_number);
        // Started for a result with request code 3333, which onActivityResult matches to refresh
        // the card.
        mRealAccountNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RealAccountInfoActivity.class);
                startActivityForResult(intent, 3333);
            }
        });
        // 포인트
        mAmount = view.findViewById(R.id.aboutme_txt_accout_balance);
        // 고용보험
        mEmploymentInsurance = view.findViewById(R.id.aboutme_txt_employment_insurance);
        mEmploymentInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EmploymentInsuranceActivity.class);
                startActivity(intent);
            }
        });
        // 보증보험업체명
        mInsuranceName = view.findViewById(R.id.aboutme_txt_insurer);
        // 보증보험증권번호
        mInsurancePolicyNumber = view.findViewById(R.id.aboutme_txt_stock_num);
        // 보증보험료
        mInsurancePay = view.findViewById(R.id.aboutme_txt_stock_charge);
        // 면허갱신일자
        mLicenseUpdateDate = view.findViewById(R.id.aboutme_txt_license_renewal);
        // 업무형태
        mDriverTypeName = view.findViewById(R.id.aboutme_txt_driver_type);
        mDriverTypeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown here on the UI thread; the reply handler hides it when any
                // message arrives.
                mProgressBar.setVisibility(View.VISIBLE);

                // The socket write runs on a new thread, so no network I/O happens in the click
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = mGlobalContext.getGson();
                        DriverWorkTimeAddListRequest driverWorkTimeAddListRequest = new DriverWorkTimeAddListRequest(mGlobalContext.mDriverCode);
                        ProtocolMessage protocolMessage = new ProtocolMessage(gson.toJson(driverWorkTimeAddListRequest));
                        mSocket.write(protocolMessage.toBytes());
                    }
                }).start();
            }
        });

        // 숏컷
        mDriverShortCut = view.findViewById(R.id.aboutme_txt_driver_shortcut);
        // 관리동
        mDriverAttendanceDong = view.findViewById(R.id.aboutme_txt_driver_attendancedong);
        // 아이디
        mDriverID = view.findViewById(R.id.aboutme_txt_driver_id);
        // 카드번호
        mCardNumber = view.findViewById(R.id.aboutme_txt_card_number);
        mCardNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CardRegisterActivity.class);
                startActivity(intent);
            }
        });

        // Progress Bar
        mProgressBar = view.findViewById(R.id.aboutme_progressbar);
        return view;
    }

    // 실계좌 등록 후 정보 새로고침을 위함
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked, so the card refreshes even when the account screen
        // returns without a successful result.
        if(requestCode == 3333) {
            requestDriverCard();
        }
    }

    /**
     * Gets the shared socket from the application context and adds this fragment as a listener; it
     * must run after initContext, and onDestroyView removes the listener again.
     */
    private void initSocket() {
        mSocket = mGlobalContext.getTmobileSocket();
        mSocket.registerSocketListener(this);
    }

    /**
     * Depends on mainActivity, which onAttach sets.
     */
    private void initContext() {
        mGlobalContext = (TMobile) mainActivity.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops socket callbacks from posting updates
        // for views that no longer exist.
        mSocket.unregisterSocketListener(this);
        super.onDestroyView();
    }

    @Override
    public void onThrow(AbstractSocket socket, Throwable t) {
        if (t != null && "reconnected".equals(t.getMessage())) {
            mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
        }
    }

    @Override
    public void onReceive(AbstractSocket socket, ProtocolMessage message) {
        Gson gson = mGlobalContext.getGson();
        String json = message.toString();

        AbstractMessage abstractMessage = gson.fromJson(json, AbstractMessage.class);
        if (abstractMessage.getType() == CommonMessageField.Type.DRIVER_CARD_RESPONSE) {
            DriverCardResponse driverCardResponse = gson.fromJson(json, DriverCardResponse.class);
            Message msg = Message.obtain(mHandler, driverCardResponse.getType(), driverCardResponse);
            mHandler.sendMessage(msg);

        } else if (abstractMessage.getType() == CommonMessageField.Type.NORMAL_DRIVER_RESPONSE) {
            NormalDriverResponse normalDriverResponse = gson.fromJson(json, NormalDriverResponse.class);
            Message msg = Message.obtain(mHandler, normalDriverResponse.getType(), normalDriverResponse);
            mHandler.sendMessage(msg);

        } else if (abstractMessage.getType() == CommonMessageField.Type.ATTENDANCE_COST_WORK_RESPONSE) {
            AttendanceCostWorkResponse attendanceCostWorkResponse = gson.fromJson(json, AttendanceCostWorkResponse.class);
            Message msg = Message.obtain(mHandler, attendanceCostWorkResponse.getType(), attendanceCostWorkResponse);
            mHandler.sendMessage(msg);

        } else if (abstractMessage.getType() == CommonMessageField.Type.DRIVER_WORK_TIME_ADD_LIST_RESPONSE) {
            DriverWorkTimeAddListResponse driverWorkTimeAddListResponse = gson.fromJson(json, DriverWorkTimeAddListResponse.class);
            Message msg = Message.obtain(mHandler, driverWorkTimeAddListResponse.getType(), driverWorkTimeAddListResponse);
            mHandler.sendMessage(msg);

        } else if (abstractMessage.getType() == CommonMessageField.Type.DRIVER_WORK_TIME_ADD_RESPONSE) {
            DriverWorkTimeAddResponse driverWorkTimeAddResponse = gson.fromJson(json, DriverWorkTimeAddResponse.class);
            Message msg = Message.obtain(mHandler, driverWorkTimeAddResponse.getType(), driverWorkTimeAddResponse);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * From API 24 (N) up the write runs on a new thread; below that it runs on the calling thread,
     * which for the dialog button is the UI thread.
     */
    public void requestSetNormalDriver() {
        mProgressBar.setVisibility(View.VISIBLE);
        Gson gson = mGlobalContext.getGson();
        NormalDriverRequest normalDriverRequest = new NormalDriverRequest(mGlobalContext.mDriverCode);
        final ProtocolMessage sendMessage = new ProtocolMessage(gson.toJson(normalDriverRequest));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new Thread() {
                @Override
                public void run() {
                    mSocket.write(sendMessage.toBytes());
                }
            }.start();
        } else
            mSocket.write(sendMessage.toBytes());
    }

    /**
     * Unlike the other requests, this one does not show the progress bar; the reply handler hides
     * it anyway.
     */
    private void requestAttendanceCostWork(String driverType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                AttendanceCostWorkRequest attendanceCostWorkRequest = new AttendanceCostWorkRequest(mGlobalContext.mDriverCode, driverType);
                ProtocolMessage protocolMessage = new ProtocolMessage(gson.toJson(attendanceCostWorkRequest));
                mSocket.write(protocolMessage.toBytes());
            }
        }).start();
    }

    /**
     * Called on resume, after reconnect, after the account screen returns, and after each
     * successful action reply; the spinner stays up until the reply arrives.
     */
    public void requestDriverCard() {
        mProgressBar.setVisibility(View.VISIBLE);
        Gson gson = mGlobalContext.getGson();
        DriverCardRequest driverCardRequest = new DriverCardRequest(mGlobalContext.mDriverCode);
        final ProtocolMessage sendMessage = new ProtocolMessage(gson.toJson(driverCardRequest));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new Thread() {
                @Override
                public void run() {
                    mSocket.write(sendMessage.toBytes());
                }
            }.start();
        } else
            mSocket.write(sendMessage.toBytes());
    }

    /**
     * Puts each account's bank name and number on separate lines and then removes the final
     * newline, so two accounts A/1 and B/2 give "A\n1\nB\n2". An empty list returns "".
     */
    private String virtualAccountNumberToString(ArrayList<VirtualAccountNumber> numbers) {
        String completeAccount = "";
        if (!numbers.isEmpty()) {
            for (VirtualAccountNumber number : numbers) {
                completeAccount += number.getBankName() + "\n";
                completeAccount += number.getAccountNumber() + "\n";
            }
            completeAccount = completeAccount.substring(0, completeAccount.length() - 1);
        }
        return completeAccount;
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialler; nothing happens when no
     * number has been received yet.
     */
    private void callToCenter() {
        if (!TextUtils.isEmpty(mStrLineNumber)) {
            Uri uri = Uri.parse("tel:" + mStrLineNumber);
            startActivity(new Intent(Intent.ACTION_CALL, uri));
        }
    }

    private void callToAgency() {
        if (!TextUtils.isEmpty(mStrAgencyLineNumber)) {
            Uri uri = Uri.parse("tel:" + mStrAgencyLineNumber);
            startActivity(new Intent(Intent.ACTION_CALL, uri));
        }
    }

    /**
     * Only strings longer than 7 characters are changed. The second insert goes at index 7 because
     * the first dash has shifted the text by one: "12345678" becomes "1234-5678", then
     * "1234-56-78". Shorter strings are returned as they are.
     */
    private String transDateStringFormat(String transString) {
        if (transString.length() > 7) {
            StringBuffer sb = new StringBuffer(transString);
            sb.insert(4, '-');
            sb.insert(7, '-');
            transString = sb.toString();
        }

        return transString;
    }

    /**
     * Any exception from PhoneNumberUtils.formatNumber is swallowed, so the unformatted number is
     * returned instead.
     */
    private String transeLineNumber(String lineNumber) {
        if (null != lineNumber) {
            try {
                lineNumber = PhoneNumberUtils.formatNumber(lineNumber);
            } catch (Exception e) {
            }
        }
        return lineNumber;
    }

    /**
     * Sends a location report on a new thread with 0.0 latitude, 0.0 longitude and an empty
     * string, built only from the driver code.
     */
    private void sendLocation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                LocationReportRequest locationReportRequest = new LocationReportRequest(mGlobalContext.mDriverCode, 0.0, 0.0, "");
                ProtocolMessage protocolMessage = new ProtocolMessage(gson.toJson(locationReportRequest));
                mSocket.write(protocolMessage.toBytes());
            }
        }).start();
    }

    /**
     * Builds a non-cancellable list dialog from the server's options. The positive button is
     * disabled until the driver taps an item; the tap stores that item's code and text in the
     * shared fields, marks it selected in the adapter and enables the button. Confirming opens a
     * second, final dialog rather than sending at once.
     */
    private void showDriverWorkTimeAddListDialog(String title, ArrayList<DialogData> dataList) {
        final ArrayList<DialogData> list = dataList;
        final String[] items = new String[list.size()];
        for(int i=0; i<list.size(); i++) {
            items[i] = list.get(i).getText();
        }

        DialogDataAdapter adapter = new DialogDataAdapter(dataList);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
        builder.setTitle(title)
                .setCancelable(false)
                .setAdapter(adapter, null)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestDriverWorkTimeAddConfirm(mDriverWorkTimeAddCode, mDriverWorkTimeAddText);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        ListView listView = alert.getListView();
        // The builder was given a null click listener, so item taps are handled by this listener
        // set directly on the ListView.
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setItemSelect(position);

                DialogData dialogData = list.get(position);
                mDriverWorkTimeAddCode = dialogData.getCode();
                mDriverWorkTimeAddText = dialogData.getText();

                Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setEnabled(true);
            }
        });
        alert.show();

        // AlertDialog creates its buttons only when it is shown, so the positive button can be
        // fetched and disabled only after show.
        Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setEnabled(false);
    }

    /**
     * Shows the chosen text with a warning and cannot be cancelled; the positive button sends the
     * code stored in mDriverWorkTimeAddCode by the list dialog.
     */
    private void requestDriverWorkTimeAddConfirm(String code, String text) {
        AlertDialog.Builder builder= new AlertDialog.Builder(mainActivity);
        builder.setTitle("최종확인")
                .setMessage("[ " + text + " ] " + "을 선택하셨습니다.\n확정 후에는 변경이 불가능하니 다시 한 번 확인해 주시기 바랍니다.")
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        requestDriverWorkTimeAddRequst(mDriverWorkTimeAddCode);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the spinner, then writes the request on a new thread; the
     * DRIVER_WORK_TIME_ADD_RESPONSE reply hides it and, on success, refreshes the card.
     */
    private void requestDriverWorkTimeAddRequst(String code) {
        mProgressBar.setVisibility(View.VISIBLE);

        final String param_code = code;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = mGlobalContext.getGson();
                DriverWorkTimeAddRequest driverWorkTimeAddRequest = new DriverWorkTimeAddRequest(mGlobalContext.mDriverCode, param_code);
                ProtocolMessage protocolMessage = new ProtocolMessage(gson.toJson(driverWorkTimeAddRequest));
                mSocket.write(protocolMessage.toBytes());
            }
        }).start();
    }

    @Override
    public void onClose(AbstractSocket socket) {
    }

    @Override
    public void onConnect(AbstractSocket socket) {
    }

    @Override
    public int onSelect(AbstractSocket socket, Selector selector) {
        return 0;
    }
}
