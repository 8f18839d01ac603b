package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 스탠드인 서버의 상태 (data.json을 Gson으로 읽은 것). 서버는 이 객체로 잠그고 바꾼다:
 * 테스트에서 바꿀 때도 synchronized (server.state()) 안에서 바꾼다.
 */
public class State {

    public int version;                             //서버가 아는 최신 앱 versionCode
    public String publicAllocationRadius = "";      //5092 공용콜 배차 반경 텍스트
    public int nextTurnWaitMilliseconds = -1;       //5172 대기 시간 (음수: 대기 없음)
    public int offerWaitMilliseconds = 15000;       //7011 응답 대기 시간
    public int offerCountDown = 0;                  //7011 자동 수락 카운트다운 (0: 없음)
    public int messageCloseTime = 0;                //5211 확인 버튼이 켜지기까지 초
    public String messageStaffName = "";            //5211 작성자
    public int autoDialMilliseconds;                //5102 자동 전화 시간
    public int completeFeePercent;                  //5141 완료 시 잔액에서 빼는 수수료 (요금의 %)
    public List<Item> cardPeriodList = new ArrayList<>();           //5062 카드 할부 기간
    public List<Item> pictureDriverTypeList = new ArrayList<>();    //5062 복장 사진을 찍는 배차형태
    public String driverChangeAgencyTitle = "";                     //5062 배차이의 신청 제목
    public List<Item> driverChangeAgencyList = new ArrayList<>();   //5062 배차이의 소속 목록
    public String voteTitle = "";                                   //5252
    public List<Item> voteItems = new ArrayList<>();
    public String cancelDialogTitle = "";                           //5152
    public String cancelRequestTel = "";
    public List<Item> cancelCodeList = new ArrayList<>();           //"D"로 시작하면 페널티
    public List<Item> customerRatingList = new ArrayList<>();       //5112 불량고객 신고 유형
    //고객에게 보내는 문자: {driverName} {lineNumber} {startPOIName} {charge}를 채운다
    public List<String> allocationSMS = new ArrayList<>();          //5102, 5222
    public List<String> cancelSMS = new ArrayList<>();              //5162
    public List<String> appPromotionSMS = new ArrayList<>();        //5482
    public List<Driver> drivers = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Map<String, String>> crashReports = new ArrayList<>();  //ReportUncaughtException 쿼리
    public List<Map<String, String>> appLogs = new ArrayList<>();       //DriverAppLog 쿼리
    public List<Upload> uploads = new ArrayList<>();                    //upload/driverdress

    public static class Driver {
        public String lineNumber;
        public String driverCode;
        public String driverName;
        public String driverAgency;
        public String driverType = "1";
        public String pin = "";                 //앱 로그인 비밀번호 (평문, "" = 아직 없음)
        public boolean appLoginYN;
        public String shortcut = "";            //기사 번호(아이디)
        public String driverCondition = "ZZZZ";
        public int balance;
        public int agreeShareSMS;
        public int shareSMS;
        public int destViewAgree;
        public int topDriver;
        public int costWork;
        public String workTime = "";
        public int requestVehicle;
        public String requestVehicleText = "";
        public boolean localPopupYN;
        public String tMapAppKey = "";
        //5091로 갱신
        public double latitude;
        public double longitude;
        public String address = "";
        //출근 (5061-5082): 0 = 약관 미동의, 옵션 창, 카드 빌링키("" = 카드 없음), 투표, 팝업
        public int policySignYN = 1;
        public boolean driverChangeAgencyYN;    //배차이의 신청 중
        public int workMethodDialogYN;
        public List<WorkMethod> workMethodDialogMessages = new ArrayList<>();
        public String billingKey = "";
        public boolean pictureYN;
        public int voteYN;
        public String voteItemCode = "";        //5261로 고른 항목
        public String popupDate = "";
        public String popupText = "";
        public int paymentOption;               //5071: 0 가상계좌 (잔액에서 뺀다), 1 카드
    }

    //출근 옵션 한 줄 (WorkMethodDialogMessage)
    public static class WorkMethod {
        public int seq;
        public String message = "";
        public int registerFeeCustomDailyPayList;
        public int costWork;
        public String workTime = "";
        public String seqDTCode = "";
        public int registerCustomDailyPayListYN;
        public boolean cardPayYN;
    }

    //코드와 글 (DialogData, VoteItemData, CancelCodeData, CustomerRatingData)
    public static class Item {
        public String code;
        public String text;
    }

    public static class Via {
        public String viaPOIName;
        public double viaLatitude;
        public double viaLongitude;
    }

    public static class GroupCall {
        public String driverCode;
        public String driverID;
        public String shortCut;
        public int groupcallSeq;
        public String phoneNumber;
    }

    public static class Upload {
        public String driverCode;
        public String fileName;
        public int size;
    }

    /**
     * 공유 오더: PublicOrderSheetData의 필드(distance는 요청마다 계산)에 배차(7011)용 필드와
     * 배정 기사를 더했다.
     */
    public static class Order {
        public String orderSheetWorkDate;
        public int orderSheetSEQ;
        public int allocationMethod = 1;
        public String startPOIName;
        public double startLongitude;
        public double startLatitude;
        public String endPOIName;
        public double endLongitude;
        public double endLatitude;
        public int charge;
        public boolean isNewOrder;
        public String startInfo = "";
        public String endInfo = "";
        public String callHeaderinfo = "";
        public String callPropertyInfo = "";
        public String penaltyInfo = "";
        public String chargeText = "0";
        public String callType = "";
        public int companyType;
        public String companyTypeTextColor = "";
        //7011
        public String memberName = "";
        public String orderSheetProperty = "";
        public String viaYNMessage = "경유없음";
        public String note = "";
        public int property;                    //7011, 5112 타이틀: 1 귀가콜, 2 복귀콜, 3 퇴근 복귀콜
        public String assignedDriverCode = "";  //"" = 공유 중인 오더
        public boolean done;                    //5141로 완료
        //5112 (AllocationDetailResponse의 같은 이름 필드; 메모는 note, 고객부담은 charge - companyCharge)
        public String startPOICode = "";
        public String endPOICode = "";          //"" = 도착지 미정 (RunFragment의 도착지 설정 버튼)
        public List<Via> viaList = new ArrayList<>();
        public int groupcallSeq;                //이 기사의 단체콜 순번
        public List<GroupCall> groupcallList = new ArrayList<>();
        public int companyCharge;
        public String chargeDetail = "";
        public int chargeBalance;
        public String customerContract = "";    //고객 번호 (문자를 받는 번호)
        public String customerShortcut = "";
        public String customerType = "";
        public String customerGrade = "";
        public boolean centerContractYN;
        public String centerContract = "";
        public String routeContact = "";
        public String systemMessage = "";
        public String stateFlag = "";           //"90" 취소요청 중, "92" 취소불가
        public String receiptDateTime = "";
        public String allocationDateTime = "";  //배정 시각 HH:mm
        public int customerInfoCollect;         //1 = 완료 때 성별/나이
        public int timeChargeType;              //2 = 완료 전에 5521로 영수증
        public boolean cardPaymentYN;
        public boolean appPromotionYN;
        public String appPromotionText = "";
        //기록: 운행 시작 (ms), 취소, 완료
        public long drivingStartTime;
        public String cancelCode = "";
        public String customerRatingCode = "";
        public String customerRatingComment = "";
        public int genderInfo;
        public int ageInfo;
    }

    public Driver driverByLine(String lineNumber) {
        for (Driver driver : drivers)
            if (driver.lineNumber.equals(lineNumber))
                return driver;
        return null;
    }

    public Driver driverByCode(String driverCode) {
        for (Driver driver : drivers)
            if (driver.driverCode.equals(driverCode))
                return driver;
        return null;
    }

    //기사에게 배정되어 아직 끝나지 않은 오더 (없으면 null)
    public Order currentOrder(String driverCode) {
        for (Order order : orders)
            if (!order.done && order.assignedDriverCode.equals(driverCode))
                return order;
        return null;
    }

    public Order order(int orderSheetSEQ) {
        for (Order order : orders)
            if (order.orderSheetSEQ == orderSheetSEQ)
                return order;
        return null;
    }
}
