/*
 * Process-wide application object that every screen and service reads for shared tools and driver
 * state. onCreate builds the Gson instance, socket, location, device and notification helpers,
 * then the two Retrofit services and the web page addresses, all passed through address() so a
 * non-empty server_host preference redirects every server to one host. Settings are read from
 * string preferences and parsed to numbers once at startup. Fields are public and mutable with no
 * locking; NetworkService overwrites condition, balance and allocation fields from location report
 * replies while screens read them.
 */
package com.miroro.tmobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.AllocationDetailResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetData;
import com.miroro.tmobile.network.TmobileSocket;
import com.miroro.tmobile.retrofit.ApiService;
import com.miroro.tmobile.retrofit.ApiServicePicture;
import com.miroro.tmobile.retrofit.TRetrofit;

import java.util.ArrayList;
import java.util.List;

/**
 * 앱 전역 객체. 소켓, 위치, 알림, 서버 주소와 기사 상태를 모든 화면이 함께 쓴다.
 */
public class TMobile extends Application {

    public static final String AES_KEY = "YOUR_32_CHARACTER_AES_KEY_HERE__";

    //녹음 상태 (NetworkService가 바꾼다)
    public static boolean mIsRecording = false;
    /**
     * Start time in milliseconds of the current recording; only meaningful while mIsRecording is
     * true.
     */
    public static long mRecStart = 0;

    private Gson mGson;
    private TmobileSocket mTmobileSocket;
    private LocationInfoManager mLocationInfoManager;
    private DeviceInfoManager mDeviceInfoManager;
    private TMobileNotification mTMobileNotification;

    public ApiService mApiService;
    public ApiServicePicture mApiServicePicture;
    public IntroActivity mIntroActivity;

    //기사 정보
    public String mDriverCode;
    public String mDriverLineNumber;
    public String mDriverCondition;
    public String mDriverState;
    public String mDriverAgency;
    public String mDriverName;
    public String mDriverType;
    public int mDriverGrade;
    public int mBalance;
    public int mCostWork;
    public String mWorkTime;
    public int mDestViewAgree;
    public int mRequestVehicle;
    public String mRequestVehicleText;
    public boolean mRequestVehicleEndPoiWorkYN;
    public boolean mLocalPopupYN;
    public boolean mLocalConfirmYN;
    public String mNotificationServiceMessage;
    public ArrayList<String> mAppCheckingList;
    public boolean mIsTMapAuthentication;

    //앱 정보
    public int mVersionCode;
    public String mAppPath;
    public String mPackageList;
    public String mUpdateServerDomain;

    //오더 정보
    public AllocationDetailResponse mAllocationInfo;
    public int mAutoCallTime = -1;
    public boolean mIsFieldOrdering;
    public List<PublicOrderSheetData> mPublicOrderList = new ArrayList<>();
    /**
     * Stays true until a successful location report reply says allocation is blocked.
     */
    public boolean mAllocationAvailable = true;
    public String mAllocationAvailableMsg;
    /**
     * Empty until the first successful location report reply replaces it.
     */
    public String mPublicAllocationRadius = "";

    //설정
    public int mRadius;
    public int mPublicSort;
    public int mPublicView;
    public float mFontSize;

    //서버 주소
    public String mLoadBalancingServerAddress;
    public String mPopupNoticeDomain;
    public String mCouponDomain;
    public String mCarWashDomain;
    public String mQuestDomain;
    public String mVehicleInfoDomain;
    public String mPointHistoryDomain;
    public String mAppPromotionHistoryDomain;
    public String mCardBillingHistoryDomain;
    public String mAllocationPriorityCandyHistoryDomain;
    public String mAllocationPriorityCandyPlusHistoryDomain;
    public String mAllocationPriorityRainyHistoryDomain;
    public String mDriverEvaluateAgencyDomain;
    public String mRealAccountInfoDomain;
    public String mPromotionAreaSettingDomain;
    public String mInsideCallSettingDomain;
    public String mAutoDispatchRadiusSettingDomain;
    public String mLeaveAreaMapDomain;
    public String mDriverAreaSettingDomain;
    public String mDestinationOpenSettingDomain;
    public String mEndPoiSettingDomain;
    public String mCardRegisterDomain;
    public String mCustomerSatisfactionDomain;
    public String mEmploymentInsuranceDomain;
    public String mHistoryDetailDomain;

    //server_host 설정(호스트:포트). 비어있지 않으면 모든 서버 주소를 그 곳으로 돌린다
    public String mServerHost;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before any call to address(), which dereferences it; the empty default
        // leaves every address unchanged.
        mServerHost = pref.getString("server_host", "");

        mGson = new Gson();
        mTmobileSocket = new TmobileSocket(this);
        mLocationInfoManager = new LocationInfoManager(this);
        mDeviceInfoManager = new DeviceInfoManager(this);
        mTMobileNotification = new TMobileNotification(this);
        // The Retrofit base URLs also pass through address(), so they follow the server_host
        // override.
        mApiService = TRetrofit.createApiService(address(ApiService.BASE_URL));
        mApiServicePicture = TRetrofit.createApiServicePicture(address(ApiServicePicture.BASE_URL));

        // Settings are stored as strings; the defaults give radius 10000, sort 0, view 1 and font
        // size 22, and a non-numeric stored value throws NumberFormatException during startup.
        mRadius = Integer.parseInt(pref.getString("public_order_raidus", "10000"));
        mPublicSort = Integer.parseInt(pref.getString("public_order_sort", "0"));
        mPublicView = Integer.parseInt(pref.getString("public_order_view", "1"));
        mFontSize = Float.parseFloat(pref.getString("font_size", "22"));

        // Runs after mServerHost is set, because setServerAddress rewrites both bases through
        // address().
        setServerAddress("https://lb.tmobile.example/", "https://m.tmobile.example/");
    }

    public String address(String url) {
        return mServerHost.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", "http://" + mServerHost);
    }

    /**
     * Both bases must end with a slash since paths are appended directly. Most page addresses end
     * in DriverCode= for the caller to append the code; those with %s and %d are String.format
     * templates, and the load balancer and LeaveAreaMap ones end in ? for a caller-built query.
     */
    private void setServerAddress(String loadBalancer, String web) {
        loadBalancer = address(loadBalancer);
        web = address(web);
        mLoadBalancingServerAddress = loadBalancer + "WorkingServerAssign?";
        mPopupNoticeDomain = web + "PopupNotice?DriverCode=";
        mCouponDomain = web + "Coupon?DriverCode=";
        mCarWashDomain = web + "CarWash?DriverCode=%s&Seq=%d";
        mQuestDomain = web + "Quest/";
        mVehicleInfoDomain = web + "VehicleInfo";
        mPointHistoryDomain = web + "PointHistory?DriverCode=";
        mAppPromotionHistoryDomain = web + "AppPromotionHistory?DriverCode=";
        mCardBillingHistoryDomain = web + "CardBillingHistory?DriverCode=";
        mAllocationPriorityCandyHistoryDomain = web + "CandyHistory?DriverCode=";
        mAllocationPriorityCandyPlusHistoryDomain = web + "CandyPlusHistory?DriverCode=";
        mAllocationPriorityRainyHistoryDomain = web + "RainyHistory?DriverCode=";
        mDriverEvaluateAgencyDomain = web + "EvaluateAgency?DriverCode=";
        mRealAccountInfoDomain = web + "RealAccountInfo?DriverCode=";
        mPromotionAreaSettingDomain = web + "PromotionAreaSetting?DriverCode=";
        mInsideCallSettingDomain = web + "InsideCallSetting?DriverCode=";
        mAutoDispatchRadiusSettingDomain = web + "AutoDispatchRadiusSetting?DriverCode=";
        mLeaveAreaMapDomain = web + "LeaveAreaMap?";
        mDriverAreaSettingDomain = web + "DriverAreaSetting?DriverCode=";
        mDestinationOpenSettingDomain = web + "DestinationOpenSetting?DriverCode=";
        mEndPoiSettingDomain = web + "EndPoiSetting?WorkDate=%s&Seq=%d&DriverCode=%s";
        mCardRegisterDomain = web + "CardRegister?DriverCode=";
        mCustomerSatisfactionDomain = web + "CustomerSatisfaction?DriverCode=";
        mEmploymentInsuranceDomain = web + "EmploymentInsurance?DriverCode=";
        mHistoryDetailDomain = web + "HistoryDetail?DriverCode=";
    }

    public Gson getGson() {
        return mGson;
    }

    public TmobileSocket getTmobileSocket() {
        return mTmobileSocket;
    }

    public LocationInfoManager getLocationInfoManager() {
        return mLocationInfoManager;
    }

    public DeviceInfoManager getDeviceInfoManager() {
        return mDeviceInfoManager;
    }

    public TMobileNotification getTMobileNotification() {
        return mTMobileNotification;
    }

    /**
     * 출근 전(로그인 상태)이면 0: 탭 4개, 출근 후에는 1: 탭 6개
     */
    public int getWorkType() {
        // A null condition also yields 1, since equals on the constant returns false for null.
        return CommonMessageField.DriverCondition.LOGIN.equals(mDriverCondition) ? 0 : 1;
    }

    /**
     * 앱 로그인 번호와 기사코드를 서버와 같은 키로 암호화한다.
     */
    public String encryption(String plain) {
        // Any cipher failure is printed and turned into an empty string, so callers get an empty
        // result rather than an exception.
        try {
            return AES256Cipher.AES_Encode(plain, AES_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
