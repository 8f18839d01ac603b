/*
 * Runs the settings screen. It loads preferences from XML, links the sub-screens when a driver
 * code is set, edits three alarm flags through a multi-choice dialog, and copies chosen preference
 * changes into fields of the application object. A share_sms toggle is written to the shared
 * socket from a background thread. onReceive parses the reply's type and posts a typed Message to
 * mHandler, and ReceiveHandlerCallback applies it to the widgets on the handler's thread. The
 * socket listener and pending-activity registrations made in onCreate are undone in onDestroy, and
 * the preference listener lives only between onResume and onPause.
 */
package com.miroro.tmobile.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miroro.tmobile.ExceptionHandler;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AbstractMessage;
import com.miroro.tmobile.Messages.AgreeShareSMSRequest;
import com.miroro.tmobile.Messages.AgreeShareSMSResponse;
import com.miroro.tmobile.Messages.CheckDailyPayRequest;
import com.miroro.tmobile.Messages.CheckDailyPayResponse;
import com.miroro.tmobile.Messages.WorkMethodDialogMessage;
import com.miroro.tmobile.R;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.TMobileNotification;
import com.miroro.tmobile.base.BaseSharedPrefActivity;
import com.miroro.tmobile.network.AbstractSocket;
import com.miroro.tmobile.network.ProtocolMessage;
import com.miroro.tmobile.network.SocketListener;
import com.miroro.tmobile.network.TmobileSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SettingsActivity extends BaseSharedPrefActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, SocketListener {
	private SharedPreferences mPreferences;
	private final String tag = SettingsActivity.class.getSimpleName();
	private TMobile mGlobalContext;

	/**
	 * Committed alarm flags: index 0 is alarm_vibe, 1 is alarm_bell and 2 is alarm_popup, matching
	 * the keys written by the OK listener.
	 */
	private boolean mListValueAlarmSetting[];
	/**
	 * Working copy that the dialog edits. OK copies it into the committed array, and both cancel
	 * paths reset it from that array, so an abandoned dialog leaves no change behind.
	 */
	private boolean mTempSeletedSetting[];

	private CheckBoxPreference mCheckBoxPreference;

	private ListPreference mListPreferenceWorkMethod;

	private TmobileSocket mSocket;
	private TMobileNotification mNotification;
	/**
	 * The handler is bound to the Looper of the thread that builds the activity. onReceive and
	 * onThrow only post to it, so widget updates happen on that thread.
	 */
	private final Handler mHandler = new Handler(new ReceiveHandlerCallback());

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the process-wide default uncaught-exception handler each time this screen is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		mGlobalContext = (TMobile) getApplicationContext();
		mSocket = mGlobalContext.getTmobileSocket();
		mNotification = mGlobalContext.getTMobileNotification();

		// Between this call and onDestroy, socket frames reach onReceive and socket errors reach
		// onThrow.
		mSocket.registerSocketListener(this);
		mNotification.setPendingActivity(this);

		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Each flag defaults to true when it was never saved, so a fresh install starts with
		// vibrate, bell and popup all on.
		boolean bSettingVibrate = mPreferences
				.getBoolean("alarm_vibe", true);
		boolean bSettingSound = mPreferences
				.getBoolean("alarm_bell", true);
		boolean bSettingPopup = mPreferences
				.getBoolean("alarm_popup", true);

		// Two separate arrays with equal contents, so editing the working copy cannot change the
		// committed values.
		mListValueAlarmSetting = new boolean[] { bSettingVibrate, bSettingSound,
				bSettingPopup };
		mTempSeletedSetting = new boolean[] { bSettingVibrate, bSettingSound,
				bSettingPopup };

		addPreferencesFromResource(R.xml.preferences);
		

		// Intents are attached only when a driver code is known; otherwise these entries keep
		// whatever the XML gave them.
		if (mGlobalContext.mDriverCode != null) {
			Preference preference;
			preference = findPreference("inside_call");
			preference.setIntent(new Intent(mGlobalContext,
					InsideCallSettingActivity.class));

			preference = findPreference("leave_call");
			preference.setIntent(new Intent(mGlobalContext,
					LeaveAreaSettingActivity.class));

			preference = findPreference("open_destination");
			// 도착지 열람 동의 여부 / 동의 ( 0 = 미동의 1= 동의)
			if (mGlobalContext.mDestViewAgree == 0) {
				preference.setIntent(new Intent(mGlobalContext,
						DestinationOpenAgreeActivity.class));
			} else {
				preference.setIntent(new Intent(mGlobalContext,
						DestinationOpenSettingActivity.class));
			}

			preference = findPreference("auto_order_radius");
			preference.setIntent(new Intent(mGlobalContext,
					AutoOrderRadiusSettingActivity.class));
		}

		Preference updateAlarm = findPreference("update_alarm");
			updateAlarm
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SettingsActivity.this);

						DialogInterface.OnMultiChoiceClickListener listener = new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// which is the index of the toggled item, so it must stay within
								// 0..2 to fit the array.
								mTempSeletedSetting[which] = isChecked;
							}
						};

						DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								for (int i = 0; i < mListValueAlarmSetting.length; i++)
									mListValueAlarmSetting[i] = mTempSeletedSetting[i];

								// commit() writes synchronously. While the change listener is
								// registered, each key also reaches onSharedPreferenceChanged,
								// where no branch matches these keys.
								mPreferences
										.edit()
										.putBoolean("alarm_vibe",
												mListValueAlarmSetting[0])
										.putBoolean("alarm_bell",
												mListValueAlarmSetting[1])
										.putBoolean("alarm_popup",
												mListValueAlarmSetting[2])
										.commit();
							}
						};

						DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Negative button: discards the dialog's edits by restoring the
								// working copy from the committed flags.
								for (int i = 0; i < mListValueAlarmSetting.length; i++)
									mTempSeletedSetting[i] = mListValueAlarmSetting[i];
							}
						};

						DialogInterface.OnCancelListener cancelCancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Back key or outside touch: reset the same way, so the next
								// dialog opens with the saved state.
								for (int i = 0; i < mListValueAlarmSetting.length; i++)
									mTempSeletedSetting[i] = mListValueAlarmSetting[i];
							}
						};

						// The dialog takes its initial check marks from mTempSeletedSetting, so
						// the reset in the cancel listeners decides what the next opening shows.
						builder.setTitle(
								R.string.title_dialog_setting_alarm_orderlist_update)
								.setMultiChoiceItems(
										R.array.entries_setting_orderlist_update,
										mTempSeletedSetting, listener)
								.setPositiveButton("확인", okListener)
								.setNegativeButton("취소", cancelListener)
								.setOnCancelListener(cancelCancelListener);

						AlertDialog dlg = builder.create();
						dlg.show();
						// 오더 리스트 갱신 설정 (Preset : 벨, 진동, 팝업 모두 체크)
						// 로컬에서 처리함 Preference 만.

						return true;
					}
				});

		 // 문자 전송 동의
			Preference pref = findPreference("share_sms");
			
			// If no share_sms entry exists, mCheckBoxPreference stays null.
			if ( pref != null )
			{
				mCheckBoxPreference = (CheckBoxPreference)pref;
			}
			
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Walks the top-level entries; initSummary recurses into categories so that nested list
		// preferences show their current entry.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			initSummary(getPreferenceScreen().getPreference(i));
		}

		Preference preference;

		// Recomputed on every resume, so a change to mDestViewAgree made while another screen was
		// on top picks the matching target.
		preference = findPreference("open_destination");

		if (mGlobalContext.mDestViewAgree == 0) {
			preference.setIntent(new Intent(mGlobalContext,
					DestinationOpenAgreeActivity.class));
		} else {
			preference.setIntent(new Intent(mGlobalContext,
					DestinationOpenSettingActivity.class));
		}
		
		// Registered here and removed in onPause, so changes made while this screen is paused are
		// not handled here.
		PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Drops queued replies so that the callback does not touch widgets after destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
	
		if ( mSocket != null )
			mSocket.unregisterSocketListener(this);
		// Undoes setPendingActivity from onCreate.
		mNotification.restorePendingActivity();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// If no preference has this key, findPreference gives null and updateSummary does nothing.
		updateSummary(findPreference(key));

		if (key.equals("public_order_raidus")) {
			// List values are stored as strings and parsed here, e.g. the default "10000" sets
			// mRadius to 10000. A non-numeric stored value makes parseInt throw.
			mGlobalContext.mRadius = Integer.parseInt(sharedPreferences
					.getString(key, "10000"));
		} else if (key.equals("public_order_sort")) {
			mGlobalContext.mPublicSort = Integer.parseInt(sharedPreferences
					.getString(key, "0"));
		} else if (key.equals("font_size")) {
			mGlobalContext.mFontSize = Float.parseFloat(sharedPreferences
					.getString(key, "22"));
		} else if (key.equals("share_sms")) {

			// The checkbox is disabled while a request is pending, so the revert in the 5302 case
			// re-fires this listener without sending a second request.
			if ( mCheckBoxPreference.isEnabled() )
				requestAgreeShareSMS(sharedPreferences.getBoolean(key, true));
		} else if (key.equals("public_order_view")) {
			// The same stored value is parsed a second time for the log call, e.g. "1" sets
			// mPublicView to 1 and sends ViewVersion=1.
			mGlobalContext.mPublicView = Integer.parseInt(sharedPreferences
					.getString(key, "1"));

			appLogInsert(
					mGlobalContext.mDriverCode,
					Integer.parseInt(sharedPreferences.getString(key,
							"1")));
		}
	}

	/**
	 * Disables the checkbox before the write so no second toggle can send while this one is
	 * pending. Only an AGREE_SHARE_SMS_RESPONSE re-enables it. Checked maps to 1 and unchecked to
	 * 0 in the request's third argument.
	 */
	private void requestAgreeShareSMS(boolean shareYN) {

		mCheckBoxPreference.setEnabled(false);
		
		// The socket write runs on its own thread, off the thread that delivered the preference
		// change.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();
				// 사용여부 설정 (1=사용 / 0= 사용안함)
				AgreeShareSMSRequest request = new AgreeShareSMSRequest(
						mGlobalContext.mDriverCode, 0, ( shareYN == true ) ?1:0);

				// The request is serialized to JSON, then wrapped and turned into bytes by
				// ProtocolMessage before the write.
				ProtocolMessage message = new ProtocolMessage(
						gson.toJson(request));
				mSocket.write(message.toBytes());
			}

		});
		thread.start();

	}


	/**
	 * Disables the work-method list and sends a CheckDailyPayRequest for the driver; the list is
	 * filled and re-enabled only when the matching reply is handled.
	 */
	private void requestWorkingStartMethodRequest() {
		mListPreferenceWorkMethod.setEnabled(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Gson gson = mGlobalContext.getGson();
				CheckDailyPayRequest request = new CheckDailyPayRequest(
						mGlobalContext.mDriverCode);

				ProtocolMessage message = new ProtocolMessage(
						gson.toJson(request));
				mSocket.write(message.toBytes());

			}

		});
		thread.start();

	}

	/**
	 * Runs each reply posted by onReceive or onThrow, keyed by msg.what, and always reports the
	 * message as handled.
	 */
	private class ReceiveHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CommonMessageField.Type.CHECK_DAILY_PAY_RESPONSE) {
				CheckDailyPayResponse pay = (CheckDailyPayResponse) msg.obj;
				// The list is rebuilt only when both flags equal 1; any other reply leaves it
				// unchanged.
				if (pay.getSuccessYN() == 1 && pay.getWorkMethodDialogYN() == 1) {

					// 주납 항목이 없을 때만 목록을 갱신함
					ArrayList<WorkMethodDialogMessage> msgs = pay.getWorkMethodDialogMessages();
					// If any message text contains the literal checked below, the method returns
					// at once and the list keeps its old entries.
					boolean bOnlyCallFeeCustomDailyPay = true;
					for(WorkMethodDialogMessage tmpmsg:msgs){
						if(tmpmsg.getMessage().contains("주납")){
							bOnlyCallFeeCustomDailyPay = false;
							break;
						}
					}
					if(!bOnlyCallFeeCustomDailyPay) {
						return true;
					}
					
					ArrayList<String> entries = new ArrayList<String>();
					ArrayList<String> entryValues = new ArrayList<String>();
					// Falls back to "2" when no message contains the literal checked below. When
					// several do, the last one's seq wins.
					String defaultSeq = "2"; // 기본 콜비
					for (WorkMethodDialogMessage message : msgs) 
					{
						if ( message.getRegisterFeeCustomDailyPayList() > 0 )
						{
							// %,d groups digits by the default locale, e.g. message "A" with
							// amount 30000 becomes "A(30,000)" where commas are used. An amount of
							// 0 or less shows the bare text.
							entries.add(message.getMessage() + "(" +
									String.format("%,d",message.getRegisterFeeCustomDailyPayList()) + ")");
						}
						else
							entries.add(message.getMessage());

						// entries and entryValues are filled in the same loop, so index i in both
						// comes from the same message.
						entryValues.add(String.valueOf(message.getSeq()));
						if(message.getMessage().contains("콜비"))
							defaultSeq = String.valueOf(message.getSeq());
					}
					mListPreferenceWorkMethod.setEntries(entries
							.toArray(new String[entries.size()]));
					mListPreferenceWorkMethod.setEntryValues(entryValues
							.toArray(new String[entryValues.size()]));
	
					// The default applies only when no value is stored. getEntry reflects the
					// stored value and is null if that value matches none of the new seqs.
					mListPreferenceWorkMethod.setDefaultValue(defaultSeq);
					
					mListPreferenceWorkMethod.setSummary(mListPreferenceWorkMethod
							.getEntry());
					mListPreferenceWorkMethod.setEnabled(true);
					Toast.makeText(SettingsActivity.this, 
							"정산 타입 선택 가능", Toast.LENGTH_SHORT).show();

				}
			} else if (msg.what == CommonMessageField.Type.AGREE_SHARE_SMS_RESPONSE) {
				AgreeShareSMSResponse resp = (AgreeShareSMSResponse) msg.obj;
				if (resp.getSuccessYN() == 1) {
					Toast.makeText(SettingsActivity.this, "설정동기화성공", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingsActivity.this, "실패:"+resp.getSuccessYNMessage(), Toast.LENGTH_SHORT).show();
					// Flips the checkbox back to its state before the rejected toggle. This
					// persists the value and fires the change listener while the checkbox is still
					// disabled.
					mCheckBoxPreference.setChecked(!mCheckBoxPreference.isChecked());
				}
				// the request is answered: the checkbox can be changed again
				mCheckBoxPreference.setEnabled(true);
			} else if (msg.what == CommonMessageField.Type.RECONNECTED_COMPLETE) {

				Toast.makeText(SettingsActivity.this,
						R.string.str_toast_network_fail, Toast.LENGTH_LONG)
						.show();
			}
			return true;
		}
	}

	/**
	 * Recurses through categories and updates each leaf, e.g. a category holding two list
	 * preferences has both summaries set.
	 */
	private void initSummary(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(pCat.getPreference(i));
			}
		} else {
			updateSummary(p);
		}

	}

	/**
	 * Only list preferences get their summary replaced by the chosen entry's label; other types
	 * keep their summary unchanged.
	 */
	private void updateSummary(Preference p) {
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
	}

	/**
	 * True only when the driver condition equals LOGIN.
	 */
	private boolean checkDriverState() {
		boolean result = false;
		if (mGlobalContext.mDriverCondition
				.equals(CommonMessageField.DriverCondition.LOGIN)) {
			result = true;
		}
		return result;
	}

	/**
	 * No action is needed on close.
	 */
	@Override
	public void onClose(AbstractSocket socket) {
	}

	/**
	 * No action is needed on connect.
	 */
	@Override
	public void onConnect(AbstractSocket socket) {
	}

	@Override
	public int onSelect(AbstractSocket socket, Selector selector) {
		// Returns 0 without using the selector.
		return 0;
	}

	@Override
	public void onThrow(AbstractSocket socket, Throwable e) {

		// Only an error whose message is exactly "reconnected" produces a toast; a null message or
		// any other text is ignored.
		if (e != null) {
			String err = e.getMessage();
			if ( "reconnected".equals(err)) {
				mHandler.sendEmptyMessage(CommonMessageField.Type.RECONNECTED_COMPLETE);
			}
		}
	}

	@Override
	public void onReceive(AbstractSocket socket, ProtocolMessage message) {
		// Parses twice: first as AbstractMessage to read the type, then as the concrete response
		// class. Types other than the two handled here are dropped.
		Gson gson = mGlobalContext.getGson();
		String jsonMessage = message.toString();
		AbstractMessage abstractMessage = gson.fromJson(jsonMessage,
				AbstractMessage.class);

		if ( abstractMessage.getType() == CommonMessageField.Type.AGREE_SHARE_SMS_RESPONSE) {
			AgreeShareSMSResponse agreeShareSMSResponse = gson.fromJson(
					jsonMessage, AgreeShareSMSResponse.class);
			Message msg = Message
					.obtain(mHandler, abstractMessage.getType(),
							agreeShareSMSResponse);
			mHandler.sendMessage(msg);
		}else if ( abstractMessage.getType() == CommonMessageField.Type.CHECK_DAILY_PAY_RESPONSE) {
			CheckDailyPayResponse checkDailyPayResponse = gson.fromJson(
					jsonMessage, CheckDailyPayResponse.class);
			Message msg = Message
					.obtain(mHandler, abstractMessage.getType(),
							checkDailyPayResponse);
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Sends a GET log request with the driver code and view option on a background thread. The
	 * body is read fully and parsed as JSON with a Result field, which is read but not used. Any
	 * exception is printed and swallowed, so a failure does not reach the settings screen.
	 */
	private void appLogInsert(final String driverCode,final int viewOption)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Locale.KOREA fixes the digits used by %d; the formatted URL passes through
					// address() before use.
					URL url = new URL(mGlobalContext.address(String.format(
							Locale.KOREA,
							"https://api.sample-host.example/SmartAPI/DriverAppLog?DriverCode=%s&ViewVersion=%d",
							driverCode, viewOption)));
					
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Connection attempts give up after 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");

					InputStream is = conn.getInputStream();

					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					String line = null;
					while ((line = br.readLine()) != null) {
						// A newline is appended after each line, so the body keeps its line breaks
						// before JSON parsing.
						sb.append(line + "\n");
					}

					String result = sb.toString();
					
					// The connection is released once the body has been read.
					conn.disconnect();

					JSONObject json = new JSONObject(result);
					
					json.getBoolean("Result");
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}


}
