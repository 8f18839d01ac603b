/*
 * Constants used by the message classes in this package: Who gives the sender of a message, Type
 * gives the numeric code of each message kind, and DriverCondition and DriverState give the string
 * codes for a driver's status. Each request class copies a Type and a Who into its own fields
 * through initializers, and most response classes start with the matching response code. Most
 * codes come in pairs in which the response is the request plus one, for example 5151 and 5152 for
 * the cancel code list.
 */
package com.miroro.tmobile.Messages;

public class CommonMessageField {
    /**
     * Who, Type and the other nested classes are inner (non-static) classes, but their members are
     * compile-time constants, so code reads them as CommonMessageField.Who.WORKER without any
     * instance; before Java 16, a non-constant static member added here would not compile.
     */
    public class Who {
        /**
         * 1001 is the sender id that every request class in this package sets.
         */
        public static final int WORKER = 1001;
        public static final int LOAD_BALANCING_SERVER = 2001;
        /**
         * Most response classes here start with this sender id; none of them uses
         * LOAD_BALANCING_SERVER.
         */
        public static final int WORKING_SERVER = 2002;
    }

    /**
     * Codes below 100 stand alone and have no paired reply code, while the 1xxx and 5xxx codes
     * come as a request ending in 1 and a response one higher.
     */
    public class Type {
        /**
         * 11 to 13 are not assigned, so the single codes run 10 and then 14 to 29.
         */
        public static final int CONVERT_ADDRESS = 10;
        public static final int AUTO_REJECT = 14;   // 오더 자동 거부
        public static final int AUTO_REFRESH = 15;  // 자동 갱신
        public static final int CLOSE_APP = 16;     // 앱 종료
        public static final int AUTO_CALL = 17;     // 자동 통화
        public static final int CHECK_LESQUBE = 18; // 듀얼 앱 체크
        public static final int IMPOSSIBLE_LOCATION_DETECTION = 19;     // 위치정보 감지 수신 이상
        public static final int LOGIN_SUCCESS = 20;
        public static final int UPDATE_APP = 21;
        public static final int RETRY_CONNECT_TWS = 22;
        public static final int CHECK_SETTING_MOCK_LOCATION = 23;
        public static final int DISABLED_GPS = 24;
        public static final int CHECK_RUNNING_RIVAL_APP = 25;
        public static final int RECONNECTED_COMPLETE = 26;
        public static final int MOCK_LOCATION_CLOSE_APP = 27;
        public static final int DEVELOPER_OPTION_ENABLE = 28;
        public static final int ROOTING_CHECK = 29;

        /**
         * The only request/response pair in the 1xxx range, separate from the 5xxx worker
         * messages.
         */
        public static final int ASSIGNMENT_WORKING_SERVER_REQUEST = 1021;   //로그인 서버 > 워크 서버 할당
        public static final int ASSIGNMENT_WORKING_SERVER_RESPONSE = 1022;

        public static final int AUTHENTICATION_REQUEST = 5001;  //기사인증번호 요청, 출근
        public static final int AUTHENTICATION_RESPONSE = 5002;

        public static final int LOGIN_REQUEST = 5011;   //로그인 요청
        public static final int LOGIN_RESPONSE = 5012;

        /**
         * Declared before NOTICE_REQUEST although its value is higher, so the listing is not in
         * numeric order; search the whole class for the value before adding a new code.
         */
        public static final int DETAILS_NOTICE_REQUEST = 5031;
        public static final int DETAILS_NOTICE_RESPONSE = 5032;

        public static final int NOTICE_REQUEST = 5021;  //공지 팝업 요청
        public static final int NOTICE_RESPONSE = 5022;

        public static final int DRIVER_CARD_REQUEST = 5041;  //기사 카드 요청
        public static final int DRIVER_CARD_RESPONSE = 5042;

        public static final int WORKING_START_METHOD_REQUEST = 5061;   //운행 시작 가능 여부 요청
        public static final int WORKING_START_METHOD_RESPONSE = 5062;

        public static final int WORKING_START_REQUEST = 5071;   //운행 시작 처리 요청
        public static final int WORKING_START_RESPONSE = 5072;

        public static final int WORKING_START_CONFIRM_REQUEST = 5081;   //운행 시작 처리 결과 확인
        public static final int WORKING_START_CONFIRM_RESPONSE = 5082;

        public static final int LOCATION_REPORT_REQUEST = 5091; //수신 경보용
        public static final int LOCATION_REPORT_RESPONSE = 5092;

        /**
         * 7011 and 7021 are single codes with no plus-one response, unlike the pairs around them.
         */
        public static final int IS_ALLOCATION_CONFIRM_YN = 7011;
        public static final int IS_ALLOCATION_CONFIRM = 7021;
        public static final int ALLOCATION_CONFIRM_REQUEST = 5101;  //오더 수신 확인 여부 업데이트
        public static final int ALLOCATION_CONFIRM_RESPONSE = 5102;
        // 오더 수신
        public static final int ALLOCATION_DETAIL_REQUEST = 5111;
        public static final int ALLOCATION_DETAIL_RESPONSE = 5112;

        public static final int CURRENT_ORDER_INFO_REQUEST = 5121;  //현재 오더 정보 요청
        public static final int CURRENT_ORDER_INFO_RESPONSE = 5122;

        public static final int ORDER_DRIVING_REQUEST = 5131;   //목적지 이동하기, 콜이동.무진동 탑승, 유진동, 무진동
        public static final int ORDER_DRIVING_RESPONSE = 5132;

        public static final int ORDER_COMPLETE_REQUEST = 5141;  //도착, 부분완료
        public static final int ORDER_COMPLETE_RESPONSE = 5142;

        public static final int CANCEL_CODE_LIST_REQUEST = 5151;    //콜취소
        /**
         * CancelCodeListResponse refers to this constant by this exact name, so a rename has to be
         * made in that class too.
         */
        public static final int CANCEL_CODE_LIST_RERSPONSE = 5152;

        public static final int ORDER_CANCEL_REQUEST = 5161;
        public static final int ORDER_CANCEL_RESPONSE = 5162;

        public static final int PUBLIC_ORDER_SHEET_LIST_REQUEST = 5171; //공개 오더시트 리스트 요청. 정보공개 콜 수신
        public static final int PUBLIC_ORDER_SHEET_LIST_RESPONSE = 5172;

        public static final int I_WANT_GO_HOME_REQUEST = 5181;  //퇴근
        public static final int I_WANT_GO_HOME_RESPONSE = 5182;

        public static final int END_WORK_REQUEST = 5191;
        public static final int END_WORK_RESPONSE = 5192;

        public static final int UNREAD_MESSAGE_REQUEST = 5201;  //안읽은 쪽지 수
        public static final int UNREAD_MESSAGE_RESPONSE = 5202;

        public static final int NOTIFY_MESSAGE_REQUEST = 5211;  //공지 팝업 처리
        public static final int NOTIFY_MESSAGE_RESPONSE = 5212;

        public static final int FIELD_ORDER_REQUEST = 5221; //현장 오더 수신
        public static final int FIELD_ORDER_RESPONSE = 5222;

        public static final int DRIVER_WORK_RESULT_REQUEST = 5241;  //운행 기록
        public static final int DRIVER_WORK_RESULT_RESPONSE = 5242;

        public static final int VOTE_ITEMS_REQUEST = 5251;  //열린 투표 리스트 요청
        public static final int VOTE_ITEMS_RESPONSE = 5252;

        /**
         * Listed among the vote codes, but its value 5491 belongs after APP_PROMOTION (5481) and
         * before DRIVER_WORK_TIME_ADD_LIST (5501) in numeric order.
         */
        public static final int DRIVER_CHANGE_AGENCY_REQUEST = 5491;
        public static final int DRIVER_CHANGE_AGENCY_RESPONSE = 5492;

        public static final int VOTE_CONFIRM_REQUEST = 5261;    //투표완료
        public static final int VOTE_CONFIRM_RESPONSE = 5262;

        public static final int RIVAL_APP_REPORT_REQUEST = 5271;    //콜매니저 판별용 리스트 셋팅
        public static final int RIVAL_APP_REPORT_RESPONSE = 5272;

        public static final int SUBSCRIPTION_REQUEST = 5291;
        public static final int SUBSCRIPTION_RESPONSE = 5292;

        public static final int SHARE_SMS_RESULT_REQUEST = 5311;
        public static final int SHARE_SMS_RESULT_RESPONSE = 5312;

        public static final int AGREE_SHARE_SMS_REQUEST = 5301;
        public static final int AGREE_SHARE_SMS_RESPONSE = 5302;

        public static final int HOME_LOCATION_INFO_REQUEST = 5331;
        public static final int HOME_LOCATION_INFO_RESPONSE = 5332;

        public static final int HOME_LOCATION_SETTING_REQUEST = 5341;
        public static final int HOME_LOCATION_SETTING_RESPONSE = 5342;

        public static final int DRIVER_DISTRIBUTION_REQUEST = 5351;
        public static final int DRIVER_DISTRIBUTION_RESPONSE = 5352;

        public static final int CHECK_DAILY_PAY_REQUEST = 5371;
        public static final int CHECK_DAILY_PAY_RESPONSE = 5372;

        public static final int VIRTUAL_ACCOUNT_HISTORY_REQUEST = 5381;
        public static final int VIRTUAL_ACCOUNT_HISTORY_RESPONSE = 5382;

        public static final int MARKETING_WORK_REQUEST = 5391;
        public static final int MARKETING_WORK_RESPONSE = 5392;

        /**
         * 5471 and 5481 are declared here, before the 5401 to 5461 block that comes at the end of
         * the class.
         */
        public static final int REQUEST_VEHICLE_REQUEST = 5471;
        public static final int REQUEST_VEHICLE_RESPONSE = 5472;

        public static final int APP_PROMOTION_REQUEST = 5481;
        public static final int APP_PROMOTION_RESPONSE = 5482;

        public static final int DRIVER_WORK_TIME_ADD_LIST_REQUEST = 5501;
        public static final int DRIVER_WORK_TIME_ADD_LIST_RESPONSE = 5502;

        public static final int DRIVER_WORK_TIME_ADD_REQUEST = 5511;
        public static final int DRIVER_WORK_TIME_ADD_RESPONSE = 5512;

        public static final int TIME_CHARGE_REQUEST = 5521;                             // 할증요금 변경가능 요청
        public static final int TIME_CHARGE_RESPONSE = 5522;                            // 할증요금 변경가능 응답

        public static final int CHARGE_RATE_REQUEST = 5531;                             // 할증요금 변경요청
        public static final int CHARGE_RATE_RESPONSE = 5532;                            // 할증요금 변경응답

        public static final int APP_LOGIN_REQUEST = 5541;                               // 기사 승인앱 로그인
        public static final int APP_LOGIN_RESPONSE = 5542;                              // 기사 승인앱 로그인 응답

        /**
         * 5401 to 5461 are listed after 5541; in numeric order they fill the gap between 5391 and
         * 5471.
         */
        public static final int REST_REQUEST = 5401;
        public static final int REST_RESPONSE = 5402;

        public static final int MILEAGE_REQUEST = 5411;
        public static final int MILEAGE_RESPONSE = 5412;

        public static final int NORMAL_DRIVER_REQUEST = 5431;
        public static final int NORMAL_DRIVER_RESPONSE = 5432;

        public static final int ITEM_PURCHASE_REQUEST = 5421;
        public static final int ITEM_PURCHASE_RESPONSE = 5422;

        public static final int ATTENDANCE_COST_WORK_REQUEST = 5441;
        public static final int ATTENDANCE_COST_WORK_RESPONSE = 5442;

        public static final int APP_CHECKING_REPORT_REQUEST = 5461;
        public static final int APP_CHECKING_REPORT_RESPONSE = 5462;

        public static final int DEST_VIEW_AGREE_REQUEST = 5451;
        public static final int DEST_VIEW_AGREE_RESPONSE = 5452;
    }

    /**
     * Condition codes are Strings, so they must be compared with equals rather than ==; each is
     * four digits except LOGIN.
     */
    public class DriverCondition {
        /**
         * ZZZZ is the only non-numeric condition code, so parsing these codes as integers fails on
         * this one.
         */
        public static final String LOGIN = "ZZZZ";          // 로그인
        public static final String LEAVE = "9003";          // 퇴근
        public static final String REQUEST_LEAVE = "9002";  // 퇴근 신청
        public static final String MARKETING = "0600";
        public static final String REST = "0500";           // 휴식
        /**
         * COMMUTE_WAIT and WAIT differ only in the last digit, 1000 against 1001.
         */
        public static final String COMMUTE_WAIT = "1000";
        public static final String WAIT = "1001";           // 무배파
        public static final String DISPATCH = "2000";       // 배차
        public static final String RUN = "3000";            // 운행
    }

    /**
     * NORMAL holds "1000", the same string as DriverCondition.COMMUTE_WAIT, so a raw "1000"
     * matches both constants; which meaning applies depends on which set the value is checked
     * against.
     */
    public class DriverState {
        public static final String NORMAL = "1000";     // 정상
        /**
         * 9000 matches no DriverCondition code, so unlike NORMAL it cannot be confused with a
         * condition value.
         */
        public static final String RETIREMENT = "9000";
    }
}
