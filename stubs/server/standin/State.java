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
    public boolean splitFrames;                     //소켓 응답 프레임을 둘로 나눠 보낸다
    public String publicAllocationRadius = "";      //5092 공용콜 배차 반경 텍스트
    public List<String> appCheckingList = new ArrayList<>();    //5011 모니터링할 앱 패키지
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
    //5042 기사 카드, 5431, 5441, 5502
    public String commandCenterLineNumber = "";     //관제실 번호 ("" = 줄을 숨김)
    public String chatUrl = "";                     //채팅 주소 (뒤에 기사코드)
    public String chanceAlertTitle = "";            //일반기사 변경 확인 글
    public String normalDriverType = "";            //5431로 바뀌는 업무형태 코드
    public int iFreeCost;                           //5441 "2300000004" 관리비(출근)
    public int iAceCost;                            //5441 "2300000007" I-에이스 관리비(일주일)
    public List<Item> driverTypes = new ArrayList<>();              //업무형태 코드와 이름
    public String driverWorkTimeAddTitle = "";                      //5502
    public List<Item> driverWorkTimeAddList = new ArrayList<>();
    //5412 마일리지 내역 한 번에 보내는 줄 수, 5421로 사는 아이템
    public int mileagePageSize = 10;
    public int itemAccountCode;
    public int itemValue;
    public String itemName = "";
    public int cancelPenalty;                       //5242 기사 사정 취소("D") 한 번의 위반금
    public List<Cancel> cancels = new ArrayList<>();                //5161로 취소한 기록
    public List<Notice> notices = new ArrayList<>();                //5022, 5032
    public List<Area> distributionAreas = new ArrayList<>();        //5352
    public List<Item> conditionFlagColors = new ArrayList<>();      //5352 conditionFlag(1 정상, 2 적정, 3 미달)의 색 ("" = 기본색)
    public List<Vehicle> vehicles = new ArrayList<>();              //VehicleScan, CarRouteInfo, SetDriverGetOnOff
    public List<Receipt> receipts = new ArrayList<>();              //ReceiptScan
    public int receiptScanRadius = 3000;                            //ReceiptScan 반경(m)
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
        public List<String> reportedApps;       //5461로 보고한, 폰에 설치된 모니터링 앱 (null = 보고 없음)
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
        //5042 기사 카드 (DriverCardResponse의 같은 이름 필드; driverType 자리에는 workTypeCode)
        public String workTypeCode = "";        //업무형태 코드 (이름은 State.driverTypes)
        public String areaCode = "";            //"1000000058"에 "2300000004", costWork > 0이면 출근비/I-에이스 버튼
        public int chance;                      //1 = 일반기사 변경 버튼 (5431)
        public String allocationBenefit = "";   //"" = 혜택 줄을 숨김
        public String agencyLineNumber = "";    //"" = 대리점 번호 줄을 숨김
        public String enteringDate = "";        //yyyyMMdd
        public String licenseUpdateDate = "";   //yyyyMMdd
        public int sundayPayCheck;              //1 일당 정액, 2 콜당 정률, 그 밖: 줄을 숨김
        public List<Account> virtualAccountNumbers = new ArrayList<>();
        public String realAccountNumber = "";
        public int employmentInsurance;         //고용보험료 (원)
        public int safetyInsurance;             //산재보험료 (원)
        public String insuranceName = "";
        public int insurancePay = -1;           //-1 = 보증보험료를 채우지 않음
        public String insurancePolicyNumber = "";
        public String attendanceDong = "";
        public String customerSatisfaction = "";    //"" = 고객만족도 줄을 숨김
        public String cardNumber = "";
        public String workTimeAddCode = "";     //5511로 고른 근무시간 코드 ("" = 아직 안 고름)
        public List<AccountRow> accountLog = new ArrayList<>();    //5382 가상계좌 내역
        public int mileage;
        public List<MileageRow> mileageLog = new ArrayList<>();    //5412 마일리지 내역
        public HomeLocation homeLocation;       //5332 퇴근지역 (null = 조회 실패)
        public boolean shareSMSFailYN;          //설정 화면의 5301(agreeYN 0)이 실패한다
        public boolean homeLocationFailYN;      //5341이 실패한다
        public String workingAreaType = "0";    //DriverScan: 0 시내권, 1 읍내권
    }

    public static class Account {
        public String bankName;
        public String accountNumber;
    }

    //가상계좌 내역 한 줄 (VirtualAccountData, dateTime은 time으로)
    public static class AccountRow {
        public String type;                     //"입금", "출금"
        public long time;                       //ms. data.json에서는 hoursAgo (읽을 때 time으로 바꾼다)
        public double hoursAgo;
        public int amount;
        public int commission;
        public String state = "";
        public String remark = "";
        public int totalAmount;                 //이 줄 뒤의 잔액
    }

    //마일리지 내역 한 줄 (MileageData의 필드): idx는 기사마다 늘어난다
    public static class MileageRow {
        public int idx;
        public String dateTime;
        public int inout;                       //0 적립, 1 사용
        public String inoutText;
        public String account;
        public int mileage;
        public int totalMileage;
        public String memo = "";
    }

    public static class HomeLocation {
        public String endDong;
        public String endDongCode;
        public double latitude;
        public double longitude;
        public int radius;                      //m: 1000, 1500, 2000, 2500, 3000
    }

    //5161로 취소한 기록: "D"로 시작하는 코드는 기사 취소, 그 밖은 승객 취소
    public static class Cancel {
        public String driverCode;
        public int orderSheetSEQ;
        public String cancelCode;
    }

    //공지: category는 NoticeRequest의 분류, group은 109 합동차량 화면이 묶는 이름 (NoticeData.category)
    public static class Notice {
        public long noticeCode;
        public int category;
        public String type = "";                //머리글
        public String title;
        public String group = "";
        public String writer;
        public String writeDateTime;            //yyyyMMddHHmmss
        public String content;
        public int deleteYN;
    }

    //기사 분포 지역: 중심에서 radius(m) 안의 대기(1001) 기사와, 출발지가 그 안인 배차(2000) 기사를 센다
    public static class Area {
        public String dongCode;
        public String dongName;
        public double latitude;
        public double longitude;
        public int radius;
        public int driverAllocation;            //적정 대기 기사 수
        public int sortSeq;
        public boolean driverStateCountYN;      //기사 수 줄을 보인다
    }

    //합류차량: 탑승 기사가 capacity명이면 만차
    public static class Vehicle {
        public String vehicleCode;
        public String shortcut;
        public String vehicleContract = "";
        public String state;                    //1002 대기, 1003 운행, 1004 복귀
        public int capacity;
        public double latitude;
        public double longitude;
        public List<String> boardingDrivers = new ArrayList<>();   //탑승한 기사코드
        public String pathInfo = "";
        public Route route;                     //null = 경로 안내 없음 (PathInfo만)
    }

    //CarRouteInfo: 지금/다음/다다음 경유지와 목적지 칸 (3개까지)
    public static class Route {
        public String routePoiName = "";
        public String routeNextPoiName = "";
        public String routeAfterNextPoiName = "";
        public String note = "";
        public List<RouteSlot> slots = new ArrayList<>();
    }

    public static class RouteSlot {
        public boolean useYN;                   //RouteActivity가 보이는 칸
        public boolean timeYN;                  //HelperFragment가 보이는 칸
        public String cruiseName = "";
        public String backName = "";
        public List<Road> cruise = new ArrayList<>();
        public List<Road> back = new ArrayList<>();
    }

    public static class Road {
        public String name;
        public String distance;
    }

    //접수예측정보: 좌표는 지도에 찍는 점 (ReceiptScan의 거리와 반경도 이 점으로)
    public static class Receipt {
        public String startDong;
        public String endDong;
        public double latitude;
        public double longitude;
        public String wDateTime;                //yyyy-MM-dd HH:mm:ss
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

    public Vehicle vehicle(String vehicleCode) {
        for (Vehicle vehicle : vehicles)
            if (vehicle.vehicleCode.equals(vehicleCode))
                return vehicle;
        return null;
    }

    public Order order(int orderSheetSEQ) {
        for (Order order : orders)
            if (order.orderSheetSEQ == orderSheetSEQ)
                return order;
        return null;
    }
}
