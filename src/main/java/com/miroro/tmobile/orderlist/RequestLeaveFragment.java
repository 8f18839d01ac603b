/*
 * Lets a driver request a field order from this screen. An options-menu item opens a dialog for a
 * customer phone number, and requestFieldOrder builds a FieldOrderRequest with the current
 * location on a worker thread and writes it to the shared socket. onReceive decodes replies off
 * the main thread and posts them to mHandler. Its ReceiveHandlerCallback then hides the progress
 * bar, updates driver state on the TMobile application, sends any allocation SMS and moves the
 * pager to the order list. The socket listener is active only between onCreateView and
 * onDestroyView.
 */
package com.miroro.tmobile.orderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.MainActivity;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.FieldOrderRequest;
import com.miroro.tmobile.Messages.FieldOrderResponse;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.base.BaseFragment;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.nio.channels.Selector;
import java.util.ArrayList;

public class RequestLeaveFragment extends BaseFragment implements
		SocketListener {
	
	private final String tag = "OrderListFragment";
	private TMobile mGlobalContext;
	private ProgressBar mProgressBar;
	private TmobileSocket mSocket;
	private Activity mainActivity;
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the fragment.
	 * Worker threads post here so the view and toast work in ReceiveHandlerCallback runs on that
	 * thread rather than on theirs.
	 */
	private Handler mHandler = new Handler(new ReceiveHandlerCallback());
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default uncaught-exception handler for every thread, not just
		// for this fragment, each time onCreate runs.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getAttachActivity()));
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mGlobalContext and mSocket are first assigned here, so requestFieldOrder and the socket
		// callbacks rely on onCreateView having already run.
		mGlobalContext = (TMobile)mainActivity.getApplicationContext();
		
		mSocket = mGlobalContext.getTmobileSocket();
		// Registers this fragment with the shared socket as a SocketListener; the matching
		// unregister is in onDestroyView.
		mSocket.registerSocketListener(this);
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_requestleave, container, false);
		
		mProgressBar = (ProgressBar) layout.findViewById(R.id.requestleave_progressbar);
		
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so replies arriving later are not applied to a
		// view and progress bar that no longer exist.
		mSocket.unregisterSocketListener(this);
		super.onDestroyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() == R.id.action_request_field_order) {

			LayoutInflater inflater = mainActivity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.customdialog_fieldorder,
                                            (ViewGroup) mainActivity.findViewById(R.id.customdialog_root));
            EditText editPhoneNumber = (EditText) layout.findViewById(R.id.edit_fieldorder);
            // Formats the number as the user types, so the text later read back may contain
            // formatting characters.
            editPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            AlertDialog.Builder ab = new AlertDialog.Builder(mainActivity);
            ab.setTitle(R.string.action_request_field_order)
              .setView(layout)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// The negative button calls cancel(), so this one listener clears the flag
					// both for that button and for any other way the dialog is cancelled.
					mGlobalContext.mIsFieldOrdering = false;
				}
              })
              .setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button dismisses rather than cancels the dialog, so the flag is
					// cleared here as well. The typed number is read from the dialog's own view
					// and sent as the customer contract.
					AlertDialog fieldOrderDialog = (AlertDialog)dialog;
					EditText dialogEditText = (EditText) fieldOrderDialog.findViewById(R.id.edit_fieldorder);
					String phoneNumber = dialogEditText.getText().toString();
					requestFieldOrder(phoneNumber);
			    	mGlobalContext.mIsFieldOrdering = false;					
				}
              })
              .setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
              });
            
            AlertDialog alertDialog = ab.create();
            alertDialog.show();
            
            // Set after the dialog is shown and cleared on either the cancel path or the positive
            // button, so it stays true only while the dialog is open.
            mGlobalContext.mIsFieldOrdering = true;
            
            return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void requestFieldOrder(final String customerContract) {

		// Made visible on the calling thread before the worker starts; ReceiveHandlerCallback
		// hides it when any message reaches the handler.
		mProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {

				Gson gson = mGlobalContext.getGson();

				// With no location fix, both coordinates stay 0 and the request is still sent. A
				// null address likewise goes out as an empty string.
				double currentLatitude = 0;
				double currentLongitude = 0;

				if (mGlobalContext.getLocationInfoManager()
						.getCurrentLocation() != null) {
					currentLatitude = mGlobalContext.getLocationInfoManager()
							.getCurrentLocation().getLatitude();
					currentLongitude = mGlobalContext.getLocationInfoManager()
							.getCurrentLocation().getLongitude();
				}

				String currentAddress = "";
				if (mGlobalContext.getLocationInfoManager().getCurrentAddress() != null) {
					currentAddress = mGlobalContext.getLocationInfoManager()
							.getCurrentAddress();
				}

				// Note the argument order: longitude is passed before latitude.
				FieldOrderRequest request = new FieldOrderRequest(
						mGlobalContext.mDriverCode, currentLongitude,
						currentLatitude, currentAddress, customerContract);
				String payload = gson.toJson(request);

				ProtocolMessage message = new ProtocolMessage(payload);

				// The socket write happens on this worker thread, never on the UI thread.
				mSocket.write(message.toBytes());
			}
		}).start();
	}

	@Override
	public void onConnect(AbstractSocket socket) {
		
	}

	@Override
	public void onClose(AbstractSocket socket) {
		
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable tr) {
		// Only a throwable whose message is exactly "reconnected" is forwarded; any other
		// throwable, and null, is ignored.
		if (tr != null && "reconnected".equals(tr.getMessage())) {
			// 26: network failure
			mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
		}
	}

	@Override
	public void onReceive(AbstractSocket socket, final ProtocolMessage message) {

		// Each received message gets its own thread for JSON decoding, and results return through
		// mHandler because views cannot be touched from here.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Gson gson = mGlobalContext.getGson();
				
				String payload = message.toString();
				// The payload is parsed once as AbstractMessage only to read its type, then parsed
				// again as the concrete class. Types other than FIELD_ORDER_RESPONSE are dropped.
				AbstractMessage abstractMessage = gson.fromJson(payload,
						AbstractMessage.class);
				
				// 5222: field order response
				if (abstractMessage.getType() == CommonMessageField.Type.FIELD_ORDER_RESPONSE) {
					FieldOrderResponse fieldOrderResponse = gson.fromJson(payload,
							FieldOrderResponse.class);

					Message msg = Message.obtain(mHandler,
							abstractMessage.getType(), fieldOrderResponse);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public int onSelect(AbstractSocket socket, Selector sel) {
		// Returns 0 without using the selector.
		return 0;
	}
	
	private class ReceiveHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			
			// Runs for every message, so a reconnect notice also hides a progress bar left showing
			// by a pending request.
			mProgressBar.setVisibility(View.GONE);
			
			switch (msg.what) {
			case CommonMessageField.Type.FIELD_ORDER_RESPONSE:
				FieldOrderResponse fieldOrderResponse = (FieldOrderResponse) msg.obj;

				// Only a successYN of 1 counts as success; any other value shows the server's
				// successYNMessage in a short toast.
				if (fieldOrderResponse.getSuccessYN() == 1) {
					// On success, shared driver state is updated and the allocation SMS are sent.
					// The pager then resets its order list fragment and jumps to that page without
					// animation, since setCurrentItem is given false.
					mGlobalContext.mAutoCallTime = -1;
					mGlobalContext.mDriverCondition = fieldOrderResponse.getDriverCondition();

					ArrayList<String> allocationSMSList = fieldOrderResponse
							.getAllocationSMSList();
					// SMS are sent only when shareSMS is 1 and both the phone number and the list
					// are non-null. Each list entry goes as a separate SMS to that one number; for
					// example, a two-entry list sends two messages.
					if (fieldOrderResponse.getShareSMS() == 1
							&& fieldOrderResponse.getReceivePhoneNumber() != null && allocationSMSList != null) {
						for (String contents : allocationSMSList) {
							((MainActivity) mainActivity).sendSMS(
									fieldOrderResponse.getReceivePhoneNumber(),
									contents);
						}
					}

					((MainActivity) mainActivity).mViewPagerAdapter
							.setOrderListFragment();
					((MainActivity) mainActivity).mViewPager	
						    .setCurrentItem(((MainActivity) mainActivity).mViewPagerAdapter.getOrderListPosition(), false);
					
				} else {
					Toast.makeText(mGlobalContext,
							fieldOrderResponse.getSuccessYNMessage(),
							Toast.LENGTH_SHORT).show();
				}

				break;			
			case CommonMessageField.Type.RECONNECTED_COMPLETE:
				
				// The network-failure toast appears only while this fragment is visible, so a
				// hidden page stays silent.
				if (isVisible()) {
					Toast.makeText(mGlobalContext,
							R.string.str_toast_network_fail, Toast.LENGTH_LONG)
							.show();
				}
				
				break;
				
			default:break;
			}
			// Returning true marks every message as handled by this callback, whether or not its
			// type matched a case.
			return true;
		}
	}
}
