/*
 * Shows the driver's current dispatched order and lets the driver start the run, cancel it,
 * request a fare change, call the customer, call the centre or call other group-call drivers.
 * Requests are serialized with Gson and written to the shared socket on short-lived background
 * threads. Responses come back through onReceive, are parsed on another thread, and are posted to
 * mHandler, so every UI update runs in ReceiveHandlerCallback. Loading is a chain: a current-order
 * request yields the sheet SEQ and work date, an allocation-detail request uses them, and
 * settingView draws the result. The detail is cached in mGlobalContext.mAllocationInfo, which
 * other screens share and which failure paths set back to null.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.skt.Tmap.TMapTapi;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AllocationDetailRequest;
import com.miroro.tmobile.Messages.AllocationDetailResponse;
import com.miroro.tmobile.Messages.CancelCodeData;
import com.miroro.tmobile.Messages.CancelCodeListRequest;
import com.miroro.tmobile.Messages.CancelCodeListResponse;
import com.miroro.tmobile.Messages.ChargeRateRequest;
import com.miroro.tmobile.Messages.ChargeRateResponse;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.CurrentOrderInfoRequest;
import com.miroro.tmobile.Messages.CurrentOrderInfoResponse;
import com.miroro.tmobile.Messages.CustomerRatingData;
import com.miroro.tmobile.Messages.GroupCallData;
import com.miroro.tmobile.Messages.OrderCancelRequest;
import com.miroro.tmobile.Messages.OrderCancelResponse;
import com.miroro.tmobile.Messages.OrderDrivingRequest;
import com.miroro.tmobile.Messages.OrderDrivingResponse;
import com.miroro.tmobile.Messages.ViaData;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.listeners.OnSingleClickListener;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens on the app-wide socket from onCreateView until onDestroyView, so it receives every
 * message on that socket while its view exists, including replies to requests it did not send; the
 * type checks in onReceive filter them.
 */
public class DispatchFragment extends BaseFragment implements SocketListener {
	private final String tag = "DispatchFragment";

	private TMobile mGlobalContext;

	/**
	 * Created when the fragment is constructed, so it binds to that thread's looper. The socket
	 * and worker threads post to it, which moves all view work back onto that thread.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());

	/**
	 * The socket belongs to the application object, so this fragment only registers and
	 * unregisters as a listener and never opens or closes it.
	 */
	private TmobileSocket mSocket;

	private SharedPreferences preferences;

	private ImageView mStateTitleImageView;
	private TextView mCancelRequestState;
	private TextView mCharge;         // 기사한테 보여지는 요금
	private TextView mCustomerCharge; // 고객 부담금
	private TextView mChargeFee;
	private TextView mCompanyCharge;  // 회사 부담금
	private TextView mServiceCharge;
	private TextView mCouponCharge;
	private TextView mMileageCharge;
	private TextView mBalanceCharge;
	private RelativeLayout mCustomerLinenumberLayout; // 발신전화번호 전체
	private TextView mCustomerLinenumber; // 발신전화번호
	private TextView mCenterLinenumber;
	private TextView mRouteLinenumber;
	private TextView mMemberName;
	private TextView mCallType;
	private TextView mDeparture;      // 출발지
	private TextView mDestination;    // 도착지
	private TextView mChargeDetail;   // 요금상세
	private TextView mRouteDistance;  // 경로거리
	private TextView mGroupCallTid;   // 그룹콜 정보
	private TextView mMemo;
	private TextView mSystemMessage;
	private TextView mCustomerType;
	private TextView mCustomerGrade;

	private RelativeLayout mChargeDetailLayout; // 요금상세
	private RelativeLayout mChargeFeeLayout;
	private RelativeLayout mServiceChargeLayout;
	private RelativeLayout mCouponChargeLayout;
	private RelativeLayout mMileageChargeLayout;
	private RelativeLayout mCallTypeLayout;
	private RelativeLayout mCustomerTypeLayout;
	private RelativeLayout mRouteDistanceLayout;
	private LinearLayout mGroupcallLayout;
	private LinearLayout mGroupcallDriversLayout;
	private LinearLayout mDestinationsLayout;
	private RelativeLayout mMemoLayout;
	private RelativeLayout mSystemMessageLayout;
	private Button mButtonCall;        /// 고객에게 전화
	private Button mButtonCallCenter;  // 접수센터로 전화
	private Button mButtonCallRoute1;  // 목변/경유 처리 전화
	private Button mButtonCancel;      // 운행취소
	private Button mButtonRun;         /// 운행 요청
	private Button mButtonDispatchChargeRate; // 요금변경
	private Button mButtonMap;        // 지도

	private String mCustomerContract; // 다이알 화면으로 넘겨줄 고객전화번호
	private String mCenterContract;   // 다이알 화면으로 넘겨줄 접수전화번호
	private String mRouteContract;    // 다이알 화면으로 넘겨줄 대표전화번호
	/**
	 * -1 and an empty work date mean no order has been loaded yet. Run, cancel and fare-change
	 * requests send whatever values are stored here when their thread runs.
	 */
	private int mOrderSheetSEQ;       // 운행상태변경요청 OrderSheet SEQ
	private String mOrderSheetWorkDate;// 운행상태변경요청 OrderSheet WorkDate
	private String mCancelCode;
	private String mCustomerRatingCode;
	private String mCustomerRatingComment;

	/**
	 * Set by the run button and cleared only when an ORDER_DRIVING_RESPONSE is handled. While a
	 * reply is pending, further taps send nothing.
	 */
	private boolean isWorkRun = false; // 운행상태변경 요청실행 중인지 체크용, true 이면 요청을 안함, 응답 처리후 false로 바꿔줌

	private Activity mainActivity;

	private ArrayList<CustomerRatingData> mCustomerRatingList;

	private ProgressBar mProgressBar;

	private RelativeLayout rlEndInfo;
	private RelativeLayout rlChargeInfo;
	private RelativeLayout rlRealChargeInfo;

	// 녹취
	private LinearLayout mllRecordingStatus;
	private ImageView ivAudioRecord;
	private TextView mRecordTime;

	/**
	 * Keeps the attaching activity and the application object. Every later method depends on both,
	 * including the casts to MainActivity in the handler.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
		mGlobalContext = (TMobile) activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containder, Bundle savedInstanceState) {
		// Replaces the process-wide default handler for uncaught exceptions each time this view is
		// built.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
		mSocket = mGlobalContext.getTmobileSocket();
		// Must stay paired with unregisterSocketListener in onDestroyView. Otherwise the socket
		// would keep delivering messages to a fragment whose views are gone.
		mSocket.registerSocketListener(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());
		// Clears per-order state on every view creation. The cached allocation below can then
		// refill it, and stale values from an earlier order cannot leak into a new request.
		mOrderSheetSEQ = -1; //초기화
		mOrderSheetWorkDate = "";
		mCancelCode = ""; //초기화
		mCustomerRatingList = null; //초기화
		mCustomerRatingCode = ""; //초기화
		mCustomerRatingComment = ""; //초기화

		View view = inflater.inflate(R.layout.fragment_dispatch, containder, false);
		mStateTitleImageView = (ImageView) view.findViewById(R.id.img_dispatch);
		mCancelRequestState = (TextView) view.findViewById(R.id.txt_state_cancel_request); /// 취소요청 상태일 때만 보여줌
		mDeparture = (TextView) view.findViewById(R.id.txt_dispatch_departure_msg); /// 출발지
		mDestinationsLayout = (LinearLayout) view.findViewById(R.id.layout_dispatch_destinations);
		mDestination = (TextView) view.findViewById(R.id.txt_dispatch_destination_msg); /// 도착지

		mButtonDispatchChargeRate = (Button) view.findViewById(R.id.btn_dispatch_run_charge_rate);
		mButtonDispatchChargeRate.setOnClickListener(mDispathChargeRateLitener); /// 요금변경 버튼
		mButtonMap = (Button) view.findViewById(R.id.btn_dispatch_map);
		mButtonMap.setOnClickListener(mMapLitener);

		mCharge = (TextView) view.findViewById(R.id.txt_dispatch_charge_msg);
		mCustomerCharge = (TextView) view.findViewById(R.id.txt_dispatch_customer_charge_msg);
		mCompanyCharge = (TextView) view.findViewById(R.id.txt_dispatch_company_charge_msg);
		mChargeDetailLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_charge_detail);
		mChargeDetail = (TextView) view.findViewById(R.id.txt_dispatch_charge_detail_msg);
		mChargeFeeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_charge_fee);
		mChargeFee = (TextView) view.findViewById(R.id.txt_dispatch_charge_fee_msg);
		mServiceChargeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_service_charge);
		mServiceCharge = (TextView) view.findViewById(R.id.txt_dispatch_service_charge_msg);
		mCouponChargeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_coupon_charge);
		mCouponCharge = (TextView) view.findViewById(R.id.txt_dispatch_coupon_charge_msg);
		mMileageChargeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_mileage_charge);
		mMileageCharge = (TextView) view.findViewById(R.id.txt_dispatch_mileage_charge_msg);
		mBalanceCharge = (TextView) view.findViewById(R.id.txt_dispatch_balance_charge_msg);

		mCustomerLinenumberLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_customer_linenumber);
		mCustomerLinenumber = (TextView) view.findViewById(R.id.txt_dispatch_custormerlinenumber_msg);
		mCenterLinenumber = (TextView) view.findViewById(R.id.txt_dispatch_center_linenumber_msg);
		mRouteLinenumber = (TextView) view.findViewById(R.id.txt_dispatch_route_linenumber_msg);

		mMemberName = (TextView) view.findViewById(R.id.txt_dispatch_member_name_msg);
		mCallTypeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_calltype);
		mCallType = (TextView) view.findViewById(R.id.txt_dispatch_calltype_msg);
		mCustomerTypeLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_customertype);
		mCustomerType = (TextView) view.findViewById(R.id.txt_dispatch_customertype_msg);
		mCustomerGrade = (TextView) view.findViewById(R.id.txt_dispatch_customergrade_msg);
		mRouteDistanceLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_distance);
		mRouteDistance = (TextView) view.findViewById(R.id.txt_dispatch_routedistance_msg);
		mGroupCallTid = (TextView) view.findViewById(R.id.txt_dispatch_groupcalltid_msg);   /// 그룹콜 TID
		mGroupcallLayout	= (LinearLayout) view.findViewById(R.id.layout_dispatch_groupcall);
		mGroupcallDriversLayout = (LinearLayout) view.findViewById(R.id.layout_dispatch_groupcall_drivers); /// 그룹 기사들
		mMemoLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_memo);
		mMemo = (TextView) view.findViewById(R.id.txt_dispatch_memo_msg);   /// 메모
		mSystemMessageLayout = (RelativeLayout) view.findViewById(R.id.layout_dispatch_system_message);
		mSystemMessage = (TextView) view.findViewById(R.id.txt_dispatch_system_message_msg); /// 시스템 메시지

		mButtonCall = (Button) view.findViewById(R.id.btn_dispatch_dial_customer);
		mButtonCall.setOnClickListener(mCallListener);
		mButtonCallCenter = (Button) view.findViewById(R.id.btn_dispatch_dial_center);
		mButtonCallCenter.setOnClickListener(mCallCenterListener);
		mButtonCallRoute1 = (Button) view.findViewById(R.id.btn_dispatch_dial_route);
		mButtonCallRoute1.setOnClickListener(mCallRouteListener);
		mButtonCancel = (Button) view.findViewById(R.id.btn_dispatch_cancel); /// 취소 버튼
		mButtonCancel.setOnClickListener(mCancelListener);
		mButtonRun = (Button) view.findViewById(R.id.btn_dispatch_run); /// 운행버튼
		mButtonRun.setOnClickListener(mRunListener);

		ivAudioRecord = (ImageView) view.findViewById(R.id.ivAudioRecord);
		ivAudioRecord.setOnClickListener(mAudioRecordListener);

		mProgressBar = (ProgressBar) view.findViewById(R.id.dispatch_progressbar);

		rlEndInfo = (RelativeLayout) view.findViewById(R.id.rlEndInfo);
		rlChargeInfo = (RelativeLayout) view.findViewById(R.id.rlChargeInfo);
		rlRealChargeInfo = (RelativeLayout) view.findViewById(R.id.rlRealChargeInfo);

		mRecordTime = (TextView) view.findViewById(R.id.txtRecordTime);
		mllRecordingStatus = (LinearLayout) view.findViewById(R.id.llRecordingStatus);

		//기사가 요청수락후 화면 돌아다닐때 전 화면 정보를 유지 UI 세팅
		if(mGlobalContext.mAllocationInfo != null){
			// Restores the identifiers and phone numbers from the shared cache and redraws
			// straight away. The screen is filled without waiting for the network when the driver
			// returns to it.
			mOrderSheetSEQ = mGlobalContext.mAllocationInfo.getOrderSheetSEQ();
			mOrderSheetWorkDate = mGlobalContext.mAllocationInfo.getOrderSheetWorkDate();
			mCustomerContract = mGlobalContext.mAllocationInfo.getCustomerContract();
			mCenterContract = mGlobalContext.mAllocationInfo.getCenterContract();
			mRouteContract = mGlobalContext.mAllocationInfo.getRouteContact();
			mCustomerRatingList = mGlobalContext.mAllocationInfo.getCustomerRatingList(); // 신고사유목록
			settingView(mGlobalContext.mAllocationInfo);
		}

		// Recording state lives in static fields of TMobile, so the view follows a recording
		// started elsewhere. When recording is off, the receiver is removed. The try swallows the
		// exception unregisterReceiver throws when the receiver was never registered.
		if (!TMobile.mIsRecording) {
			ivAudioRecord.setImageResource(R.drawable.ico_rec_button);
			mllRecordingStatus.setVisibility(View.GONE);
			try {
				getActivity().unregisterReceiver(recordInfoReceiver);
			} catch (Exception e) {
			}
		} else {
			ivAudioRecord.setImageResource(R.drawable.ico_stop_button);
			mllRecordingStatus.setVisibility(View.VISIBLE);
			// Converts elapsed milliseconds since the recording start into hours, minutes and
			// seconds. For example, 3725 s gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60
			// = 5 seconds, shown as 01:02:05. Later updates come from recordInfoReceiver.
			long recInterval = (System.currentTimeMillis() - TMobile.mRecStart) / 1000;
			long recHour = recInterval / 3600;
			long recMin = (recInterval % 3600) / 60;
			long recSec = (recInterval % 3600) % 60;
			mRecordTime.setText(String.format(Locale.KOREA, "녹음 중... (%02d:%02d:%02d)", recHour, recMin, recSec));
			// Registers the receiver only while recording. It must be unregistered on stop or in
			// onDestroyView.
			getActivity().registerReceiver(recordInfoReceiver, new IntentFilter("MIRORO.AUDIO.RECORD.TIME"));
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches fresh order data only when the fragment is actually shown, so an unshown
		// fragment does not send requests.
		if(isVisible()) {
			requestCurrentOrerInfo();	// 현재 운행정보를 받아와 SEQ와 기준일자를 이용하여 상세정보 요청
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super.onDestroyView stops socket callbacks and recording broadcasts
		// from touching views that are being torn down.
		mSocket.unregisterSocketListener(this);
		try {
			getActivity().unregisterReceiver(recordInfoReceiver);
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	public void requestCurrentOrerInfo() {
		// With no cached allocation, this starts the two-step load: the
		// CURRENT_ORDER_INFO_RESPONSE handler then asks for the allocation detail. With a cache,
		// it only redraws and sends nothing.
		if(mGlobalContext.mAllocationInfo == null) {
			mProgressBar.setVisibility(View.VISIBLE);
			// The write happens off the calling thread. The reply does not come back here but
			// arrives later through onReceive and the handler, which also hides the progress bar.
			new Thread(new Runnable() {// 네트워크 작업은 별도 스레드에서
				@Override
				public void run() {
					Gson mGson = mGlobalContext.getGson();
					String code = mGlobalContext.mDriverCode;
					CurrentOrderInfoRequest mCurrentOrderInfoRequest = new CurrentOrderInfoRequest(code);
					ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mCurrentOrderInfoRequest));
					mSocket.write(pm.toBytes()); //요청 byte로 전송
				}
			}).start();
		}else{
			settingView(mGlobalContext.mAllocationInfo);
		}
	}

	/**
	 * Asks for the full detail of one order sheet. It is called only after a successful
	 * current-order reply, with the SEQ and work date from that reply.
	 */
	private void requestAllocationDetail(final int orderSheetSEQ, final String orderSheetWorkDate) {
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String code = mGlobalContext.mDriverCode;
				AllocationDetailRequest mAllocationDetailRequest = new AllocationDetailRequest(code, orderSheetSEQ, orderSheetWorkDate);
				ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mAllocationDetailRequest));
				mSocket.write(pm.toBytes()); //요청 byte로 전송
			}
		}).start();
	}

	/**
	 * The fields are read inside the thread, when it runs, not when the button was tapped.
	 * autoCallTime is sent as stored, including -1 after a failure path has reset it.
	 */
	private void requestOrderDriving() {
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String code = mGlobalContext.mDriverCode;
				String workDate = mOrderSheetWorkDate;
				int orderSheetSEQ = mOrderSheetSEQ;
				String customerContract = mCustomerContract;
				int autoCallTime = mGlobalContext.mAutoCallTime;
				OrderDrivingRequest mOrderDrivingRequest = new OrderDrivingRequest(code, workDate, orderSheetSEQ, customerContract, autoCallTime);
				ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mOrderDrivingRequest));
				mSocket.write(pm.toBytes()); //요청 byte로 전송
			}
		}).start();
	}

	//UI BUTTON ClICK METHOD
	private View.OnClickListener mDispathChargeRateLitener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recovers the displayed fare from text such as "35,000원". Removing commas gives
			// "35000원", the part before "원" gives 35000, and dividing by 1000 gives 35 in the
			// dialog. Integer division drops any part below a thousand, so 35,500 also shows 35.
			String chargeStr = mCharge.getText().toString().replace(",", "");
			int charge = Integer.parseInt(chargeStr.substring(0, chargeStr.indexOf("원"))) / 1000;
			LayoutInflater li = mainActivity.getLayoutInflater();
			// One dialog offers two confirmation paths that send different change codes. Each path
			// opens its own confirmation dialog that reads the same EditText.
			View view = li.inflate(R.layout.customdialog_rage, null, false);
			final EditText editText = (EditText) view.findViewById(R.id.edit_customdialog_input);
			editText.setText(Integer.toString(charge));
			AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(mainActivity);
			ratingAlertDialogBuilder.setTitle("요금변경요청")
					.setView(view)
					.setPositiveButton("기사<->고객변경", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(mainActivity);
							ratingAlertDialogBuilder.setTitle("요금변경요청")
									.setMessage("정말 요금을 " + editText.getText() + ",000원으로 변경하시겠습니까?\n * 고객님에게 알림톡이 전송되며 고객님이 확인하신 후 요금이 변경됩니다.")
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The dialog value counts thousands, so 30 is sent as
											// 30000. The second argument selects who confirms the
											// change with the customer: 0 for this path, 1 for the
											// neutral button. An empty field sends nothing.
											try {
												requestChargeRate(Integer.parseInt(editText.getText().toString()) * 1000, 0); // 고객변경 : 0
											} catch (NumberFormatException e) {
												Toast.makeText(mGlobalContext, "요금을 입력해주세요.", Toast.LENGTH_SHORT).show();
											}
										}
									})
									.setNegativeButton("취소", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog ratingAlertDialog = ratingAlertDialogBuilder.create();
							ratingAlertDialog.show();
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNeutralButton("상황실<->고객변경", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(mainActivity);
							ratingAlertDialogBuilder.setTitle("요금변경요청")
									.setMessage("정말 요금을 " + editText.getText() + ",000원으로 변경하시겠습니까?\n * 상황실에서 고객님에게 연락하여 요금확인 후 변경됩니다. ")
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												requestChargeRate(Integer.parseInt(editText.getText().toString()) * 1000, 1); // 상황실변경 : 1
											} catch (NumberFormatException e) {
												Toast.makeText(mGlobalContext, "요금을 입력해주세요.", Toast.LENGTH_SHORT).show();
											}
										}
									})
									.setNegativeButton("취소", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog ratingAlertDialog = ratingAlertDialogBuilder.create();
							ratingAlertDialog.show();
						}
					});
			AlertDialog dlg = ratingAlertDialogBuilder.create();
			dlg.show();
		}
	};

	private View.OnClickListener mMapLitener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 6.0 (23) 버전 이상에서만 사용하기
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				TMapTapi tmaptapi = new TMapTapi(mainActivity);
				// The authentication flag is held on the application object. When it is false,
				// TMapTapi is never used past construction.
				if (mGlobalContext.mIsTMapAuthentication) {
					try {
						if (tmaptapi.isTmapApplicationInstalled()) {
							if (mGlobalContext.mAllocationInfo != null) {
								// 현재 위치에서 고객 출발지까지 경로안내
								AllocationDetailResponse allocInfo = mGlobalContext.mAllocationInfo;
								// If the location manager has no current location yet, this call
								// throws, and the catch below turns that into an error toast
								// instead of a crash.
								double startX = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLongitude(); // 현재 위치 경도
								double startY = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLatitude(); // 현재 위치 위도
								double endX = allocInfo.getStartLongitude();   // 고객 출발지 경도
								double endY = allocInfo.getStartLatitude();   // 고객 출발지 위도
								// These keys are what TMapTapi.invokeRoute reads for start and
								// goal names and coordinates. X carries longitude and Y carries
								// latitude.
								HashMap<String, String> routeGuideMap = new HashMap<>();
								routeGuideMap.put("rStName",mGlobalContext.getLocationInfoManager().getCurrentAddress());
								routeGuideMap.put("rStX", String.valueOf(startX));
								routeGuideMap.put("rStY", String.valueOf(startY));
								routeGuideMap.put("rGoName",allocInfo.getStartPOIName());
								routeGuideMap.put("rGoX", String.valueOf(endX));
								routeGuideMap.put("rGoY", String.valueOf(endY));
								tmaptapi.invokeRoute(routeGuideMap); // "티맵 길찾기" 기능 호출

								Toast.makeText(mainActivity, "고객님에게 출발지/경유지/도착지를 꼭 다시 확인해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
							} else {
								tmaptapi.invokeTmap(); //"티맵 실행" 기능 호출
							}
						} else {
							// When the map app is missing, the first download address the API
							// returns is opened in a viewer. An empty list gives a toast instead.
							if (tmaptapi.getTMapDownUrl().size() > 0) {
								Uri tmappDownUrl = Uri.parse(tmaptapi.getTMapDownUrl().get(0));
								Intent tmappDownIntent = new Intent(Intent.ACTION_VIEW, tmappDownUrl);
								startActivity(tmappDownIntent);
							} else {
								Toast.makeText(mainActivity, "다운로드 경로를 확인할 수 없습니다.\n다시 시도해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(mainActivity, "오류가 발생하였습니다.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mainActivity, "TMapApi 인증에 실패하여 길찾기를 실행할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(mainActivity, "길찾기는 Android 6.0 (API 레벨 23) 이상 버전에서만 사용하실 수 있습니다.", Toast.LENGTH_LONG).show();
			}
		}
	};

	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cancelling first asks the server for the allowed reasons. The dialog opens only when
			// the CANCEL_CODE_LIST_RERSPONSE reply arrives.
			requestCancelCodeList();
		}
	};

	private OnSingleClickListener mRunListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// Setting isWorkRun before sending blocks a second request even if
			// OnSingleClickListener lets a later tap through. Both buttons stay disabled until the
			// response handler switches screens.
			if (!isWorkRun) {
				isWorkRun = true;
				mButtonRun.setEnabled(false);
				mButtonCancel.setEnabled(false);
				requestOrderDriving();  /// 운행상태변경 요청
			}
		}
	};

	private View.OnClickListener mCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callToCustomer();
		}
	};

	private View.OnClickListener mCallCenterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(getAttachActivity());
			ratingAlertDialogBuilder.setMessage("접수센터로 전화를 거시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callToCenter();
						}
					})
					.show();
		}
	};

	private View.OnClickListener mCallRouteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(getAttachActivity());
			ratingAlertDialogBuilder.setMessage("목변/경유 처리 전화를 거시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callToRoute();
						}
					})
					.show();
		}
	};

	private View.OnClickListener mDriverCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the group-call SEQ that settingView stores on each driver's dial button.
			// The number to dial is looked up again in the cached allocation.
			Integer groupcallSeq = (Integer) v.getTag();
			callToGroupDriver(groupcallSeq);
		}
	};

	private View.OnClickListener mAudioRecordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recording is toggled by broadcast with RecStatus 0 or 1. This listener does not
			// change TMobile.mIsRecording, so it depends on whatever handles the broadcast to
			// update that flag.
			Intent recording = new Intent("MIRORO.AUDIO.RECORD");
			if (!TMobile.mIsRecording) {
				recording.putExtra("RecStatus", 0); // 0 : 녹음 시작, 1: 녹음 해제
				getActivity().sendBroadcast(recording);
				ivAudioRecord.setImageResource(R.drawable.ico_stop_button);
				mllRecordingStatus.setVisibility(View.VISIBLE);
				getActivity().registerReceiver(recordInfoReceiver,
						new IntentFilter("MIRORO.AUDIO.RECORD.TIME"));

				Log.v("SPG", "Record Start");
			} else {
				recording.putExtra("RecStatus", 1); // 0 : 녹음 시작, 1: 녹음 해제
				getActivity().sendBroadcast(recording);
				ivAudioRecord.setImageResource(R.drawable.ico_rec_button);
				mllRecordingStatus.setVisibility(View.GONE);

				getActivity().unregisterReceiver(recordInfoReceiver);
				Log.v("SPG", "Record Stop");
			}
		}
	};

	/**
	 * Receives elapsed seconds from the recorder while recording runs and rewrites the timer
	 * label.
	 */
	private BroadcastReceiver recordInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			// 녹음 경과 시간(초)
			long info = intent.getLongExtra("Info", -1);
			if (info > -1) {
				long hour = info / 3600;
				long minute = (info % 3600) / 60;
				long second = (info % 3600) % 60;
				mRecordTime.setText(String.format(Locale.KOREA, "녹음 중... (%02d:%02d:%02d)", hour, minute, second));
			}
		}
	};

	/**
	 * Sends the current SEQ and work date. If no order has loaded, these are still -1 and an empty
	 * string.
	 */
	private void requestCancelCodeList() {
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String code = mGlobalContext.mDriverCode;
				String workDate = mOrderSheetWorkDate;
				int orderSheetSEQ = mOrderSheetSEQ;
				CancelCodeListRequest mCancelCodeListRequest = new CancelCodeListRequest(code, workDate, orderSheetSEQ);
				ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mCancelCodeListRequest));
				mSocket.write(pm.toBytes()); //요청 byte로 전송
			}
		}).start();
	}

	/**
	 * All values, including the cancel code and rating fields the dialogs just set, are read when
	 * the thread runs. Each dialog button must therefore assign them before calling this.
	 */
	private void requestOrderCancel() {
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String code = mGlobalContext.mDriverCode;
				String workDate = mOrderSheetWorkDate;
				int orderSheetSEQ = mOrderSheetSEQ;
				String cancelCode = mCancelCode;
				String customerContract = mCustomerContract;
				int autoCallTime = mGlobalContext.mAutoCallTime;
				String customerRatingCode = mCustomerRatingCode;
				String customerRatingComment = mCustomerRatingComment;
				OrderCancelRequest mOrderCancelRequest = new OrderCancelRequest(code, workDate,
						orderSheetSEQ, cancelCode, customerContract, autoCallTime, customerRatingCode, customerRatingComment);
				ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mOrderCancelRequest));
				mSocket.write(pm.toBytes()); //요청 byte로 전송
			}
		}).start();
	}

	private void showCancelCodeListDialog(String dialogTitle, final ArrayList<CancelCodeData> dialogMessages) {
		// The previous selection is cleared so that confirming cannot reuse a reason from an
		// earlier dialog.
		mCancelCode = "";

		String[] messages = new String[dialogMessages.size()];

		for (int i = 0; i < dialogMessages.size(); i++) {
			messages[i] = dialogMessages.get(i).getCancelText();
		}

		//현재시간
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm", Locale.KOREA);
		String nowTime = sdfNow.format(date);

		//배차 시간
		String allocationDateTime = mGlobalContext.mAllocationInfo.getAllocationDateTime();
		mGlobalContext.mAllocationInfo.getReceiptDateTime();

		String subTitle = "배차:" + allocationDateTime + ", 현재:" + nowTime;

		// The custom adapter is passed to the builder so a list view is created. It is then set on
		// that list again with its own item listener, so selection marks the row and stores the
		// code without closing the dialog.
		final CancelCodeAdapter adapter = new CancelCodeAdapter(dialogMessages);
		AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(mainActivity, R.style.AlertTheme);
		ratingAlertDialogBuilder.setTitle(dialogTitle + "\n" + subTitle)
				.setCancelable(false)
				.setAdapter(adapter, null)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A plain cancel sends empty rating fields, so a report from an earlier,
						// abandoned rating dialog is not attached.
						mCustomerRatingCode = "";
						mCustomerRatingComment = "";
						requestOrderCancel();
					}
				})
				.setNeutralButton("불량고객", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The report path needs the rating list from the allocation detail. When
						// it is null or empty, the driver gets a toast and the dialog is already
						// closed.
						if (mCustomerRatingList != null && mCustomerRatingList.size() > 0) {
							showRatingListDialog();
						} else {
							Toast.makeText(mainActivity, "(신고유형 로딩실패)잠시후 재시도하세요", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						mCustomerRatingCode = "";
						mCustomerRatingComment = "";
						mCancelCode = "";
					}
				});
		final AlertDialog alert = ratingAlertDialogBuilder.create();

		final ListView lv = alert.getListView();
		lv.setAdapter(adapter);
		lv.setFocusable(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen reason's code and enables the two buttons that send a cancel.
				// The list is the same one passed in, so positions match.
				adapter.setItemSelect(position);
				CancelCodeData nCancelCodeData = dialogMessages.get(position);
				mCancelCode = nCancelCodeData.getCancelCode();
				alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
			}
		});
		// getButton returns null until the dialog is shown, so disabling must follow show(). Both
		// sending buttons stay off until a reason is picked.
		alert.show();
		// 취소사유를 선택하기 전까지 버튼 비활성화
		alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
	}

	private void showRatingListDialog() {
		LayoutInflater li = mainActivity.getLayoutInflater();
		View view = li.inflate(R.layout.customdialog_rating, null, false);

		// Uses the fragment's list directly. The spinner shows texts in the same order, so a
		// spinner position indexes straight into this list.
		final ArrayList<CustomerRatingData> tpRatingDataList = mCustomerRatingList;
		ArrayList<String> tpRatingItemList = new ArrayList<>();
		for (CustomerRatingData tmpCustomerRatingData : tpRatingDataList) {
			tpRatingItemList.add(tmpCustomerRatingData.getText());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, android.R.layout.simple_spinner_item, tpRatingItemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner_rating);
		spinner.setAdapter(adapter);

		final EditText editText = (EditText) view.findViewById(R.id.editText_comment);

		AlertDialog.Builder ratingAlertDialogBuilder = new AlertDialog.Builder(mainActivity);
		ratingAlertDialogBuilder.setTitle("신고하기")
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Backing out of the report clears the selected cancel code as well. The driver must
			// reopen the reason list before any cancel can be sent.
			@Override
			public void onCancel(DialogInterface dialog) {
				mCustomerRatingCode = "";
				mCustomerRatingComment = "";
				mCancelCode = "";
			}
		})
		.setView(view)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The spinner always has a selection when its list is non-empty, and the
						// caller checked for that, so this index is in range.
						int pos = spinner.getSelectedItemPosition();
						mCustomerRatingCode = tpRatingDataList.get(pos).getCode();
						mCustomerRatingComment = editText.getText().toString();

						// Sends the cancel with both the reason code chosen earlier and the report
						// code and comment.
						requestOrderCancel();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

	/**
	 * chargeRate arrives already multiplied to a full amount. rateChangeGubun is passed through
	 * unchanged as 0 or 1.
	 */
	private void requestChargeRate(final int chargeRate, final int rateChangeGubun) {
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String code = mGlobalContext.mDriverCode;
				String workDate = mOrderSheetWorkDate;
				int orderSheetSEQ = mOrderSheetSEQ;
				ChargeRateRequest mChargeRateRequest = new ChargeRateRequest(code, workDate, orderSheetSEQ, chargeRate, rateChangeGubun);
				ProtocolMessage pm = new ProtocolMessage(mGson.toJson(mChargeRateRequest));
				mSocket.write(pm.toBytes()); //요청 byte로 전송
			}
		}).start();
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable tr) {
		// Only a throwable whose message is exactly "reconnected" is acted on. Other errors and a
		// null throwable are ignored here.
		if(tr != null) {
			if ("reconnected".equals(tr.getMessage())) {
				mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE); // 소켓 재연결 알림
			}
		}
	}

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage pm) {
		//소켓메세지 받는 쓰레드; 현재 화면이 해당 메세지의 화면이 아닐때도 메세지를 받음.
		//해당된 메세지 타입이면 핸들러에 정보전달
		new Thread(new Runnable() {
			// Parses the body twice: first as AbstractMessage to read its type, then as the
			// matching response class. The type becomes Message.what for the handler. Types not
			// listed here are dropped.
			public void run() {
				Gson mGson = mGlobalContext.getGson();
				String body = pm.toString();
				AbstractMessage am = mGson.fromJson(body, AbstractMessage.class);

				if (am.getType() == CommonMessageField.Type.CURRENT_ORDER_INFO_RESPONSE) { // 현재운행정보 응답
					final CurrentOrderInfoResponse mCurrentOrderInfoResponse  = mGson.fromJson(body, CurrentOrderInfoResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mCurrentOrderInfoResponse); //뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				} else if (am.getType() == CommonMessageField.Type.ALLOCATION_DETAIL_RESPONSE) { // 운행상세정보 응답
					final AllocationDetailResponse mAllocationDetailResponse = mGson.fromJson(body, AllocationDetailResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mAllocationDetailResponse); //뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				} else if (am.getType() == CommonMessageField.Type.ORDER_DRIVING_RESPONSE) { // 운행상태 변경 응답
					final OrderDrivingResponse mOrderDrivingResponse = mGson.fromJson(body, OrderDrivingResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mOrderDrivingResponse); //뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				} else if (am.getType() == CommonMessageField.Type.CANCEL_CODE_LIST_RERSPONSE) { // 취소사유 응답
					final CancelCodeListResponse mCancelCodeListResponse = mGson.fromJson(body, CancelCodeListResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mCancelCodeListResponse);//뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				} else if (am.getType() == CommonMessageField.Type.ORDER_CANCEL_RESPONSE) { // 운행취소 응답
					final OrderCancelResponse mOrderCancelResponse = mGson.fromJson(body, OrderCancelResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mOrderCancelResponse);//뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				} else if (am.getType() == CommonMessageField.Type.CHARGE_RATE_RESPONSE) { // 요금 변경 응답
					final ChargeRateResponse mChargeRateResponse = mGson.fromJson(body, ChargeRateResponse.class);
					Message message = Message.obtain(mHandler, am.getType(), mChargeRateResponse);//뷰 업데이트 쓰레드
					mHandler.sendMessage(message);
				}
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

	private class ReceiveHandlerCallback implements Handler.Callback {
		/**
		 * The progress bar is hidden for every message, including the distance update sent from
		 * settingView, so it cannot stay visible after any reply.
		 */
		public boolean handleMessage(Message message) { //화면에 연결되는 메세지 받는 핸들러
			mProgressBar.setVisibility(View.GONE);
			// What value 1 is used only by settingView for the straight-line distance text. No
			// response type may use the same value without being caught here.
			if (message.what == 1) { // 출발지까지 직선거리 표시
				final String distanceMessage = (String) message.obj;
				mRouteDistance.setText(distanceMessage);
			}else if(message.what == CommonMessageField.Type.RECONNECTED_COMPLETE){ // DispatchFragment가 Visible 상태일 때만 처리
				if(isVisible()) {
					Toast.makeText(mGlobalContext, R.string.str_toast_network_fail, Toast.LENGTH_LONG).show();
					// 운행 정보 조회 요청
					requestCurrentOrerInfo();
				}
			} else if(message.what == CommonMessageField.Type.CURRENT_ORDER_INFO_RESPONSE){ // 현재운행정보 요청 응답
				CurrentOrderInfoResponse qCurrentOrderInfoResponse = (CurrentOrderInfoResponse) message.obj;
				// Success chains to the detail request. 0 clears the order. Any other value leaves
				// state unchanged.
				if (qCurrentOrderInfoResponse.getSuccessYN() == 1) {
					requestAllocationDetail(qCurrentOrderInfoResponse.getOrderSheetSEQ(), qCurrentOrderInfoResponse.getOrderSheetWorkDate()); // 운행정보 요청
				} else if (qCurrentOrderInfoResponse.getSuccessYN() == 0) { // 실패 0 -> 운행정보 전체 삭제
					mGlobalContext.mAllocationInfo = null;
					mGlobalContext.mAutoCallTime = -1;
					preferences.edit().putInt("auto_call_time", -1).commit();
					Toast.makeText(mGlobalContext, qCurrentOrderInfoResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.WAIT;
					((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
				}
			}else if(message.what == CommonMessageField.Type.ALLOCATION_DETAIL_RESPONSE){ // 운행상세정보 요청 응답
				AllocationDetailResponse qAllocationDetailResponse = (AllocationDetailResponse) message.obj;
				if (qAllocationDetailResponse.getSuccessYN() == 1) {
					// Caches the detail for the whole app and copies the values that later
					// requests and dial actions read from fields.
					mGlobalContext.mAllocationInfo = qAllocationDetailResponse;     // 운행상세내용 저장
					mOrderSheetSEQ = qAllocationDetailResponse.getOrderSheetSEQ();  // 운행상태 변경요청 Data(운행접수용)
					mOrderSheetWorkDate = qAllocationDetailResponse.getOrderSheetWorkDate(); // 운행상태 변경요청 Data(운행접수용)
					mCustomerRatingList = qAllocationDetailResponse.getCustomerRatingList(); // 신고사유목록
					mCustomerContract = qAllocationDetailResponse.getCustomerContract(); // 운행상태 변경요청 Data(전화걸기용)
					mCenterContract = qAllocationDetailResponse.getCenterContract();                // 운행상태 변경요청 Data(전화걸기용)
					mRouteContract = qAllocationDetailResponse.getRouteContact();     // 운행상태 변경요청 Data(전화걸기용)
					settingView(qAllocationDetailResponse);
				} else if (qAllocationDetailResponse.getSuccessYN() == 0) { // 실패 0 -> 운행정보 전체 삭제
					mGlobalContext.mAllocationInfo = null;
					mGlobalContext.mAutoCallTime = -1;
					if(mCustomerRatingList != null) {
						mCustomerRatingList.clear();
					}
					mCustomerRatingList = null;
					preferences.edit().putInt("auto_call_time", -1).commit();
					Toast.makeText(mGlobalContext, qAllocationDetailResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.WAIT;
					((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
				}
			} else if (message.what == CommonMessageField.Type.ORDER_DRIVING_RESPONSE) { //운행상태 변경 응답
				OrderDrivingResponse qOrderDrivingResponse = (OrderDrivingResponse) message.obj;
				// The driver condition is taken from the reply before success is checked, so it
				// updates on failure too.
				mGlobalContext.mDriverCondition = qOrderDrivingResponse.getDriverCondition(); //기사 운행 현재 상태 변경
				if (qOrderDrivingResponse.getSuccessYN() == 1) { //운행상태 변경 성공
					// An empty state flag makes the next settingView hide the cancel-request
					// banner, because only "90" and "92" show it.
					mGlobalContext.mAllocationInfo.setStateFlag("");
					// 안내방송 재생
					try {
						// The player releases itself when playback ends. Any exception from
						// creating or starting it is only printed, so a failure skips the sound
						// without stopping the rest of this branch.
						MediaPlayer player = MediaPlayer.create(mGlobalContext, R.raw.safe_ment);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 실패 -> 운행정보 전체 삭제
					mGlobalContext.mAllocationInfo = null;
					mGlobalContext.mAutoCallTime = -1;
					preferences.edit().putInt("auto_call_time", -1).commit();
				}
				Toast.makeText(mGlobalContext, qOrderDrivingResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
				((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
				isWorkRun = false;
			} else if (message.what == CommonMessageField.Type.CANCEL_CODE_LIST_RERSPONSE) { // 취소사유 응답
				final CancelCodeListResponse mCancelCodeListResponse = (CancelCodeListResponse) message.obj;
				if (mCancelCodeListResponse.getSuccessYN() == 1) {
					showCancelCodeListDialog(mCancelCodeListResponse.getDialogTitle(), mCancelCodeListResponse.getCancelCodeList()); // 운행취소 취소사유 선택 Dialog
				} else if (mCancelCodeListResponse.getSuccessYN() == 0) {
					// The cancel code becomes null rather than empty here, so it differs from the
					// reset done when the dialog opens.
					mCancelCode = null;
					Toast.makeText(mGlobalContext, mCancelCodeListResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					// When the server sends a number for cancel requests, the driver is offered a
					// direct call to it. An empty string offers nothing.
					if (mCancelCodeListResponse.getCancelRequestTel().length() > 0) {

						new AlertDialog.Builder(getAttachActivity())
								.setMessage("취소요청을 위해 전화를 거시겠습니까?")
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Uri number = Uri.parse("tel:" + mCancelCodeListResponse.getCancelRequestTel());
										Intent callIntent = new Intent(Intent.ACTION_CALL, number);
										startActivity(callIntent);
									}
								})
								.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();
					}
				}
			}else if(message.what == CommonMessageField.Type.ORDER_CANCEL_RESPONSE){ // 운행취소 응답
				OrderCancelResponse mOrderCancelResponse = (OrderCancelResponse) message.obj;
				mGlobalContext.mDriverCondition = mOrderCancelResponse.getDriverCondition(); //기사 운행 현재 상태 변경
				Toast.makeText(mGlobalContext, mOrderCancelResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
				if (mOrderCancelResponse.getSuccessYN() == 1) { //운행 취소 성공
					// A successful cancel stops any running recording by the same broadcast the
					// record button uses.
					if (TMobile.mIsRecording) {
						// 녹음중인 경우 운행 취소 시 자동으로 녹음을 종료 시킨다
						Intent recording = new Intent("MIRORO.AUDIO.RECORD");
						recording.putExtra("RecStatus", 1); // 0 : 녹음 시작, 1: 녹음 해제
						getActivity().sendBroadcast(recording);
					}
					mGlobalContext.mAllocationInfo = null;
					mGlobalContext.mAutoCallTime = -1;
					preferences.edit().putInt("auto_call_time", -1).commit();
					ArrayList<String> allocationSMSList = mOrderCancelResponse.getAllocationSMSList();
					// Only when ShareSMS is 1 and both the number and message list exist is each
					// message sent separately through MainActivity.
					if(mOrderCancelResponse.getShareSMS() == 1) { //대상 콜이면 SMS 전송
						String phoneNumber = mOrderCancelResponse.getReceivePhoneNumber(); //수신자 번호
						if (phoneNumber != null && allocationSMSList != null) {
							for(String msg : allocationSMSList) {
								((MainActivity) mainActivity).sendSMS(phoneNumber, msg);
							}
						}
					}
					((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
				} else {
					// On failure the cached order stays. Its state flag takes the server's value,
					// so a later redraw can show a pending or refused cancel.
					mGlobalContext.mAllocationInfo.setStateFlag(mOrderCancelResponse.getStateFlag()); //운행 상태 변경, 요청만 등록 되었음.
					mCancelCode = null;
				}
			}else if(message.what == CommonMessageField.Type.CHARGE_RATE_RESPONSE) { //요금 변경 응답
				ChargeRateResponse mChargeRateResponse = (ChargeRateResponse) message.obj;
				// Both results are handled the same way: the server's message is shown only when
				// it is not blank, and no displayed fare is changed here.
				if (mChargeRateResponse.isResultYN()) { //요금 변경 성공
					if(!mChargeRateResponse.getResultMessage().trim().isEmpty()) {
						Toast.makeText(mGlobalContext, mChargeRateResponse.getResultMessage(), Toast.LENGTH_LONG).show();
					}
				} else { // 실패
					if(!mChargeRateResponse.getResultMessage().trim().isEmpty()) {
						Toast.makeText(mGlobalContext, mChargeRateResponse.getResultMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			return true;
		}
	}

	/**
	 * Draws one allocation on the screen. It is called from the cache in onCreateView and
	 * requestCurrentOrerInfo, and from a successful detail reply.
	 */
	private void settingView(AllocationDetailResponse allocationDetailResponse) {
		// Properties 1 to 3 pick a title image. Any other value leaves the current image
		// unchanged.
		int property = allocationDetailResponse.getProperty();//콜 속성에 따른 타이틀 이미지
		if(property == 1){
			mStateTitleImageView.setImageResource(R.drawable.dispatch_img_title_backhomecall);
		}else if(property == 2){
			mStateTitleImageView.setImageResource(R.drawable.dispatch_img_title_backcall);
		}else if(property == 3){
			mStateTitleImageView.setImageResource(R.drawable.dispatch_img_title_leave_backcall);
		}
		// "90" and "92" each show the banner with their own text and colour. Any other flag hides
		// it.
		if(allocationDetailResponse.getStateFlag().equals("90")) {
			mCancelRequestState.setText("취소요청 중\n해피콜 진행중이니 잠시 대기하세요.");
			mCancelRequestState.setBackgroundColor(Color.parseColor("#C0392B"));
			mCancelRequestState.setVisibility(View.VISIBLE); //보이기
		}else if(allocationDetailResponse.getStateFlag().equals("92")){
			mCancelRequestState.setText("취소요청 불가\n고객님께 다시 전화 하세요.");
			mCancelRequestState.setBackgroundColor(Color.parseColor("#00CC00"));
			mCancelRequestState.setVisibility(View.VISIBLE); //보이기
		}else{
			mCancelRequestState.setVisibility(View.GONE); //숨기기
		}
		// Groups thousands with commas, so 35000 is shown as "35,000" before "원" is added. The
		// fare dialog later parses that text back.
		DecimalFormat dcmFormat = new DecimalFormat("#,##0");
		if(allocationDetailResponse.getCallProperty().length() > 0){
			mCallTypeLayout.setVisibility(View.VISIBLE);
			mCallType.setText(allocationDetailResponse.getCallProperty());
		}else{
			mCallTypeLayout.setVisibility(View.GONE);
		}
		if(!allocationDetailResponse.getCustomerType().equals("")){
			mCustomerTypeLayout.setVisibility(View.VISIBLE);
			mCustomerType.setText(allocationDetailResponse.getCustomerType());
		}else{
			mCustomerTypeLayout.setVisibility(View.GONE);
		}

		if(allocationDetailResponse.getGroupcallYN() == 1){ //그룹
			mGroupcallLayout.setVisibility(View.VISIBLE);
			// Builds a label such as "T12(3)" from group SEQ 12 and a count of 3.
			mGroupCallTid.setText("T" + String.valueOf(allocationDetailResponse.getGroupcallSeq()) + "(" + String.valueOf(allocationDetailResponse.getGroupcallCount()) + ")");

			// Rows are cleared first because settingView runs again on every reload and would
			// otherwise stack duplicates.
			mGroupcallDriversLayout.removeAllViews();
			for(GroupCallData groupCallData : allocationDetailResponse.getGroupCallList()){
				// Entries whose phone number is null or shorter than 2 characters get no row.
				if(groupCallData.getPhoneNumber() != null && groupCallData.getPhoneNumber().length() > 1) {
					View view = LayoutInflater.from(mGlobalContext)
							.inflate(R.layout.item_child_groupcall_list_orderquery, null);
					((TextView) view.findViewById(R.id.txt_orderquery_child_groupcall_tid)).setText("T" + groupCallData.getGroupcallSeq());
					((TextView) view.findViewById(R.id.txt_orderquery_child_groupcall_shortcut)).setText(groupCallData.getShortCut());
					((TextView) view.findViewById(R.id.txt_orderquery_child_groupcall_linenumber)).setText(convertToLineNumberFormat(groupCallData.getPhoneNumber()));
					Button btn = (Button) view.findViewById(R.id.btn_groupcall_dial_driver);
					// The entry matching this order's own group SEQ shows no dial button. Every
					// other row gets its SEQ as the button tag for mDriverCallListener.
					if(allocationDetailResponse.getGroupcallSeq() == groupCallData.getGroupcallSeq()){ //자기 자신이면 전화 버튼 숨김
						btn.setVisibility(View.GONE);
					}else{
						btn.setTag(groupCallData.getGroupcallSeq());
						btn.setOnClickListener(mDriverCallListener);
					}
					mGroupcallDriversLayout.addView(view);
				}
			}
		}else {//그룹 제거
			mGroupcallLayout.setVisibility(View.GONE);
		}
		mDeparture.setText(allocationDetailResponse.getStartPOIName());
		if (allocationDetailResponse.getViaYN() == 1) {
			mDestinationsLayout.setVisibility(View.VISIBLE);
			// Via points are rebuilt from scratch on each redraw, one row per entry, in list
			// order.
			mDestinationsLayout.removeAllViews();
			for (ViaData via : allocationDetailResponse.getViaList()) {
				View view = LayoutInflater.from(mGlobalContext).inflate(R.layout.item_child_destinations_list_orderquery, null);
				((TextView) view.findViewById(R.id.txt_orderquery_child_destinations_msg)).setText(via.getViaPOIName());
				mDestinationsLayout.addView(view);
			}
		}else{
			mDestinationsLayout.setVisibility(View.GONE);
		}
		mDestination.setText(allocationDetailResponse.getEndPOIName());
		mCharge.setText(dcmFormat.format(allocationDetailResponse.getCharge())+"원");
		mCustomerCharge.setText(dcmFormat.format(allocationDetailResponse.getCustomerCharge())+"원");
		mCompanyCharge.setText(dcmFormat.format(allocationDetailResponse.getCompanyCharge())+"원");

		mChargeDetail.setText(allocationDetailResponse.getChargeDetail());
		if(allocationDetailResponse.getChargeDetail().equals("")){
			mChargeDetailLayout.setVisibility(View.GONE);
		}else{
			mChargeDetailLayout.setVisibility(View.VISIBLE);
		}

		mBalanceCharge.setText(dcmFormat.format(allocationDetailResponse.getChargeBalance()) + "원");
		String phoneNumber;
		boolean isUseCustomerShortcut;
		// A non-empty shortcut is shown instead of the customer's number. The call button still
		// dials mCustomerContract.
		isUseCustomerShortcut = !TextUtils.isEmpty(allocationDetailResponse.getCustomerShortcut());

		if(isUseCustomerShortcut){
			phoneNumber = allocationDetailResponse.getCustomerShortcut();

		}else{
			phoneNumber = allocationDetailResponse.getCustomerContract();
		}
		mCustomerLinenumber.setText(convertToLineNumberFormat(phoneNumber));

		mCenterLinenumber.setText(convertToLineNumberFormat(allocationDetailResponse.getCenterContract()));

		if(allocationDetailResponse.getCenterContractYN() == true)
			mCenterLinenumber.setVisibility(View.VISIBLE);
		else
			mCenterLinenumber.setVisibility(View.GONE);

		mRouteLinenumber.setText(convertToLineNumberFormat(allocationDetailResponse.getRouteContact()));
		mMemberName.setText(allocationDetailResponse.getMemberName());
		mCustomerGrade.setText(allocationDetailResponse.getCustomerGrade());

		if(allocationDetailResponse.getMemo() != null && allocationDetailResponse.getMemo().length() > 0){
			mMemoLayout.setVisibility(View.VISIBLE);
			mMemo.setText(allocationDetailResponse.getMemo());
		}else{
			mMemoLayout.setVisibility(View.GONE);
		}

		if(allocationDetailResponse.getSystemMessage() != null && allocationDetailResponse.getSystemMessage().length() > 0){
			mSystemMessageLayout.setVisibility(View.VISIBLE);
			mSystemMessage.setText(allocationDetailResponse.getSystemMessage());
		}else{
			mSystemMessageLayout.setVisibility(View.GONE);
		}

		//경로거리
		mRouteDistanceLayout.setVisibility(View.VISIBLE);
		Location currentLocation = mGlobalContext.getLocationInfoManager().getCurrentLocation();
		double startLatitue = allocationDetailResponse.getStartLatitude();
		double startLongitude = allocationDetailResponse.getStartLongitude();
		// A coordinate of exactly 0 counts as missing, as does a null current location. Either
		// case skips the distance.
		if(startLatitue != 0 && startLongitude != 0 && currentLocation != null) {
			Location distancetoLocation = new Location(currentLocation);
			distancetoLocation.setLatitude(startLatitue);
			distancetoLocation.setLongitude(startLongitude);
			// distanceTo returns metres as a float, and the cast truncates it. For example, 1234.7
			// m becomes "직선 약 1234m".
			String distanceMessage = "직선 약 " + String.valueOf((int)currentLocation.distanceTo(distancetoLocation)) + "m";
			// Sends the text through the handler instead of setting it directly, so the progress
			// bar is hidden along the same path.
			Message message = Message.obtain(mHandler, 1, distanceMessage);
			mHandler.sendMessage(message);
		}
	}

	private String convertToLineNumberFormat(String lineNumber){
		// Inserts hyphens for display. "01012345678" becomes "010-1234-5678", a 10-character value
		// such as "0212345678" becomes "021-234-5678", and "12345678" becomes "1234-5678". Inputs
		// under 4 characters throw inside the try and return an empty string.
		if(!TextUtils.isEmpty(lineNumber)) {
			try {
				if(lineNumber.length() >= 10) {
					return lineNumber.substring(0, 3) + "-" + lineNumber.substring(3, lineNumber.length()-4) + "-" + lineNumber.substring(lineNumber.length()-4, lineNumber.length());
				} else {
					return lineNumber.substring(0, 4) + "-" + lineNumber.substring(4);
				}
			} catch (Exception e) {
			}
		}else{
			return "";
		}
		return "";
	}

	private void callToCustomer(){
		// Dials only numbers of at least 10 characters. Shorter or missing numbers do nothing,
		// without a message.
		if(mCustomerContract != null && !mCustomerContract.equals("") && mCustomerContract.length() >= 10) {
			Uri number = Uri.parse("tel:" + mCustomerContract);
			Intent callIntent = new Intent(Intent.ACTION_CALL, number);
			startActivity(callIntent);
		}
	}

	private void callToCenter(){
		// The centre and route numbers need only 8 characters, unlike the customer and
		// group-driver numbers, which need 10.
		if(mCenterContract != null && !mCenterContract.equals("") && mCenterContract.length() >= 8) {
			Uri number = Uri.parse("tel:" + mCenterContract);
			Intent callIntent = new Intent(Intent.ACTION_CALL, number);
			startActivity(callIntent);
		}
	}

	private void callToRoute(){
		if(mRouteContract != null && !mRouteContract.equals("") && mRouteContract.length() >= 8) {
			Uri number = Uri.parse("tel:" + mRouteContract);
			Intent callIntent = new Intent(Intent.ACTION_CALL, number);
			startActivity(callIntent);
		}
	}

	/**
	 * Searches the cached group list, not the rows on screen. If several entries share the SEQ,
	 * the last qualifying number found is dialled.
	 */
	private void callToGroupDriver(int groupcallSeq){
		if(mGlobalContext.mAllocationInfo != null && mGlobalContext.mAllocationInfo.getGroupCallList() != null) {
			String phoneNumber = null;
			for(GroupCallData groupCallData : mGlobalContext.mAllocationInfo.getGroupCallList()) {
				if(groupCallData.getGroupcallSeq() == groupcallSeq){
					if(groupCallData.getPhoneNumber() != null && groupCallData.getPhoneNumber().length() >= 10) {
						phoneNumber = groupCallData.getPhoneNumber();
					}
				}
			}
			if(phoneNumber != null) {
				Uri number = Uri.parse("tel:" + phoneNumber);
				Intent callIntent = new Intent(Intent.ACTION_CALL, number);
				startActivity(callIntent);
			}
		}
	}
}
