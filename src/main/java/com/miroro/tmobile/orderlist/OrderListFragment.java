/*
 * Shows the shared list of public orders and turns the driver's taps and menu choices into JSON
 * requests on the app-wide socket: confirming an order's allocation, going home, starting a rest,
 * and placing a field order. Each request is built and written on a new background thread.
 * onReceive parses each reply on another new thread and posts it to a main-looper Handler, whose
 * callback updates the shared state on the TMobile application object and the views. onAttach must
 * run before onCreateView, which reads the stored activity; the socket listener lives from
 * onCreateView to onDestroyView, and the adapter observer from onStart to onStop.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AllocationConfirmRequest;
import com.miroro.tmobile.Messages.AllocationConfirmResponse;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.FieldOrderRequest;
import com.miroro.tmobile.Messages.FieldOrderResponse;
import com.miroro.tmobile.Messages.IWantGoHomeRequest;
import com.miroro.tmobile.Messages.IWantGoHomeResponse;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.MarketingWorkRequest;
import com.miroro.tmobile.Messages.MarketingWorkResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetData;
import com.miroro.tmobile.Messages.RestRequest;
import com.miroro.tmobile.Messages.RestResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;

/**
 * As a SocketListener it does work only in onReceive and onThrow; the other callbacks are empty or
 * return a fixed value.
 */
public class OrderListFragment extends BaseFragment implements SocketListener{
	private final String tag = OrderListFragment.class.getSimpleName();
	private ProgressBar mProgressBar;
    private RecyclerView mListView;
    private TextView mTextViewStartEnd;
    private TextView mTextViewAllocationAvailable;
    /**
     * Shared socket taken from the application object; every request here is written through it
     * from a worker thread.
     */
    private TmobileSocket mSocket;
	private TMobile mGlobalContext;
	private String[] mListEntryRadius;
    private String[] mListValueRadius;
    /**
     * The menu item last confirmed for leave or rest. It is disabled when its request goes out and
     * re-enabled only by a failure branch in the Handler callback, so a repeat tap cannot send a
     * second request while one is pending.
     */
    private MenuItem mMenuItem;
    /**
     * Set in onAttach; used for dialogs, the layout inflater, the application context and the
     * casts to MainActivity when replies arrive.
     */
    private Activity mainActivity;
	private OrderListDataAdapter mDataAdapter;
	private OrderListDataAdapterV2 mDataAdapterV2;
	/**
	 * Bound to the main looper so ReceiveHandlerCallback runs on the UI thread even though
	 * messages are sent from worker threads.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(),new ReceiveHandlerCallback());
	
    /**
     * Work date and sequence of the order tapped last. requestAllocationConfirm reads them later
     * on its worker thread, so a second tap before confirming replaces the order that will be
     * sent.
     */
    private String mOrderSheetWorkDate;
    private int mOrderSheetSEQ;
    
    /**
     * Sent as the allocation method in every confirm request and compared against each confirm
     * response, so responses carrying another method are ignored here.
     */
    private final int mAllocationMehtod = 3;
    private final int mAllocationConfirmMethod = 0;
    private final int mAllocationConfirmYN = 1; // 예
    
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the handler process-wide for every thread without its own handler, including
        // the worker threads started below.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
        setHasOptionsMenu(true);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if( item.getItemId() == R.id.action_request_leave ){
    		//퇴근
    		

    		this.mMenuItem = item;
    		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    		builder.setTitle(R.string.action_request_leave)
    		.setMessage(R.string.dialog_message_request_leave)
    		.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMenuItem.setEnabled(false);
					requestGoHome();
				}
			})

    		.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
    		
    		;
    		builder.create().show();

    		
    		
    		return true;
    	}else if( item.getItemId() == R.id.action_request_field_order ){
    		// 현장주문
    		

    			LayoutInflater inflater = mainActivity.getLayoutInflater();
    			View customDialogView = inflater.inflate(R.layout.customdialog_fieldorder, (ViewGroup) mainActivity.findViewById(R.id.customdialog_root));

	    		AlertDialog.Builder builderCustomDlg = new AlertDialog.Builder(mainActivity);
	    		builderCustomDlg
	    		.setTitle(R.string.action_request_field_order)
	    		.setView(customDialogView)
	    		.setOnCancelListener( new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						mGlobalContext.mIsFieldOrdering = false;
					}
				})
	    		.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Looked up through the AlertDialog passed in, which holds the custom view
						// set above.
						EditText edittext = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_fieldorder);
						String contractNo = edittext.getText().toString();
						// An empty entry is still sent; only entries of 1 to 9 characters are
						// refused inside requestFieldOrder.
						requestFieldOrder(contractNo);
						mGlobalContext.mIsFieldOrdering = false;
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
	    		;
	    		
	    		builderCustomDlg.create().show();

	    		// Raised after show() returns and lowered by the confirm or cancel callbacks, so
	    		// it stays raised while the dialog waits for an answer.
	    		mGlobalContext.mIsFieldOrdering = true;
    		
    		return true;
    	}else if( item.getItemId() == R.id.action_view_clock ){
    		// 시계 보기

			Intent viewClockIntent = new Intent(mainActivity, ClockActivity.class);
			startActivity(viewClockIntent);
    		
    		return true;
    	}else if( item.getItemId() == R.id.action_request_rest ){
    		//휴식신청
    		

    		this.mMenuItem = item;
    		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    		builder.setTitle(R.string.action_request_rest)
    		.setMessage("휴식을 시작하시겠습니까?")
    		.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMenuItem.setEnabled(false);
					requestRestStart();
				}
			})

    		.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
    		
    		;
    		builder.create().show();

    		
    		
    		return true;
    		
    	}
    	
    	return super.onOptionsItemSelected(item); 
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the application class to be TMobile.
		mGlobalContext = (TMobile) mainActivity.getApplicationContext();

		mSocket = mGlobalContext.getTmobileSocket();
		// Paired with unregisterSocketListener in onDestroyView.
		mSocket.registerSocketListener(this);

		Resources res = getResources();
    	mListEntryRadius = res.getStringArray(R.array.entries_setting_radius);
    	mListValueRadius = res.getStringArray(R.array.values_setting_radius);


        // Both adapters are built and share one click listener; onStart decides which one the list
        // shows.
        mDataAdapter = new OrderListDataAdapter(mGlobalContext);
		mDataAdapter.setItemClickListener(mOrderListClickListener);

		mDataAdapterV2= new OrderListDataAdapterV2();
		mDataAdapterV2.setItemClickListener(mOrderListClickListener);

		View view = inflater.inflate(R.layout.fragment_orderlist, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.orderlist_list);
		// With the animator removed, list changes from submitList appear without item animations.
		mListView.setItemAnimator(null);

        mProgressBar = (ProgressBar) view.findViewById(R.id.orderlist_progressbar);
		mTextViewStartEnd = (TextView) view.findViewById(R.id.txt_orderlist_startend);
		mTextViewAllocationAvailable = (TextView) view.findViewById(R.id.orderlist_empty_list);

        return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart()
    {
        super.onStart();
		// Observers go on both adapters, since the one shown can change between starts with
		// mPublicView.
		mDataAdapter.registerAdapterDataObserver(adapterDataObserver);
		mDataAdapterV2.registerAdapterDataObserver(adapterDataObserver);

		// A mPublicView of 0 selects OrderListDataAdapterV2; any other value selects
		// OrderListDataAdapter.
		if(mGlobalContext.mPublicView == 0) {
			mListView.setAdapter(mDataAdapterV2);
		}else{
			mListView.setAdapter(mDataAdapter);
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the radius label and the list on each resume, picking up shared state changed
		// while the fragment was hidden.
		updateRadiusText();
		dataSetChanged();
	}

	@Override
	public void onStop() {
		mDataAdapter.unregisterAdapterDataObserver(adapterDataObserver);
		mDataAdapterV2.unregisterAdapterDataObserver(adapterDataObserver);
		super.onStop();
	}

	@Override
	public int onSelect(final AbstractSocket socket, final Selector selector) {
		return 0;
	}

	// keeps the list pinned to the top when new items arrive while it is scrolled to the top
	private RecyclerView.AdapterDataObserver adapterDataObserver  = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			if (mListView.getLayoutManager() != null) {
				int firstPos = (((LinearLayoutManager)mListView.getLayoutManager()).findFirstVisibleItemPosition());
				// Only an insert at position 0 while row 0 is the first visible row scrolls. For
				// example, two orders inserted at 0 while row 0 is shown scroll back to 0 so they
				// appear; the same insert while row 5 is first leaves the position alone.
				if (positionStart == 0 && firstPos == 0) {
					mListView.scrollToPosition(0);
				}
			}
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			super.onItemRangeMoved(fromPosition, toPosition, itemCount);
			if (mListView.getLayoutManager() != null) {
				int firstPos = (((LinearLayoutManager)mListView.getLayoutManager()).findFirstVisibleItemPosition());

				// Same rule for moves: only a move out of position 0 while the top row is shown
				// re-pins the list.
				if (fromPosition == 0 && firstPos == 0) {
					mListView.scrollToPosition(0);
				}
			}
		}
	};

	/**
	 * Pushes copies of the shared order list into both adapters, then chooses what the status text
	 * shows.
	 */
	public void dataSetChanged() {

		// Both adapters are fed a copy of the shared list, whether or not they are attached: a
		// ListAdapter ignores the list it already holds, and the shared one is changed in place.
		if(mDataAdapterV2 != null) mDataAdapterV2.submitList(new ArrayList<>(mGlobalContext.mPublicOrderList));
		if(mDataAdapter != null) mDataAdapter.submitList(new ArrayList<>(mGlobalContext.mPublicOrderList));

        // When allocation is allowed, the text appears only for an empty list. When it is not
        // allowed, the text always shows mAllocationAvailableMsg in a fixed colour, even if orders
        // are listed.
        if(mGlobalContext.mAllocationAvailable) {
            if (mGlobalContext.mPublicOrderList.size() > 0) {    // 목록 있음
                mTextViewAllocationAvailable.setVisibility(View.GONE);
            } else {    // 목록 없음
                mTextViewAllocationAvailable.setVisibility(View.VISIBLE);
                mTextViewAllocationAvailable.setText(R.string.txt_empty_order);
                mTextViewAllocationAvailable.setTextColor(getResources().getColor(R.color.account_datetime_font));
            }
        }else{
            mTextViewAllocationAvailable.setVisibility(View.VISIBLE);
			mTextViewAllocationAvailable.setText( mGlobalContext.mAllocationAvailableMsg );
            mTextViewAllocationAvailable.setTextColor( 0xffffbb33 );
        }
	}
	
	/**
	 * Builds the start/end label from mPublicAllocationRadius and sets it only when the shown text
	 * differs, so repeated location reports leave an unchanged view alone.
	 */
	private void updateRadiusText(){
		int index = mGlobalContext.mRadius ;
		String text = "출발/도착" + mGlobalContext.mPublicAllocationRadius;
		if ( text.equals(mTextViewStartEnd.getText().toString()) == false )
			mTextViewStartEnd.setText(text);
	}

    private void requestAllocationConfirm(){
    	// Hidden by the Handler when an ALLOCATION_CONFIRM_RESPONSE or a reconnect arrives; if
    	// neither comes, it stays visible.
    	mProgressBar.setVisibility(View.VISIBLE);

		new Thread( new Runnable(){
			public void run() {
				Gson gson = mGlobalContext.getGson();
				// Uses the work date and sequence saved by the last item click together with the
				// three fixed allocation constants; the second argument is an empty string.
				AllocationConfirmRequest allocationConfirmRequest = new AllocationConfirmRequest(mGlobalContext.mDriverCode, "", mOrderSheetWorkDate, mOrderSheetSEQ, mAllocationMehtod, mAllocationConfirmMethod, mAllocationConfirmYN);
				ProtocolMessage allocationConfirmRequestMassage = new ProtocolMessage(gson.toJson(allocationConfirmRequest));
				// Written off the UI thread; the reply comes back through onReceive.
				mSocket.write(allocationConfirmRequestMassage.toBytes());
			}
		}).start();
    }
    
    private void requestGoHome(){
		new Thread( new Runnable(){
			public void run() {
				Gson gson = mGlobalContext.getGson();
				IWantGoHomeRequest iWantGoHomeRequest = new IWantGoHomeRequest(mGlobalContext.mDriverCode);
				ProtocolMessage iWantGoHomeRequestMassage = new ProtocolMessage(gson.toJson(iWantGoHomeRequest));
				mSocket.write(iWantGoHomeRequestMassage.toBytes());
			}
		}).start();
    }

    private void requestRestStart(){
    	new Thread( new Runnable(){
    		public void run() {
    			Gson gson = mGlobalContext.getGson();
    			RestRequest restRequest = new RestRequest(mGlobalContext.mDriverCode, 0);
    			ProtocolMessage restRequestMessage = new ProtocolMessage(gson.toJson(restRequest));
                mSocket.write(restRequestMessage.toBytes());
			}
    	}).start();
    }

    /**
     * Built the same way as requestRestStart; its reply is handled under MARKETING_WORK_RESPONSE.
     */
    private void requestMarketingStart(){
    	new Thread( new Runnable(){
    		public void run() {
		    	Gson gson = mGlobalContext.getGson();
		    	MarketingWorkRequest marketingWorkRequest = new MarketingWorkRequest(mGlobalContext.mDriverCode, 0);
				ProtocolMessage marketingWorkRequestMessage = new ProtocolMessage(gson.toJson(marketingWorkRequest));
				mSocket.write(marketingWorkRequestMessage.toBytes());
			}
    	}).start();
    }
    
    private void requestFieldOrder(final String customerContractNumber){

    	// Refuses only lengths 1 to 9, with a toast and no request. An empty string passes, as
    	// does any entry of 10 or more characters: a 7-character entry is refused, while 11
    	// characters are sent.
    	if (customerContractNumber.length() < 10 && customerContractNumber.length() > 0 ){
    		
    		Toast.makeText(getAttachActivity().getApplicationContext(), "올바른전화번호 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
    		
    		return;
    	}
    	
    	mProgressBar.setVisibility(View.VISIBLE);
    	
    	new Thread( new Runnable(){
    		public void run() {
		    	Gson gson = mGlobalContext.getGson();
		    	
		    	// Falls back to 0.0 for both coordinates when no current location is known, and to
		    	// an empty address when none is resolved.
		    	double latitude = 0.0;
		    	double longitude = 0.0;
		    	
		    	if(mGlobalContext.getLocationInfoManager().getCurrentLocation() != null){
		    		
		    		latitude = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLatitude();
		    		longitude = mGlobalContext.getLocationInfoManager().getCurrentLocation().getLongitude();
		    	}
		    	
		    	String currentAddressStr = "";
		    	
		    	if ( mGlobalContext.getLocationInfoManager().getCurrentAddress() != null )
		    		currentAddressStr = mGlobalContext.getLocationInfoManager().getCurrentAddress();
		    	
		    	// Coordinates are passed as longitude, then latitude.
		    	FieldOrderRequest fieldOrderRequest = new FieldOrderRequest(mGlobalContext.mDriverCode, longitude, latitude, currentAddressStr, customerContractNumber);
				ProtocolMessage fieldOrderRequestMessage = new ProtocolMessage(gson.toJson(fieldOrderRequest));
				mSocket.write(fieldOrderRequestMessage.toBytes());
			}
    	}).start();
    }

	
	public void onDestroyView ()
    {
    	mSocket.unregisterSocketListener(this);
    	super.onDestroyView();
    }
	

	
	/**
	 * Runs on the main thread and switches on msg.what, which onReceive sets to the message type.
	 * Each case casts msg.obj to the class onReceive paired with that type, so the two must stay
	 * in step. It returns true for every message, including types with no case.
	 */
	private class ReceiveHandlerCallback implements Handler.Callback{
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case CommonMessageField.Type.FIELD_ORDER_RESPONSE:
					mProgressBar.setVisibility(View.GONE);
					
					FieldOrderResponse fieldOrderResponse = (FieldOrderResponse) msg.obj;
					// On success the auto-call timer becomes -1 and the driver state comes from
					// the response. Any SMS lines are sent, then the pager is rebuilt and moved to
					// the order-list page without animation. On failure the response message is
					// toasted.
					if(fieldOrderResponse.getSuccessYN() == 1 )
					{
						mGlobalContext.mAutoCallTime = -1;
						mGlobalContext.mDriverCondition = fieldOrderResponse.getDriverCondition();
						
						
						ArrayList<String> allocationSMSList = fieldOrderResponse.getAllocationSMSList();
						if(fieldOrderResponse.getShareSMS() == 1 ){ //SMS 전송
							// SMS goes out only when sharing is 1 and both the number and the list
							// are present; each list entry is sent as a separate SMS to the same
							// number.
							if( fieldOrderResponse.getReceivePhoneNumber() != null && allocationSMSList != null){
								for(String message : allocationSMSList){
									((MainActivity) mainActivity).sendSMS(fieldOrderResponse.getReceivePhoneNumber(), message);
								}
							}
						}
						
						((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
						((MainActivity) mainActivity).mViewPager.setCurrentItem(((MainActivity) mainActivity).mViewPagerAdapter.getOrderListPosition(),false);
						
						
					}else{
						Toast.makeText(mGlobalContext, fieldOrderResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					}
					
					break;
				case CommonMessageField.Type.ALLOCATION_CONFIRM_RESPONSE:
					mProgressBar.setVisibility(View.GONE);
					
					AllocationConfirmResponse allocationConfirmResponse = (AllocationConfirmResponse) msg.obj;
					// Responses for another allocation method fall through with no toast, after
					// the progress bar was already hidden above.
					if(allocationConfirmResponse.getAllocationMethod() == mAllocationMehtod){
						if (allocationConfirmResponse.getSuccessYN() == 1)
						{
							
							ArrayList<String> allocationSMSList = allocationConfirmResponse.getAllocationSMSList();
							if(allocationConfirmResponse.getShareSMS() == 1 ){ //SMS 전송
								if( allocationConfirmResponse.getReceivePhoneNumber() != null && allocationSMSList != null){
									for(String message : allocationSMSList){
										((MainActivity) mainActivity).sendSMS(allocationConfirmResponse.getReceivePhoneNumber(), message);
									}
								}
							}
						
							mGlobalContext.mAutoCallTime = -1;
							mGlobalContext.mDriverCondition = CommonMessageField.DriverCondition.DISPATCH;
							
							// The shared list is emptied and pending AUTO_REFRESH messages are
							// removed from this Handler, so no refresh already queued here is
							// delivered after dispatch.
							mGlobalContext.mPublicOrderList.clear();
							mHandler.removeMessages(CommonMessageField.Type.AUTO_REFRESH);
							
							((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
						}
						else
						{
							Toast.makeText(mGlobalContext, allocationConfirmResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case CommonMessageField.Type.I_WANT_GO_HOME_RESPONSE:
					IWantGoHomeResponse iWantGoHomeResponse = (IWantGoHomeResponse) msg.obj;
					if(iWantGoHomeResponse.getSuccessYN() == 1)
					{
						mGlobalContext.mDriverCondition = iWantGoHomeResponse.getDriverCondition();
						((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
					}
					else
					{
						// Re-enables whichever of leave or rest was tapped last.
						mMenuItem.setEnabled(true);
						Toast.makeText(mGlobalContext, iWantGoHomeResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
					
				case CommonMessageField.Type.LOCATION_REPORT_RESPONSE:
					LocationReportResponse locationReportResponse = (LocationReportResponse) msg.obj;
					
                    // The response body is not read; the report only prompts a refresh of the
                    // radius label from shared state.
                    updateRadiusText();
					break;
					
				case CommonMessageField.Type.REST_RESPONSE:
					RestResponse restResponse = (RestResponse)msg.obj;
					if(restResponse.getSuccessYN() == 1) {
						mGlobalContext.mDriverCondition = restResponse.getDriverCondition();
						((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
					} else {
						mMenuItem.setEnabled(true);
						Toast.makeText(mGlobalContext, restResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
					
				case CommonMessageField.Type.MARKETING_WORK_RESPONSE:
					MarketingWorkResponse marketingWorkResponse = (MarketingWorkResponse) msg.obj;
					if(marketingWorkResponse.getSuccessYN() == 1){
						mGlobalContext.mDriverCondition = marketingWorkResponse.getDriverCondition();
						((MainActivity) mainActivity).mViewPagerAdapter.setOrderListFragment();
					}else{
						mMenuItem.setEnabled(true);
						Toast.makeText(mGlobalContext, marketingWorkResponse.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
					
					
				case CommonMessageField.Type.RECONNECTED_COMPLETE:	// reconnected
					// Clears any spinner left by a pending confirm or field order, but only while
					// the fragment is visible.
					if( isVisible()){
						mProgressBar.setVisibility(View.GONE);
					}
					break;
			}
			
			
			return true;
		}
		
	}
	

	@Override
	public void onThrow(AbstractSocket socket, Throwable th) {
		// Only a throwable whose message is exactly "reconnected" is acted on; any other error, or
		// null, is ignored here.
		if ( th != null && "reconnected".equals(th.getMessage()) ){
			mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
    	}
	}

	

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage protocolMessage) {
		// Parsing moves to a new thread per message, and results reach the UI only through
		// mHandler.
		new Thread( new Runnable(){
			public void run() {
				Gson gson = mGlobalContext.getGson();
	            String jsonString = protocolMessage.toString();

	            // Parsed twice: first as AbstractMessage just to read the type, then as the
	            // concrete response class. Types not listed below are dropped.
	            AbstractMessage abstractMessage = gson.fromJson(jsonString, AbstractMessage.class);
	            
	            
	            if (abstractMessage.getType() == CommonMessageField.Type.ALLOCATION_CONFIRM_RESPONSE )
	            {
	                AllocationConfirmResponse allocationConfirmReponse = gson.fromJson(jsonString, AllocationConfirmResponse.class);
			    	// Message.obtain takes a pooled Message with what set to the type and obj set
			    	// to the parsed response, which the Handler callback casts back.
			    	Message message = Message.obtain(mHandler,  abstractMessage.getType(), allocationConfirmReponse);
			    	mHandler.sendMessage(message);
	            }
	            else if (abstractMessage.getType() == CommonMessageField.Type.I_WANT_GO_HOME_RESPONSE )
	            {
	                IWantGoHomeResponse iWantGoHomeResponse = gson.fromJson(jsonString, IWantGoHomeResponse.class);
			    	Message message = Message.obtain(mHandler,  abstractMessage.getType(), iWantGoHomeResponse);
			    	mHandler.sendMessage(message);
					
	            } else if(abstractMessage.getType() == CommonMessageField.Type.REST_RESPONSE) {
	            	RestResponse restResponse = gson.fromJson(jsonString, RestResponse.class);
	            	Message message = Message.obtain(mHandler, abstractMessage.getType(), restResponse);
					mHandler.sendMessage(message);

				} else if(abstractMessage.getType() == CommonMessageField.Type.MARKETING_WORK_RESPONSE) {
					MarketingWorkResponse response = gson.fromJson(jsonString, MarketingWorkResponse.class);
					Message message = Message.obtain(mHandler, abstractMessage.getType(), response);
					mHandler.sendMessage(message);
					
				} else if(abstractMessage.getType() == CommonMessageField.Type.FIELD_ORDER_RESPONSE) {
					FieldOrderResponse response = gson.fromJson(jsonString, FieldOrderResponse.class);
					Message message = Message.obtain(mHandler, abstractMessage.getType(), response);
					mHandler.sendMessage(message);
					
				} else if(abstractMessage.getType() == CommonMessageField.Type.LOCATION_REPORT_RESPONSE) {
					LocationReportResponse response = gson.fromJson(jsonString, LocationReportResponse.class);
					Message message = Message.obtain(mHandler, abstractMessage.getType(), response);
					mHandler.sendMessage(message);
				}
	            
			}
		}).start();
		
	}

	/**
	 * Nothing is done on connect or close; reconnection is noticed through onThrow instead.
	 */
	@Override
	public void onConnect(AbstractSocket socket) {
    	
    }

	@Override
	public void onClose(AbstractSocket socket) {
	}	

	

	/**
	 * Shared by both adapters. A tap saves the order's work date and sequence and asks for
	 * confirmation, showing the destination name; the confirm request is sent only on yes.
	 */
	private OnOrderListItemClickListener mOrderListClickListener = new OnOrderListItemClickListener() {
		@Override
		public void onItemClick(PublicOrderSheetData po, int position) {

			mOrderSheetWorkDate = po.getOrderSheetWorkDate();
			mOrderSheetSEQ = po.getOrderSheetSEQ();
			String endPOIName = po.getEndPOIName();

			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setTitle(R.string.dialog_title_orderlist)
					.setMessage(endPOIName)
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestAllocationConfirm();
							// The flag is lowered on confirm as well as on cancel, as in the
							// field-order dialog.
							mGlobalContext.mIsFieldOrdering = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mGlobalContext.mIsFieldOrdering = false;
						}
					})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();

			// Raised after the dialog is shown, as in the field-order dialog.
			mGlobalContext.mIsFieldOrdering = true;
		}
	};
}
