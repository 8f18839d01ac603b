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
    public List<Driver> drivers = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Map<String, String>> crashReports = new ArrayList<>();  //ReportUncaughtException 쿼리
    public List<Map<String, String>> appLogs = new ArrayList<>();       //DriverAppLog 쿼리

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
        public String assignedDriverCode = "";  //"" = 공유 중인 오더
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

    public Order order(int orderSheetSEQ) {
        for (Order order : orders)
            if (order.orderSheetSEQ == orderSheetSEQ)
                return order;
        return null;
    }
}
