/*
 * 스탠드인 서버: 회사의 로드밸런서, 배차(워킹) 서버와 HTTP 서비스를 대신한다.
 * Stand-in for the company's load balancer, dispatch (working) server and HTTP services,
 * written from the app's callers (IntroActivity, AbstractSocket, NetworkService, MainActivity,
 * AllocationDialogActivity, InstantMessageInfoActivity, SettingsActivity, ApiService, CommuteFragment,
 * OrderListFragment, DispatchFragment, RunFragment, ApiServicePicture, the WebView screens, AboutMeFragment,
 * VirtualAccountHistoryActivity, MileageActivity, HistoryFragment, LeaveAreaSettingActivity,
 * DestinationOpenAgreeActivity, the notice screens, DriverDistributionFragment and HelperFragment).
 * 한 포트에서 받는다: 첫 바이트가 0x01이면 소켓 프로토콜 세션, 아니면 HTTP/1.1 요청 하나.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroro.tmobile.AES256Cipher;
import com.miroro.tmobile.Messages.AgreeShareSMSResponse;
import com.miroro.tmobile.Messages.AllocationConfirmResponse;
import com.miroro.tmobile.Messages.AllocationDetailResponse;
import com.miroro.tmobile.Messages.AppCheckingListResponse;
import com.miroro.tmobile.Messages.AppLoginResponse;
import com.miroro.tmobile.Messages.AppPromotionResponse;
import com.miroro.tmobile.Messages.AttendanceCostWorkResponse;
import com.miroro.tmobile.Messages.AuthenticationResponse;
import com.miroro.tmobile.Messages.CancelCodeListResponse;
import com.miroro.tmobile.Messages.ChargeRateResponse;
import com.miroro.tmobile.Messages.CheckDailyPayResponse;
import com.miroro.tmobile.Messages.CurrentOrderInfoResponse;
import com.miroro.tmobile.Messages.DestViewAgreeResponse;
import com.miroro.tmobile.Messages.DetailsNoticeResponse;
import com.miroro.tmobile.Messages.DriverCardResponse;
import com.miroro.tmobile.Messages.DriverChangeAgencyResponse;
import com.miroro.tmobile.Messages.DriverDistributionResponse;
import com.miroro.tmobile.Messages.DriverGetOnOffResponse;
import com.miroro.tmobile.Messages.DriverScanResponse;
import com.miroro.tmobile.Messages.DriverWorkResultResponse;
import com.miroro.tmobile.Messages.DriverWorkTimeAddListResponse;
import com.miroro.tmobile.Messages.DriverWorkTimeAddResponse;
import com.miroro.tmobile.Messages.FieldOrderResponse;
import com.miroro.tmobile.Messages.HomeLocationInfoResponse;
import com.miroro.tmobile.Messages.HomeLocationSettingResponse;
import com.miroro.tmobile.Messages.IWantGoHomeResponse;
import com.miroro.tmobile.Messages.IsAllocationConfirmYN;
import com.miroro.tmobile.Messages.ItemPurchaseResponse;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.LoginResponse;
import com.miroro.tmobile.Messages.MarketingWorkResponse;
import com.miroro.tmobile.Messages.MileageHistoryResponse;
import com.miroro.tmobile.Messages.NormalDriverResponse;
import com.miroro.tmobile.Messages.NoticeReponse;
import com.miroro.tmobile.Messages.NotifyMessageRequest;
import com.miroro.tmobile.Messages.OrderCancelResponse;
import com.miroro.tmobile.Messages.OrderCompleteResponse;
import com.miroro.tmobile.Messages.OrderDrivingResponse;
import com.miroro.tmobile.Messages.PublicOrderSheetListResponse;
import com.miroro.tmobile.Messages.ReceiptScanResponse;
import com.miroro.tmobile.Messages.RequestVehicleResponse;
import com.miroro.tmobile.Messages.RestResponse;
import com.miroro.tmobile.Messages.RouteInfo;
import com.miroro.tmobile.Messages.TimeChargeResponse;
import com.miroro.tmobile.Messages.VehiclePathInfoResponse;
import com.miroro.tmobile.Messages.VehicleScanResponse;
import com.miroro.tmobile.Messages.VirtualAccountHistoryResponse;
import com.miroro.tmobile.Messages.VoteConfirmResponse;
import com.miroro.tmobile.Messages.VoteItemsResponse;
import com.miroro.tmobile.Messages.WorkingStartConfirmResponse;
import com.miroro.tmobile.Messages.WorkingStartMethodResponse;
import com.miroro.tmobile.Messages.WorkingStartPictureResponse;
import com.miroro.tmobile.Messages.WorkingStartResponse;
import com.miroro.tmobile.TMobile;
import com.miroro.tmobile.network.ProtocolMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    //IntroActivity.uploadDriverInfo()가 ActiveLogCheck에 쓰는 키
    private static final String LOG_CHECK_KEY = "YOUR_32_CHARACTER_AES_KEY_HERE__";

    private final Gson mGson = new Gson();
    private final State mState;
    private final List<JsonObject> mReceived = new ArrayList<>();
    private final List<String> mHttpRequests = new ArrayList<>();
    private final List<String> mHttpBodies = new ArrayList<>();
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final Set<Socket> mSockets = ConcurrentHashMap.newKeySet();
    private ServerSocket mServerSocket;
    private int mMessageIdx = 0;
    private boolean mVerbose = false;

    //소켓 프로토콜 연결 하나: 5001에서 알게 된 기사코드를 기억한다
    private class Session {
        final Socket socket;
        volatile String driverCode;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonObject message) throws IOException {
            OutputStream out = socket.getOutputStream();
            byte[] frame = new ProtocolMessage(message.toString()).toBytes();
            int first = mState.splitFrames ? frame.length / 2 : frame.length;
            out.write(frame, 0, first);
            out.flush();
            if (first < frame.length) {     //프레임이 TCP 조각 둘로 나뉘어 도착하는 것처럼
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                out.write(frame, first, frame.length - first);
                out.flush();
            }
        }
    }

    public StandInServer(File dataJson) {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataJson), StandardCharsets.UTF_8)) {
            mState = mGson.fromJson(reader, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        //가상계좌 내역의 시각은 지금부터 거꾸로 (하루/일주일/한 달 조회가 늘 같은 줄 수)
        long now = System.currentTimeMillis();
        for (State.Driver driver : mState.drivers)
            for (State.AccountRow row : driver.accountLog)
                if (row.time == 0)
                    row.time = now - Math.round(row.hoursAgo * 3600000);
    }

    public void start() {
        try {
            mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        daemon(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket socket = mServerSocket.accept();
                    mSockets.add(socket);
                    daemon(() -> serve(socket), "StandInConnection");
                } catch (IOException e) {
                    break;
                }
            }
        }, "StandInAccept");
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (mServerSocket != null)
                mServerSocket.close();
        } catch (IOException e) {
        }
        for (Socket socket : mSockets)
            closeQuietly(socket);
    }

    /**
     * 살아 있는 상태. 바꿀 때는 synchronized (state()) 안에서.
     */
    public State state() {
        return mState;
    }

    //받은 소켓 요청 전부, 받은 순서대로
    public List<JsonObject> received() {
        synchronized (mState) {
            return new ArrayList<>(mReceived);
        }
    }

    //받은 HTTP 요청 줄 (예: "GET /WorkingServerAssign?LineNumber=01012345678"), 받은 순서대로
    public List<String> httpRequests() {
        synchronized (mState) {
            return new ArrayList<>(mHttpRequests);
        }
    }

    //받은 POST 본문, 받은 순서대로
    public List<String> httpBodies() {
        synchronized (mState) {
            return new ArrayList<>(mHttpBodies);
        }
    }

    //배차 알림 7011을 그 기사의 연결로 보낸다
    public void pushOffer(String driverCode, int orderSeq) {
        JsonObject offer;
        synchronized (mState) {
            State.Driver driver = mState.driverByCode(driverCode);
            State.Order order = mState.order(orderSeq);
            if (driver == null || order == null)
                throw new IllegalArgumentException("no driver " + driverCode + " or order " + orderSeq);
            //주문의 같은 이름 필드(출발/도착, 요금, 고객명, 경유, 비고 ...)에 배차 필드를 더한다
            offer = mGson.toJsonTree(order).getAsJsonObject();
            offer.addProperty("successYN", 1);
            offer.addProperty("successYNMessage", "");
            offer.addProperty("driverCode", driver.driverCode);
            offer.addProperty("driverID", driver.shortcut);
            offer.addProperty("allocationMethod", 1);   //푸시
            offer.addProperty("allocationConfirmWaitMilliseconds", mState.offerWaitMilliseconds);
            //출발지에서 도착지까지
            double km = meters(order.startLatitude, order.startLongitude, order.endLatitude, order.endLongitude) / 1000;
            offer.addProperty("distance", String.format(Locale.KOREA, "%.1fkm", km));
            offer.addProperty("countDown", mState.offerCountDown);
            offer = as(IsAllocationConfirmYN.class, offer);
        }
        push(driverCode, offer);
    }

    //공지 메시지 5211을 그 기사의 연결로 보낸다
    public void pushMessage(String driverCode, String headText, String bodyText) {
        JsonObject notify;
        synchronized (mState) {
            notify = result(1, "");
            notify.addProperty("idx", ++mMessageIdx);
            notify.addProperty("messageType", "MessageBox");
            notify.addProperty("headText", headText);
            notify.addProperty("bodyText", bodyText);
            notify.addProperty("wStaffName", mState.messageStaffName);
            notify.addProperty("wDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()));
            notify.addProperty("closeTime", mState.messageCloseTime);
            notify.addProperty("sendType", 0);
            notify = as(NotifyMessageRequest.class, notify);
        }
        push(driverCode, notify);
    }

    //소켓 프로토콜 연결을 모두 끊는다 (앱은 로드밸런서 → 5001 → 5011로 다시 붙는다)
    //연결이 끊긴 것처럼 RST로 닫는다 (앱의 읽기가 IOException을 받는다)
    public void dropConnections() {
        for (Session session : mSessions) {
            try {
                session.socket.setSoLinger(true, 0);
            } catch (IOException e) {
            }
            closeQuietly(session.socket);
        }
    }

    //소켓 프로토콜 연결을 모두 정상 종료(FIN)로 닫는다 (앱의 읽기가 스트림 끝을 받는다)
    public void closeConnections() {
        for (Session session : mSessions) {
            try {
                session.socket.shutdownOutput();
            } catch (IOException e) {
            }
        }
    }

    private void push(String driverCode, JsonObject message) {
        for (Session session : mSessions) {
            if (driverCode.equals(session.driverCode)) {
                try {
                    session.send(message);
                } catch (IOException e) {
                    closeQuietly(session.socket);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 1);
            int first = in.read();
            if (first == -1)
                return;
            in.unread(first);
            if (first == 0x01)
                serveSession(socket, in);
            else
                serveHttp(socket, in);
        } catch (IOException e) {
        } finally {
            closeQuietly(socket);
            mSockets.remove(socket);
        }
    }

    // 소켓 프로토콜 /////////////////////////////////////////////////////////////////////////////

    //[SOH | packetSize(SOH와 자신 포함) | ticks | dataLength | base64(AES)] 프레임을 차례로 읽는다
    private void serveSession(Socket socket, InputStream in) throws IOException {
        Session session = new Session(socket);
        mSessions.add(session);
        try {
            DataInputStream din = new DataInputStream(in);
            int b;
            while ((b = din.read()) != -1) {
                if (b != 0x01)
                    continue;
                byte[] rest = new byte[din.readInt() - 5];
                din.readFully(rest);
                String json = new ProtocolMessage(rest).toString();
                JsonObject request;
                try {
                    request = JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    continue;
                }
                JsonObject reply;
                synchronized (mState) {
                    mReceived.add(request);
                    try {
                        reply = reply(session, request);
                    } catch (RuntimeException e) {  //필드가 빠진 요청: 답하지 않는다
                        reply = null;
                    }
                }
                if (mVerbose)
                    System.out.println("< " + request + (reply == null ? "" : "\n> " + reply));
                if (reply != null)
                    session.send(reply);
            }
        } finally {
            mSessions.remove(session);
        }
    }

    //요청에 대한 응답 (모르는 type은 null: 무시)
    private JsonObject reply(Session session, JsonObject request) {
        int type = request.has("type") ? request.get("type").getAsInt() : -1;
        State.Driver driver = mState.driverByCode(text(request, "driverCode"));
        String noDriver = "기사 정보를 찾을 수 없습니다.";
        String noOrder = "배차 정보를 찾을 수 없습니다.";
        switch (type) {
            case 5001: {    //인증: 전화번호 → 기사코드
                driver = mState.driverByLine(text(request, "lineNumber"));
                if (driver == null)
                    return as(AuthenticationResponse.class, result(0, "등록되지 않은 전화번호입니다."));
                session.driverCode = driver.driverCode;
                JsonObject reply = result(1, "");
                reply.addProperty("driverCode", driver.driverCode);
                return as(AuthenticationResponse.class, reply);
            }
            case 5011: {    //로그인: 기사의 같은 이름 필드에 나머지를 더한다
                if (driver == null)
                    return as(LoginResponse.class, result(0, noDriver));
                session.driverCode = driver.driverCode;
                JsonObject reply = mGson.toJsonTree(driver).getAsJsonObject();
                reply.add("appCheckingList", mGson.toJsonTree(mState.appCheckingList));
                reply.addProperty("successYN", 1);
                reply.addProperty("successYNMessage", "");
                reply.addProperty("amount", driver.balance);
                reply.addProperty("version", mState.version);
                reply.addProperty("downloadPath", "http://127.0.0.1:" + getPort() + "/download/TMobile.apk");
                //앱과 같은 방식: TMobile.encryption(pin)에서 "\n"을 뺀 것
                reply.addProperty("appLogin", driver.pin.isEmpty() ? "" : encode(driver.pin, TMobile.AES_KEY).replace("\n", ""));
                return as(LoginResponse.class, reply);
            }
            case 5301: {    //문자 공유: agreeYN 1 = 로그인 때의 동의, 0 = 설정 화면에서 공유만 바꾼 것
                if (driver == null)
                    return as(AgreeShareSMSResponse.class, result(0, noDriver));
                int agreeYN = request.get("agreeYN").getAsInt();
                if (agreeYN == 0 && driver.shareSMSFailYN)
                    return as(AgreeShareSMSResponse.class, result(0, "설정을 저장하지 못했습니다."));
                if (agreeYN == 1)
                    driver.agreeShareSMS = 1;
                driver.shareSMS = request.get("shareYN").getAsInt();
                return as(AgreeShareSMSResponse.class, result(1, ""));
            }
            case 5541: {    //앱 로그인 비밀번호 설정: 평문으로 풀어 둔다
                if (driver == null)
                    return as(AppLoginResponse.class, result(0, noDriver));
                String pin = decode(text(request, "appLogin"), TMobile.AES_KEY);
                if (pin == null)
                    return as(AppLoginResponse.class, result(0, "비밀번호를 확인할 수 없습니다."));
                driver.pin = pin;
                return as(AppLoginResponse.class, result(1, ""));
            }
            case 5461: {    //설치된 모니터링 앱 보고
                if (driver == null)
                    return as(AppCheckingListResponse.class, result(0, noDriver));
                driver.reportedApps = new ArrayList<>(Arrays.asList(mGson.fromJson(request.get("appList"), String[].class)));
                return as(AppCheckingListResponse.class, result(1, ""));
            }
            case 5091: {    //위치 보고
                if (driver == null)
                    return as(LocationReportResponse.class, result(0, noDriver));
                double latitude = request.get("latitude").getAsDouble();
                double longitude = request.get("longitude").getAsDouble();
                //AboutMeFragment는 0, 0을 보낸다: 위치는 그대로 둔다
                if (latitude != 0 || longitude != 0) {
                    driver.latitude = latitude;
                    driver.longitude = longitude;
                    driver.address = text(request, "currentLonLatText");
                }
                boolean assigned = mState.currentOrder(driver.driverCode) != null;
                JsonObject reply = mGson.toJsonTree(driver).getAsJsonObject();
                reply.addProperty("successYN", 1);
                reply.addProperty("successYNMessage", "");
                reply.addProperty("amount", driver.balance);
                reply.addProperty("unReadMessageCount", 0);
                reply.addProperty("subscriptionYN", 0);
                reply.addProperty("subscriptionCount", 0);
                reply.addProperty("allocationYN", assigned ? 1 : 0);
                reply.addProperty("allocationMessage", assigned ? "배정된 오더가 있어 공유콜을 받을 수 없습니다." : "");
                reply.addProperty("publicAllocationRadius", mState.publicAllocationRadius);
                return as(LocationReportResponse.class, reply);
            }
            case 5171:      //주변 콜 목록
                return publicOrders(request);
            case 5061: {    //출근 방식: 약관 동의, 배차이의, 출근 옵션, 복장 사진
                if (driver == null)
                    return as(WorkingStartMethodResponse.class, result(0, noDriver));
                if (request.get("policySignYN").getAsInt() == 1)    //약관 화면에서 동의하고 다시 보낸 것
                    driver.policySignYN = 1;
                JsonObject reply;
                if (driver.policySignYN == 0) {
                    reply = result(0, "약관 동의가 필요합니다.");
                } else if (driver.driverChangeAgencyYN) {
                    reply = result(0, "");
                    reply.addProperty("driverChangeAgencyYN", true);
                    reply.addProperty("driverChangeAgencyTitle", mState.driverChangeAgencyTitle);
                    reply.add("driverChangeAgencyList", items(mState.driverChangeAgencyList, "code", "text"));
                } else if (!driver.driverCondition.equals("ZZZZ")) {
                    reply = result(0, "이미 출근한 상태입니다.");
                } else {
                    reply = result(1, "");
                    reply.addProperty("pictureYN", driver.pictureYN);
                    reply.add("pictureDriverTypeList", items(mState.pictureDriverTypeList, "code", "text"));
                    reply.addProperty("workMethodDialogYN", driver.workMethodDialogYN);
                    reply.add("workMethodDialogMessages", mGson.toJsonTree(driver.workMethodDialogMessages));
                    reply.addProperty("billingKey", driver.billingKey);
                    reply.add("cardPeriodList", items(mState.cardPeriodList, "code", "text"));
                }
                reply.addProperty("policySignYN", driver.policySignYN);
                return as(WorkingStartMethodResponse.class, reply);
            }
            case 5071: {    //출근 시작: 가상계좌(0)는 정액을 잔액에서 뺀다, 카드(1)는 빌링키가 있어야 한다
                if (driver == null)
                    return as(WorkingStartResponse.class, result(0, noDriver));
                int paymentOption = request.get("paymentOption").getAsInt();
                int fee = request.get("registerFeeCustomDailyPayList").getAsInt();
                if (paymentOption == 1 && driver.billingKey.isEmpty())
                    return as(WorkingStartResponse.class, result(0, "등록된 카드가 없습니다."));
                if (paymentOption == 0 && driver.balance < fee)
                    return as(WorkingStartResponse.class, result(0, "잔액이 부족합니다."));
                if (paymentOption == 0)
                    driver.balance -= fee;
                driver.paymentOption = paymentOption;
                JsonObject reply = result(1, "");
                reply.addProperty("registerCustomDailyPayListYN", request.get("registerCustomDailyPayList").getAsInt());
                reply.addProperty("registerFeeCustomDailyPayList", fee);
                reply.addProperty("costWorkDialogYN", driver.costWork > 0 ? 1 : 0);
                reply.addProperty("costWork", driver.costWork);
                return as(WorkingStartResponse.class, reply);
            }
            case 5081: {    //출근 확정: 관리비(가상계좌), 팝업, 투표가 없으면 콜 대기
                if (driver == null)
                    return as(WorkingStartConfirmResponse.class, result(0, noDriver));
                int costWork = request.get("costWork").getAsInt();
                if (driver.paymentOption == 0 && driver.balance < costWork)
                    return as(WorkingStartConfirmResponse.class, result(0, "잔액이 부족합니다."));
                if (driver.paymentOption == 0)
                    driver.balance -= costWork;
                if (driver.voteYN == 0)
                    driver.driverCondition = "1001";
                JsonObject reply = result(1, "출근하였습니다.");
                reply.addProperty("amount", driver.balance);
                reply.addProperty("popupDate", driver.popupDate);
                reply.addProperty("popupText", driver.popupText);
                reply.addProperty("voteYN", driver.voteYN);
                reply.addProperty("driverCondition", driver.driverCondition);
                return as(WorkingStartConfirmResponse.class, reply);
            }
            case 5251: {    //투표 항목
                if (driver == null || mState.voteItems.isEmpty())
                    return as(VoteItemsResponse.class, result(0, driver == null ? noDriver : "투표 항목이 없습니다."));
                JsonObject reply = result(1, "");
                reply.addProperty("voteTitle", mState.voteTitle);
                reply.add("voteItems", items(mState.voteItems, "itemCode", "itemText"));
                return as(VoteItemsResponse.class, reply);
            }
            case 5261: {    //투표: 기록하고 콜 대기
                String itemCode = text(request, "voteItemCode");
                if (driver == null || find(mState.voteItems, itemCode) == null)
                    return as(VoteConfirmResponse.class, result(0, driver == null ? noDriver : "투표 항목을 찾을 수 없습니다."));
                driver.voteItemCode = itemCode;
                driver.voteYN = 0;
                JsonObject reply = changeCondition(driver, "1001", "출근하였습니다.");
                reply.addProperty("voteYN", 0);
                return as(VoteConfirmResponse.class, reply);
            }
            case 5491: {    //배차이의: 0 수락 (소속을 바꾼다), 1 거부. 어느 쪽이든 신청은 끝난다
                int requestType = request.get("requestType").getAsInt();
                State.Item agency = find(mState.driverChangeAgencyList, text(request, "destAgencyCode"));
                String error = driver == null ? noDriver
                        : requestType == 0 && agency == null ? "소속을 선택해 주세요."
                        : requestType != 0 && requestType != 1 ? "요청 유형을 확인해 주세요." : null;
                if (error == null) {
                    if (requestType == 0)
                        driver.driverAgency = agency.text;
                    driver.driverChangeAgencyYN = false;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("resultYN", error == null);
                reply.addProperty("message", error != null ? error
                        : requestType == 0 ? agency.text + "(으)로 소속이 변경되었습니다." : "배차이의 신청을 거부하였습니다.");
                return as(DriverChangeAgencyResponse.class, reply);
            }
            case 5101:      //배차 수락/거절
                return allocationConfirm(driver, request);
            case 7021:      //배차 알림 수신 기록 (IsAllocationConfirm): 답하지 않는다
            case 5212:      //공지 확인 (NotifyMessageResponse): 답하지 않는다
                return null;
            case 5181:      //퇴근 신청
                if (driver == null)
                    return as(IWantGoHomeResponse.class, failure(null, noDriver));
                return as(IWantGoHomeResponse.class, changeCondition(driver, "9002", "퇴근 신청되었습니다."));
            case 5221:      //현장 주문
                return fieldOrder(driver, request);
            case 5401: {    //휴식: 0 시작, 1 종료
                int workType = request.get("workType").getAsInt();
                if (driver == null || (workType != 0 && workType != 1))
                    return as(RestResponse.class, failure(driver, driver == null ? noDriver : "요청 유형을 확인해 주세요."));
                return as(RestResponse.class, workType == 0 ? changeCondition(driver, "0500", "휴식을 시작합니다.")
                        : changeCondition(driver, "1001", "휴식을 종료합니다."));
            }
            case 5391: {    //홍보 대기: 0 시작, 1 종료
                int workType = request.get("workType").getAsInt();
                if (driver == null || (workType != 0 && workType != 1))
                    return as(MarketingWorkResponse.class, failure(driver, driver == null ? noDriver : "요청 유형을 확인해 주세요."));
                return as(MarketingWorkResponse.class, workType == 0 ? changeCondition(driver, "0600", "홍보 대기를 시작합니다.")
                        : changeCondition(driver, "1001", "홍보 대기를 종료합니다."));
            }
            case 5121: {    //지금 배정된 오더
                State.Order order = driver == null ? null : mState.currentOrder(driver.driverCode);
                if (order == null)
                    return as(CurrentOrderInfoResponse.class, result(0, "배정된 오더가 없습니다."));
                JsonObject reply = result(1, "");
                reply.addProperty("orderSheetSEQ", order.orderSheetSEQ);
                reply.addProperty("orderSheetWorkDate", order.orderSheetWorkDate);
                return as(CurrentOrderInfoResponse.class, reply);
            }
            case 5111:      //배차 상세
                return allocationDetail(driver, request);
            case 5131: {    //운행 시작
                State.Order order = driverOrder(driver, text(request, "orderSheetWorkDate"), request.get("orderSheetSEQ").getAsInt());
                if (order == null)
                    return as(OrderDrivingResponse.class, failure(driver, noOrder));
                order.stateFlag = "";
                order.drivingStartTime = System.currentTimeMillis();
                return as(OrderDrivingResponse.class, changeCondition(driver, "3000", "운행을 시작합니다. 안전운행 하세요."));
            }
            case 5151: {    //취소 사유 목록
                State.Order order = driverOrder(driver, text(request, "orderSheetWorkDate"), request.get("orderSheetSEQ").getAsInt());
                JsonObject reply = order == null ? result(0, noOrder) : result(1, "");
                reply.addProperty("dialogTitle", mState.cancelDialogTitle);
                reply.addProperty("cancelRequestTel", mState.cancelRequestTel);
                reply.add("cancelCodeList", items(mState.cancelCodeList, "cancelCode", "cancelText"));
                return as(CancelCodeListResponse.class, reply);
            }
            case 5161: {    //배차 취소: 오더는 다시 공유, 기사는 콜 대기
                State.Order order = driverOrder(driver, text(request, "orderSheetWorkDate"), request.get("orderSheetSEQ").getAsInt());
                String cancelCode = text(request, "cancelCode");
                JsonObject reply;
                if (order == null) {
                    reply = failure(driver, noOrder);
                } else if (find(mState.cancelCodeList, cancelCode) == null) {
                    reply = failure(driver, "취소 사유를 선택해 주세요.");
                } else {
                    order.cancelCode = cancelCode;
                    State.Cancel cancel = new State.Cancel();
                    cancel.driverCode = driver.driverCode;
                    cancel.orderSheetSEQ = order.orderSheetSEQ;
                    cancel.cancelCode = cancelCode;
                    mState.cancels.add(cancel);
                    order.customerRatingCode = text(request, "customerRatingCode");
                    order.customerRatingComment = text(request, "customerRatingComment");
                    order.assignedDriverCode = "";
                    order.allocationDateTime = "";
                    order.stateFlag = "";
                    order.drivingStartTime = 0;
                    reply = changeCondition(driver, "1001", "배차가 취소되었습니다.");
                    sms(reply, "allocationSMSList", mState.cancelSMS, driver, order);
                }
                reply.addProperty("stateFlag", order == null ? "" : order.stateFlag);
                if (!reply.has("allocationSMSList"))
                    reply.add("allocationSMSList", new JsonArray());
                return as(OrderCancelResponse.class, reply);
            }
            case 5141: {    //운행 완료: 수수료를 잔액에서 빼고 콜 대기
                State.Order order = driverOrder(driver, text(request, "orderSheetWorkDate"), request.get("orderSheetSEQ").getAsInt());
                if (order == null)
                    return as(OrderCompleteResponse.class, failure(driver, noOrder));
                order.done = true;
                order.customerRatingCode = text(request, "customerRatingCode");
                order.customerRatingComment = text(request, "customerRatingComment");
                order.genderInfo = request.get("genderInfo").getAsInt();
                order.ageInfo = request.get("ageInfo").getAsInt();
                driver.balance -= order.charge * mState.completeFeePercent / 100;
                return as(OrderCompleteResponse.class, changeCondition(driver, "1001", "운행이 완료되었습니다."));
            }
            case 5521: {    //시간 요금: 2 = 완료 전 영수증, 1 = 완료를 그만둠
                State.Order order = driverOrder(driver, text(request, "appDate"), request.get("seq").getAsInt());
                if (order == null)
                    return as(TimeChargeResponse.class, result(0, noOrder));
                int flag = request.get("timeChargeType").getAsInt();
                JsonObject reply = result(1, "");
                reply.addProperty("timeChargeType", flag == 2 ? order.timeChargeType : flag);
                if (flag == 2) {
                    long minutes = order.drivingStartTime == 0 ? 0 : (System.currentTimeMillis() - order.drivingStartTime) / 60000;
                    reply.addProperty("receiptInfo", String.format(Locale.KOREA, "[시간요금 영수증]\n운행시간 %d분\n요금 %,d원", minutes, order.charge));
                }
                return as(TimeChargeResponse.class, reply);
            }
            case 5531: {    //요금 변경: 0 기사<->고객, 1 상황실<->고객
                State.Order order = driverOrder(driver, text(request, "appDate"), request.get("seq").getAsInt());
                int charge = request.get("charge").getAsInt();
                int changeOption = request.get("changeOption").getAsInt();
                String error = order == null ? noOrder
                        : charge <= 0 || (changeOption != 0 && changeOption != 1) ? "요금을 확인해 주세요." : null;
                if (error == null) {
                    order.charge = charge;
                    order.chargeText = String.format(Locale.KOREA, "%,d", charge);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("resultYN", error == null);
                reply.addProperty("resultMessage", error != null ? error : String.format(Locale.KOREA, "요금이 %,d원으로 변경되었습니다. (%s)",
                        charge, changeOption == 0 ? "기사<->고객" : "상황실<->고객"));
                return as(ChargeRateResponse.class, reply);
            }
            case 5471: {    //요구차량: 1 지원 요청, 2 요청 안 함, 3 상태 저장
                int requestType = request.get("requestType").getAsInt();
                if (driver == null || requestType < 1 || requestType > 3)
                    return as(RequestVehicleResponse.class, result(0, driver == null ? noDriver : "요청 유형을 확인해 주세요."));
                driver.requestVehicle = requestType;
                JsonObject reply = result(1, requestType == 1 ? "차량 지원을 요청하였습니다."
                        : requestType == 2 ? "차량 지원 요청을 해제하였습니다." : "저장되었습니다.");
                reply.addProperty("requestType", requestType);
                return as(RequestVehicleResponse.class, reply);
            }
            case 5481: {    //앱 홍보 문자: 지금 오더의 고객에게
                State.Order order = driver == null ? null : mState.currentOrder(driver.driverCode);
                JsonObject reply;
                if (order == null || !order.appPromotionYN) {
                    reply = result(0, "앱 홍보를 할 수 있는 오더가 없습니다.");
                    reply.add("appPromotionSMSList", new JsonArray());
                } else {
                    reply = result(1, "앱 홍보 문자를 보냈습니다.");
                    sms(reply, "appPromotionSMSList", mState.appPromotionSMS, driver, order);
                }
                return as(AppPromotionResponse.class, reply);
            }
            case 5041:      //기사 카드 (모르는 기사: 카드에는 실패 표시가 없어 답하지 않는다)
                return driver == null ? null : driverCard(driver);
            case 5431: {    //일반기사로 변경 (카드의 chance 1)
                if (driver == null || driver.chance != 1)
                    return as(NormalDriverResponse.class, result(0, driver == null ? noDriver : "일반기사로 변경할 수 없습니다."));
                driver.chance = 0;
                driver.workTypeCode = mState.normalDriverType;
                return as(NormalDriverResponse.class, result(1, "일반기사로 변경되었습니다."));
            }
            case 5441: {    //출근비("2300000004") 또는 I-에이스("2300000007"): 관리비를 잔액에서 빼고 그 업무형태로
                String costType = text(request, "driverType");
                int cost = costType.equals("2300000004") ? mState.iFreeCost : costType.equals("2300000007") ? mState.iAceCost : -1;
                String error = driver == null ? noDriver
                        : cost < 0 ? "업무형태를 확인해 주세요."
                        : !driver.areaCode.equals("1000000058") || !driver.workTypeCode.equals("2300000004") || driver.costWork <= 0
                        ? "출근비를 선택할 수 없습니다."
                        : driver.balance < cost ? "잔액이 부족합니다." : null;
                if (error != null)
                    return as(AttendanceCostWorkResponse.class, result(0, error));
                driver.balance -= cost;
                driver.workTypeCode = costType;
                driver.costWork = 0;    //관리비를 냈다: 버튼이 사라지고 출근(5081) 때 관리비가 없다
                addAccountRow(driver, "출금", cost, costType.equals("2300000004") ? "관리비(출근)" : "I-에이스 관리비(일주일)");
                return as(AttendanceCostWorkResponse.class, result(1, String.format(Locale.KOREA, "%,d원이 차감되었습니다.", cost)));
            }
            case 5501: {    //추가 근무시간 목록: 한 번 고르면 바꿀 수 없다
                JsonObject reply = driver == null ? result(0, noDriver)
                        : !driver.workTimeAddCode.isEmpty() ? result(0, "이미 근무시간을 선택하였습니다.") : result(1, "");
                reply.addProperty("driverWorkTimeAddTitle", mState.driverWorkTimeAddTitle);
                reply.add("driverWorkTimeAddList", items(mState.driverWorkTimeAddList, "code", "text"));
                return as(DriverWorkTimeAddListResponse.class, reply);
            }
            case 5511: {    //추가 근무시간 확정: 기사의 workTime이 된다
                State.Item item = find(mState.driverWorkTimeAddList, text(request, "driverWorkTimeAddCode"));
                String error = driver == null ? noDriver
                        : !driver.workTimeAddCode.isEmpty() ? "이미 근무시간을 선택하였습니다."
                        : item == null ? "근무시간을 선택해 주세요." : null;
                if (error != null)
                    return as(DriverWorkTimeAddResponse.class, result(0, error));
                driver.workTimeAddCode = item.code;
                driver.workTime = item.text;
                return as(DriverWorkTimeAddResponse.class, result(1, ""));
            }
            case 5381:      //가상계좌 내역
                return accountHistory(driver, request.get("searchType").getAsInt());
            case 5411:      //마일리지 내역
                return mileageHistory(driver, request.get("idx").getAsInt());
            case 5421: {    //마일리지로 아이템 구매: 마일리지를 빼고 내역에 한 줄
                String error = driver == null ? noDriver
                        : request.get("itemAccountCode").getAsInt() != mState.itemAccountCode ? "아이템 정보를 확인해 주세요."
                        : driver.mileage < mState.itemValue ? "마일리지가 부족합니다." : null;
                if (error == null) {
                    driver.mileage -= mState.itemValue;
                    State.MileageRow row = new State.MileageRow();
                    for (State.MileageRow other : driver.mileageLog)
                        row.idx = Math.max(row.idx, other.idx + 1);
                    row.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(new Date());
                    row.inout = 1;
                    row.inoutText = "사용";
                    row.account = mState.itemName;
                    row.mileage = mState.itemValue;
                    row.totalMileage = driver.mileage;
                    row.memo = "아이템 구매";
                    driver.mileageLog.add(row);
                }
                JsonObject reply = error == null ? result(1, mState.itemName + "을(를) 구매하였습니다.") : result(0, error);
                reply.addProperty("type", 5422);    //ItemPurchaseResponse의 기본 type은 5412: 앱은 5422로 받는다
                return as(ItemPurchaseResponse.class, reply);
            }
            case 5241:      //수행내역
                return driver == null ? null : workResult(driver);
            case 5371: {    //정산 방식 목록 (출근 옵션과 같은 목록)
                JsonObject reply = driver == null ? result(0, noDriver) : result(1, "");
                reply.addProperty("workMethodDialogYN", driver == null ? 0 : driver.workMethodDialogYN);
                reply.add("workMethodDialogMessages", driver == null ? new JsonArray() : mGson.toJsonTree(driver.workMethodDialogMessages));
                return as(CheckDailyPayResponse.class, reply);
            }
            case 5331: {    //퇴근지역
                if (driver == null || driver.homeLocation == null)
                    return as(HomeLocationInfoResponse.class, result(0, driver == null ? noDriver : "퇴근지역이 설정되어 있지 않습니다."));
                JsonObject reply = mGson.toJsonTree(driver.homeLocation).getAsJsonObject();
                reply.addProperty("successYN", 1);
                reply.addProperty("successYNMessage", "");
                return as(HomeLocationInfoResponse.class, reply);
            }
            case 5341: {    //퇴근지역 반경 (1km~3km, 500m 단위)
                int radius = request.get("radius").getAsInt();
                String error = driver == null ? noDriver
                        : driver.homeLocation == null ? "퇴근지역이 설정되어 있지 않습니다."
                        : radius < 1000 || radius > 3000 || radius % 500 != 0 ? "반경을 확인해 주세요."
                        : driver.homeLocationFailYN ? "반경을 저장하지 못했습니다." : null;
                if (error != null)
                    return as(HomeLocationSettingResponse.class, result(0, error));
                driver.homeLocation.radius = radius;
                return as(HomeLocationSettingResponse.class, result(1, ""));
            }
            case 5451:      //도착지 공개 동의
                if (driver == null)
                    return as(DestViewAgreeResponse.class, result(0, noDriver));
                driver.destViewAgree = 1;
                return as(DestViewAgreeResponse.class, result(1, ""));
            case 5021:      //공지 목록
                return notices(request.get("category").getAsInt(), request.get("page").getAsInt());
            case 5031: {    //공지 내용 (없는 공지: noticeCode -1, 앱은 내용 칸을 열지 않는다)
                long noticeCode = request.get("noticeCode").getAsLong();
                State.Notice notice = null;
                for (State.Notice n : mState.notices)
                    if (n.noticeCode == noticeCode)
                        notice = n;
                JsonObject reply = new JsonObject();
                reply.addProperty("type", 5032);    //DetailsNoticeResponse의 기본 type/who는 -1
                reply.addProperty("who", 2002);
                reply.addProperty("noticeCode", notice == null ? -1 : notice.noticeCode);
                reply.addProperty("writer", notice == null ? "" : notice.writer);
                reply.addProperty("writeDateTime", notice == null ? "" : notice.writeDateTime);
                reply.addProperty("content", notice == null || notice.deleteYN == 1 ? "" : notice.content);
                reply.addProperty("deleteYN", notice == null ? 1 : notice.deleteYN);
                return as(DetailsNoticeResponse.class, reply);
            }
            case 5351:      //기사 분포
                return distribution();
            default:
                return null;
        }
    }

    //기사의 같은 이름 필드(이름, 입사일, 계좌, 보험, 관리동 ...)에 나머지를 더한다
    private JsonObject driverCard(State.Driver driver) {
        State.Item type = find(mState.driverTypes, driver.workTypeCode);
        String typeName = type == null ? "" : type.text;
        if (!driver.workTime.isEmpty())
            typeName += (typeName.isEmpty() ? "" : " ") + "(" + driver.workTime + ")";
        JsonObject card = mGson.toJsonTree(driver).getAsJsonObject();
        card.addProperty("memberName", driver.driverAgency);
        card.addProperty("chatUrl", mState.chatUrl + driver.driverCode);
        card.addProperty("amount", driver.balance);
        card.addProperty("driverType", driver.workTypeCode);
        card.addProperty("driverTypeName", typeName);
        card.addProperty("driverShortCut", driver.shortcut);
        card.addProperty("driverId", driver.shortcut);
        card.addProperty("commandCenterLineNumber", mState.commandCenterLineNumber);
        card.addProperty("iFreeCost", mState.iFreeCost);
        card.addProperty("iAceCost", mState.iAceCost);
        card.addProperty("chanceAlertTitle", mState.chanceAlertTitle);
        card.addProperty("customerSatisfactionYN", !driver.customerSatisfaction.isEmpty());
        return as(DriverCardResponse.class, card);
    }

    //가상계좌 내역 한 줄을 더한다 (잔액은 이미 바뀐 것)
    private static void addAccountRow(State.Driver driver, String type, int amount, String remark) {
        State.AccountRow row = new State.AccountRow();
        row.type = type;
        row.time = System.currentTimeMillis();
        row.amount = amount;
        row.state = "완료";
        row.remark = remark;
        row.totalAmount = driver.balance;
        driver.accountLog.add(row);
    }

    //searchType 0: 지난 하루, 1: 일주일, 2: 한 달. 새것부터
    private JsonObject accountHistory(State.Driver driver, int searchType) {
        JsonArray list = new JsonArray();
        JsonObject reply;
        if (driver == null || searchType < 0 || searchType > 2) {
            reply = result(0, driver == null ? "기사 정보를 찾을 수 없습니다." : "조회 기간을 확인해 주세요.");
        } else {
            long from = System.currentTimeMillis() - (searchType == 0 ? 1 : searchType == 1 ? 7 : 30) * 86400000L;
            List<State.AccountRow> rows = new ArrayList<>(driver.accountLog);
            rows.sort(Comparator.comparingLong((State.AccountRow row) -> row.time).reversed());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            for (State.AccountRow row : rows) {
                if (row.time < from)
                    continue;
                JsonObject item = mGson.toJsonTree(row).getAsJsonObject();
                item.addProperty("dateTime", format.format(new Date(row.time)));
                list.add(item);
            }
            reply = result(1, "");
        }
        reply.add("driverVirtualAccountList", list);
        return as(VirtualAccountHistoryResponse.class, reply);
    }

    //idx -1: 첫 쪽, 그 밖: 그 idx보다 오래된 줄. 한 번에 mileagePageSize(listCount) 줄: 그보다 적으면 앱은 끝으로 본다
    private JsonObject mileageHistory(State.Driver driver, int idx) {
        JsonArray list = new JsonArray();
        JsonObject reply;
        if (driver == null) {
            reply = result(0, "기사 정보를 찾을 수 없습니다.");
        } else {
            List<State.MileageRow> rows = new ArrayList<>(driver.mileageLog);
            rows.sort(Comparator.comparingInt((State.MileageRow row) -> row.idx).reversed());
            for (State.MileageRow row : rows) {
                if (list.size() < mState.mileagePageSize && (idx < 0 || row.idx < idx))
                    list.add(mGson.toJsonTree(row));
            }
            reply = result(1, "");
            reply.addProperty("itemAccountCode", mState.itemAccountCode);
            reply.addProperty("itemValue", mState.itemValue);
            reply.addProperty("dialogMessage", String.format(Locale.KOREA, "마일리지 %,d점으로 %s을(를) 구매합니다.\n(보유 마일리지 %,d점)",
                    mState.itemValue, mState.itemName, driver.mileage));
        }
        reply.addProperty("listCount", mState.mileagePageSize);
        reply.add("driverMileageLogList", list);
        return as(MileageHistoryResponse.class, reply);
    }

    //기사의 완료한 오더, 취소 기록, 지금 오더에서 센다. 콜 요금은 완료 수수료(completeFeePercent)
    private JsonObject workResult(State.Driver driver) {
        int complete = 0, earning = 0, callCharge = 0, customerCancel = 0, driverCancel = 0;
        for (State.Order order : mState.orders) {
            if (order.done && order.assignedDriverCode.equals(driver.driverCode)) {
                complete++;
                earning += order.charge;
                callCharge += order.charge * mState.completeFeePercent / 100;
            }
        }
        for (State.Cancel cancel : mState.cancels) {
            if (cancel.driverCode.equals(driver.driverCode)) {
                if (cancel.cancelCode.startsWith("D"))
                    driverCancel++;
                else
                    customerCancel++;
            }
        }
        int allocation = complete + customerCancel + driverCancel + (mState.currentOrder(driver.driverCode) != null ? 1 : 0);
        int penalty = driverCancel * mState.cancelPenalty;
        JsonObject reply = new JsonObject();
        reply.addProperty("allocationCount", allocation);
        reply.addProperty("completeCount", complete);
        reply.addProperty("customerCancelCount", customerCancel);
        reply.addProperty("driverCancelCount", driverCancel);
        reply.addProperty("totalEarning", earning);
        reply.addProperty("allocationCountText", allocation + "건");
        reply.addProperty("completeCountText", complete + "건");
        reply.addProperty("customerCancelCountText", customerCancel + "건");
        reply.addProperty("driverCancelCountText", driverCancel + "건");
        reply.addProperty("totalEarningText", String.format(Locale.KOREA, "%,d원", earning));
        reply.addProperty("callChargeText", String.format(Locale.KOREA, "%,d원", callCharge));
        reply.addProperty("penaltyText", String.format(Locale.KOREA, "%,d원", penalty));
        reply.addProperty("totalInAmountText", String.format(Locale.KOREA, "%,d원", earning - callCharge - penalty));
        reply.addProperty("currentBalanceText", String.format(Locale.KOREA, "%,d원", driver.balance));
        return as(DriverWorkResultResponse.class, reply);
    }

    //그 분류의 공지만, 한 쪽 NOTICE_PAGE개 (page 1부터). category는 NoticeData에서 group 이름
    private static final int NOTICE_PAGE = 20;

    private JsonObject notices(int category, int page) {
        JsonArray list = new JsonArray();
        int skip = (Math.max(page, 1) - 1) * NOTICE_PAGE;
        for (State.Notice notice : mState.notices) {
            if (notice.category != category || skip-- > 0 || list.size() >= NOTICE_PAGE)
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("noticeCode", notice.noticeCode);
            item.addProperty("type", notice.type);
            item.addProperty("title", notice.title);
            item.addProperty("category", notice.group);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("category", category);
        reply.add("notices", list);
        return as(NoticeReponse.class, reply);
    }

    //지역마다 대기(1001) 기사와 그 지역에서 출발하는 오더로 가는 배차(2000) 기사를 센다. sortSeq 순
    private JsonObject distribution() {
        List<State.Area> areas = new ArrayList<>(mState.distributionAreas);
        areas.sort(Comparator.comparingInt(area -> area.sortSeq));
        JsonArray list = new JsonArray();
        for (State.Area area : areas) {
            int ready = 0, comming = 0;
            for (State.Driver driver : mState.drivers) {
                State.Order order = mState.currentOrder(driver.driverCode);
                if (driver.driverCondition.equals("1001")
                        && meters(area.latitude, area.longitude, driver.latitude, driver.longitude) <= area.radius)
                    ready++;
                else if (driver.driverCondition.equals("2000") && order != null
                        && meters(area.latitude, area.longitude, order.startLatitude, order.startLongitude) <= area.radius)
                    comming++;
            }
            int flag = ready >= area.driverAllocation ? 1 : ready * 2 >= area.driverAllocation ? 2 : 3;
            State.Item color = find(mState.conditionFlagColors, String.valueOf(flag));
            JsonObject item = new JsonObject();
            item.addProperty("dongCode", area.dongCode);
            item.addProperty("dongName", area.dongName);
            item.addProperty("driverReady", String.valueOf(ready));
            item.addProperty("driverAllocation", String.valueOf(area.driverAllocation));
            item.addProperty("driverComming", String.valueOf(comming));
            item.addProperty("sortSeq", area.sortSeq);
            item.addProperty("conditionFlag", flag);
            item.addProperty("conditionFlagColor", color == null ? "" : color.text);
            item.addProperty("driverStateCountYN", area.driverStateCountYN);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("driverDistributionList", list);
        return as(DriverDistributionResponse.class, reply);
    }

    //반경(m) 안의 공유 중인 오더, sort 1(0): 기사 위치에서 가까운 순, 2: 출발지(startInfo) 순, 3: SEQ 순
    private JsonObject publicOrders(JsonObject request) {
        int radius = request.get("radius").getAsInt();
        int sort = request.get("sort").getAsInt();
        final double latitude = request.get("latitude").getAsDouble();
        final double longitude = request.get("longitude").getAsDouble();

        List<State.Order> orders = new ArrayList<>();
        for (State.Order order : mState.orders) {
            if (order.assignedDriverCode.isEmpty()
                    && meters(latitude, longitude, order.startLatitude, order.startLongitude) <= radius)
                orders.add(order);
        }
        final Comparator<State.Order> byDistance = Comparator.comparingDouble(order ->
                meters(latitude, longitude, order.startLatitude, order.startLongitude));
        if (sort == 2)
            orders.sort(Comparator.comparing((State.Order order) -> order.startInfo).thenComparing(byDistance));
        else if (sort == 3)
            orders.sort(Comparator.comparingInt(order -> order.orderSheetSEQ));
        else
            orders.sort(byDistance);

        JsonArray list = new JsonArray();
        for (State.Order order : orders) {
            JsonObject item = mGson.toJsonTree(order).getAsJsonObject();
            item.addProperty("distance", String.valueOf(Math.round(meters(latitude, longitude, order.startLatitude, order.startLongitude))));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("nextTurnWaitMilliseconds", mState.nextTurnWaitMilliseconds);
        reply.add("publicOrderSheetList", list);
        return as(PublicOrderSheetListResponse.class, reply);
    }

    //3 = 오더목록에서 고른 공유 오더, 0/1 = 배차 알림(7011)에 답한 것 (YN 1 수락, 0 거절: 오더는 그대로 공유)
    //거절도 successYN 0으로 답한다: 앱은 성공이면 배차(2000) 화면으로 간다
    private JsonObject allocationConfirm(State.Driver driver, JsonObject request) {
        int method = request.get("allocationMethod").getAsInt();
        boolean accept = method == 3 || request.get("allocationConfirmYN").getAsInt() == 1;
        State.Order order = mState.order(request.get("orderSheetSEQ").getAsInt());
        JsonObject reply;
        if (driver == null)
            reply = result(0, "기사 정보를 찾을 수 없습니다.");
        else if (!accept)
            reply = result(0, request.get("allocationConfirmMethod").getAsInt() == 1 ? "응답이 없어 배차를 거절하였습니다." : "배차를 거절하였습니다.");
        else if (mState.currentOrder(driver.driverCode) != null)
            reply = result(0, "배정된 오더가 있어 배차를 받을 수 없습니다.");
        else if (order == null || !order.orderSheetWorkDate.equals(text(request, "orderSheetWorkDate")))
            reply = result(0, "오더 정보를 찾을 수 없습니다.");
        else if (!order.assignedDriverCode.isEmpty())
            reply = result(0, "이미 배차된 오더입니다.");
        else {
            assign(driver, order);
            reply = result(1, "배차되었습니다.");
            sms(reply, "allocationSMSList", mState.allocationSMS, driver, order);
        }
        if (!reply.has("allocationSMSList"))
            reply.add("allocationSMSList", new JsonArray());
        reply.addProperty("allocationMethod", method);
        reply.addProperty("autoDialMilliseconds", mState.autoDialMilliseconds);
        return as(AllocationConfirmResponse.class, reply);
    }

    //기사 위치에서 새 오더를 만들어 그 기사에게 배정한다. 고객 번호는 "" 또는 10자리 이상
    private JsonObject fieldOrder(State.Driver driver, JsonObject request) {
        String number = text(request, "customerContract").replaceAll("[^0-9]", "");
        String error = driver == null ? "기사 정보를 찾을 수 없습니다."
                : !number.isEmpty() && number.length() < 10 ? "전화번호를 확인해 주세요."
                : mState.currentOrder(driver.driverCode) != null ? "배정된 오더가 있어 현장주문을 할 수 없습니다." : null;
        if (error != null) {
            JsonObject reply = failure(driver, error);
            reply.add("allocationSMSList", new JsonArray());
            return as(FieldOrderResponse.class, reply);
        }
        State.Order order = new State.Order();
        order.orderSheetWorkDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        for (State.Order other : mState.orders)
            order.orderSheetSEQ = Math.max(order.orderSheetSEQ, other.orderSheetSEQ + 1);
        order.startPOIName = text(request, "currentLonLatText").isEmpty() ? "현장주문" : text(request, "currentLonLatText");
        order.startLatitude = request.get("latitude").getAsDouble();
        order.startLongitude = request.get("longitude").getAsDouble();
        order.endPOIName = "";
        order.callPropertyInfo = "현장주문";
        order.customerContract = number;
        mState.orders.add(order);
        assign(driver, order);
        JsonObject reply = changeCondition(driver, "2000", "현장주문이 등록되었습니다.");
        sms(reply, "allocationSMSList", mState.allocationSMS, driver, order);
        if (reply.get("shareSMS").getAsInt() == 0)
            reply.remove("allocationSMSList");    //문자 공유가 없으면 목록 없이 답한다
        return as(FieldOrderResponse.class, reply);
    }

    private JsonObject allocationDetail(State.Driver driver, JsonObject request) {
        State.Order order = driverOrder(driver, text(request, "orderSheetWorkDate"), request.get("orderSheetSEQ").getAsInt());
        if (order == null)
            return as(AllocationDetailResponse.class, result(0, "배차 정보를 찾을 수 없습니다."));
        //주문의 같은 이름 필드(출발/도착, 요금, 연락처, 경유, 단체콜, 속성 ...)에 나머지를 더한다
        JsonObject detail = mGson.toJsonTree(order).getAsJsonObject();
        detail.addProperty("successYN", 1);
        detail.addProperty("successYNMessage", "");
        detail.addProperty("allocationType", order.allocationMethod);
        detail.addProperty("viaYN", order.viaList.isEmpty() ? 0 : 1);
        detail.addProperty("groupcallYN", order.groupcallList.isEmpty() ? 0 : 1);
        detail.addProperty("groupcallCount", order.groupcallList.size());
        detail.addProperty("callProperty", order.callPropertyInfo);
        detail.addProperty("customerCharge", order.charge - order.companyCharge);
        detail.addProperty("serviceCharge", 0);
        detail.addProperty("couponCharge", 0);
        detail.addProperty("chargeFee", 0);
        detail.addProperty("mileageCharge", 0);
        detail.addProperty("memo", order.note);
        detail.add("customerRatingList", items(mState.customerRatingList, "code", "text"));
        return as(AllocationDetailResponse.class, detail);
    }

    //기사에게 배정된 진행 중 오더 (작업일자와 SEQ가 맞을 때), 아니면 null
    private State.Order driverOrder(State.Driver driver, String workDate, int seq) {
        State.Order order = driver == null ? null : mState.currentOrder(driver.driverCode);
        return order != null && order.orderSheetSEQ == seq && order.orderSheetWorkDate.equals(workDate) ? order : null;
    }

    private static void assign(State.Driver driver, State.Order order) {
        order.assignedDriverCode = driver.driverCode;
        order.allocationDateTime = new SimpleDateFormat("HH:mm", Locale.KOREA).format(new Date());
        driver.driverCondition = "2000";
    }

    //기사 상태를 바꾸고 그 상태를 담은 성공 답을 만든다
    private static JsonObject changeCondition(State.Driver driver, String condition, String message) {
        driver.driverCondition = condition;
        JsonObject reply = result(1, message);
        reply.addProperty("driverCondition", condition);
        return reply;
    }

    //실패 답: 앱은 실패에도 driverCondition을 읽는다 (지금 상태 그대로)
    private static JsonObject failure(State.Driver driver, String message) {
        JsonObject reply = result(0, message);
        reply.addProperty("driverCondition", driver == null ? "ZZZZ" : driver.driverCondition);
        return reply;
    }

    //고객에게 보낼 문자 (AllocationSMS 목록): 기사가 문자 공유를 하고 고객 번호가 있을 때만 shareSMS 1
    private static void sms(JsonObject reply, String listKey, List<String> templates, State.Driver driver, State.Order order) {
        JsonArray list = new JsonArray();
        StringBuilder all = new StringBuilder();
        for (String template : templates) {
            String message = template.replace("{driverName}", driver.driverName).replace("{lineNumber}", driver.lineNumber)
                    .replace("{startPOIName}", order.startPOIName).replace("{charge}", String.format(Locale.KOREA, "%,d", order.charge));
            JsonObject sms = new JsonObject();
            sms.addProperty("seq", list.size() + 1);
            sms.addProperty("message", message);
            list.add(sms);
            all.append(all.length() > 0 ? "\n" : "").append(message);
        }
        reply.addProperty("shareSMS", driver.shareSMS == 1 && !order.customerContract.isEmpty() ? 1 : 0);
        reply.addProperty("receivePhoneNumber", order.customerContract);
        reply.addProperty("smsMessage", all.toString());
        reply.add(listKey, list);
    }

    //코드/글 목록을 앱 클래스의 키 이름으로 (DialogData code/text, CancelCodeData cancelCode/cancelText ...)
    private static JsonArray items(List<State.Item> items, String codeKey, String textKey) {
        JsonArray array = new JsonArray();
        for (State.Item item : items) {
            JsonObject object = new JsonObject();
            object.addProperty(codeKey, item.code);
            object.addProperty(textKey, item.text);
            array.add(object);
        }
        return array;
    }

    private static State.Item find(List<State.Item> items, String code) {
        for (State.Item item : items)
            if (item.code.equals(code))
                return item;
        return null;
    }

    // HTTP /////////////////////////////////////////////////////////////////////////////////////

    //요청 하나를 읽고 답한 뒤 닫는다
    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2)
            return;
        int contentLength = 0;
        String bodyType = "";
        String header;
        while (!(header = readLine(in)).isEmpty()) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
                contentLength = Integer.parseInt(header.substring(15).trim());
            else if (header.toLowerCase(Locale.ROOT).startsWith("content-type:"))
                bodyType = header.substring(13).trim();
        }
        byte[] body = new byte[contentLength];
        new DataInputStream(in).readFully(body);

        String method = requestLine[0];
        String target = requestLine[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = form(q < 0 ? "" : target.substring(q + 1));
        Map<String, String> bodyForm = form(new String(body, StandardCharsets.UTF_8));

        String contentType = "application/json; charset=utf-8";
        String response;
        String page;
        int status = 200;
        synchronized (mState) {
            mHttpRequests.add(method + " " + target);
            if (method.equals("POST"))
                mHttpBodies.add(new String(body, StandardCharsets.UTF_8));

            if (path.equals("/WorkingServerAssign")) {    //로드밸런서
                JsonObject assign = new JsonObject();
                boolean known = mState.driverByLine(query.get("LineNumber")) != null;
                assign.addProperty("AssignResult", known);
                if (known) {
                    assign.addProperty("IP", "127.0.0.1");
                    assign.addProperty("Port", getPort());
                }
                response = assign.toString();
            } else if (path.equals("/SmartApp/ActiveLogCheck")) {   //앱 목록 수집 여부: 10 = 수집
                String phoneNumber = decode(bodyForm.get("PhoneNumber"), LOG_CHECK_KEY);
                String result = mState.driverByLine(phoneNumber) != null ? "10" : "20";
                //앱은 줄들을 이어 붙여 푼다: 한 줄로 보낸다
                response = encode("{\"Result\":\"" + result + "\"}", LOG_CHECK_KEY).replace("\n", "");
                contentType = "text/plain; charset=utf-8";
            } else if (path.equals("/SmartAPI/DriverAppLog")) {
                mState.appLogs.add(query);
                //SettingsActivity.appLogInsert()는 getBoolean("Result")로 읽는다
                response = "{\"Result\":true}";
            } else if (path.equals("/CarService.asmx/ReportUncaughtException")) {
                mState.crashReports.add(query);
                response = "{\"ResultYN\":true,\"ResultMessage\":\"\"}";
            } else if (path.equals("/HelpService.asmx/DriverScan")) {
                response = driverScan(query);
            } else if (path.equals("/HelpService.asmx/VehicleScan")) {
                response = vehicleScan();
            } else if (path.equals("/HelpService.asmx/ReceiptScan")) {
                response = receiptScan(query);
            } else if (path.equals("/HelpService.asmx/VehiclePathInfo")) {
                State.Vehicle vehicle = mState.vehicle(query.getOrDefault("CarCode", ""));
                JsonObject pathInfo = new JsonObject();
                pathInfo.addProperty("PathInfo", vehicle == null ? "" : vehicle.pathInfo);
                response = as(VehiclePathInfoResponse.class, pathInfo).toString();
            } else if (path.equals("/CarService.asmx/CarRouteInfo")) {
                response = routeInfo(mState.vehicle(query.getOrDefault("CarCode", "")));
            } else if (path.equals("/CarService.asmx/SetDriverGetOnOff")) {
                response = getOnOff(query.getOrDefault("CarCode", ""), query.getOrDefault("DriverCode", ""));
            } else if (path.equals("/download/TMobile.apk")) {
                // Answers with a short fixed text under the package content type, not an
                // installable archive, so an update download receives bytes that no package
                // installer can open.
                response = "PK stand-in TMobile.apk";
                contentType = "application/vnd.android.package-archive";
            } else if (method.equals("POST") && path.equals("/upload/driverdress")) {
                response = upload(bodyType, body);
            } else if (method.equals("GET") && (page = page(path, query)) != null) {
                response = page;
                contentType = "text/html; charset=utf-8";
            } else {
                status = 404;
                response = "Not Found";
                contentType = "text/plain; charset=utf-8";
            }
        }
        if (mVerbose)
            System.out.println("HTTP " + method + " " + target + " -> " + status);

        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    //묻는 기사를 뺀, 주어진 점에서 Radius(m) 안의 기사
    private String driverScan(Map<String, String> query) {
        String driverCode = query.getOrDefault("DriverCode", "");
        double latitude = number(query, "Latitude");
        double longitude = number(query, "Longitude");
        double radius = number(query, "Radius");
        JsonArray list = new JsonArray();
        for (State.Driver driver : mState.drivers) {
            if (driver.driverCode.equals(driverCode) || !(meters(latitude, longitude, driver.latitude, driver.longitude) <= radius))
                continue;
            JsonObject item = new JsonObject();
            item.addProperty("StaffId", driver.driverCode);
            item.addProperty("Shortcut", driver.shortcut);
            item.addProperty("WorkingAreaType", driver.workingAreaType);
            item.addProperty("Latitude", driver.latitude);
            item.addProperty("Longitude", driver.longitude);
            item.addProperty("MobileLineNumber", driver.lineNumber);
            item.addProperty("RequestVehicle", driver.requestVehicle);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("DriverScanList", list);
        return as(DriverScanResponse.class, reply).toString();
    }

    //합류차량 전부: 탑승 인원은 탑승한 기사 수
    private String vehicleScan() {
        JsonArray list = new JsonArray();
        for (State.Vehicle vehicle : mState.vehicles) {
            JsonObject item = new JsonObject();
            item.addProperty("VehicleCode", vehicle.vehicleCode);
            item.addProperty("Shortcut", vehicle.shortcut);
            item.addProperty("BoardingCount", vehicle.boardingDrivers.size());
            item.addProperty("VehicleContract", vehicle.vehicleContract);
            item.addProperty("State", vehicle.state);
            item.addProperty("Full", vehicle.boardingDrivers.size() >= vehicle.capacity);
            item.addProperty("Latitude", vehicle.latitude);
            item.addProperty("Longitude", vehicle.longitude);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("VehicleScanList", list);
        return as(VehicleScanResponse.class, reply).toString();
    }

    //주어진 점에서 receiptScanRadius 안의 접수예측정보, 가까운 순. DistanceText는 그 점에서의 거리
    private String receiptScan(Map<String, String> query) {
        final double latitude = number(query, "Latitude");
        final double longitude = number(query, "Longitude");
        List<State.Receipt> receipts = new ArrayList<>();
        for (State.Receipt receipt : mState.receipts)
            if (meters(latitude, longitude, receipt.latitude, receipt.longitude) <= mState.receiptScanRadius)
                receipts.add(receipt);
        receipts.sort(Comparator.comparingDouble(receipt -> meters(latitude, longitude, receipt.latitude, receipt.longitude)));
        JsonArray list = new JsonArray();
        for (State.Receipt receipt : receipts) {
            double distance = meters(latitude, longitude, receipt.latitude, receipt.longitude);
            JsonObject item = new JsonObject();
            item.addProperty("StartDong", receipt.startDong);
            item.addProperty("EndDong", receipt.endDong);
            item.addProperty("Latitude", receipt.latitude);
            item.addProperty("Longitude", receipt.longitude);
            item.addProperty("wDateTime", receipt.wDateTime);
            item.addProperty("DistanceText", distance < 1000 ? Math.round(distance) + "m"
                    : String.format(Locale.KOREA, "%.1fkm", distance / 1000));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("ReceiptScanList", list);
        return as(ReceiptScanResponse.class, reply).toString();
    }

    //차량의 경로 (칸 1~3). 모르는 차량이나 경로가 없는 차량은 RouteUseYN false와 PathInfo만
    private String routeInfo(State.Vehicle vehicle) {
        JsonObject reply = new JsonObject();
        reply.addProperty("PathInfo", vehicle == null ? "" : vehicle.pathInfo);
        State.Route route = vehicle == null ? null : vehicle.route;
        reply.addProperty("RouteUseYN", route != null);
        if (route != null) {
            reply.addProperty("RoutePoiName", route.routePoiName);
            reply.addProperty("RouteNextPoiName", route.routeNextPoiName);
            reply.addProperty("RouteAfterNextPoiName", route.routeAfterNextPoiName);
            reply.addProperty("Note", route.note);
            for (int i = 0; i < route.slots.size() && i < 3; i++) {
                State.RouteSlot slot = route.slots.get(i);
                int n = i + 1;
                reply.addProperty("RouteUseYN" + n, slot.useYN);
                reply.addProperty("RouteTimeYN" + n, slot.timeYN);
                reply.addProperty("RouteCruiseName" + n, slot.cruiseName);
                reply.addProperty("RouteBackName" + n, slot.backName);
                reply.add("ListRouteCruise" + n, roads(slot.cruise));
                reply.add("ListRouteBack" + n, roads(slot.back));
            }
        }
        return as(RouteInfo.class, reply).toString();
    }

    private static JsonArray roads(List<State.Road> roads) {
        JsonArray array = new JsonArray();
        for (State.Road road : roads) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", road.name);
            item.addProperty("Distance", road.distance);
            array.add(item);
        }
        return array;
    }

    //탑승/하차를 바꾼다. GetOnOffType, SoundType: 1 탑승, 2 하차 (0 = 바꾸지 않음). 다른 차량에 타 있었으면 거기서 내린다
    private String getOnOff(String carCode, String driverCode) {
        State.Vehicle vehicle = mState.vehicle(carCode);
        State.Driver driver = mState.driverByCode(driverCode);
        boolean on = vehicle != null && !vehicle.boardingDrivers.contains(driverCode);
        String error = vehicle == null ? "차량 정보를 찾을 수 없습니다."
                : driver == null ? "기사 정보를 찾을 수 없습니다."
                : on && vehicle.boardingDrivers.size() >= vehicle.capacity ? "만차입니다. 다른 차량을 이용해 주세요." : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("ResultYN", error == null);
        if (error == null) {
            if (on) {
                for (State.Vehicle other : mState.vehicles)
                    other.boardingDrivers.remove(driverCode);
                vehicle.boardingDrivers.add(driverCode);
            } else {
                vehicle.boardingDrivers.remove(driverCode);
            }
            reply.addProperty("ResultMessage", String.format(Locale.KOREA, "%s %s하였습니다. (탑승 %d명)",
                    vehicle.shortcut, on ? "탑승" : "하차", vehicle.boardingDrivers.size()));
            reply.addProperty("GetOnOffType", on ? 1 : 2);
            reply.addProperty("SoundType", on ? 1 : 2);
        } else {
            reply.addProperty("ResultMessage", error);
        }
        return as(DriverGetOnOffResponse.class, reply).toString();
    }

    //쿼리의 수 (없거나 수가 아니면 NaN: 거리 비교가 모두 거짓이 된다)
    private static double number(Map<String, String> query, String key) {
        try {
            return Double.parseDouble(query.get(key));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    //복장 사진 (multipart/form-data: img 파일, DriverCode): 파일 이름과 크기를 기록한다
    private String upload(String bodyType, byte[] body) {
        String boundary = match(bodyType, "boundary=\"?([^\";]+)");
        String driverCode = "";
        String fileName = "";
        int size = 0;
        //ISO-8859-1: 한 바이트가 한 글자
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));    //끝의 \r\n을 뺀다
            String name = match(headers, ";\\s*name=\"([^\"]*)\"");
            if (name.equals("img")) {
                fileName = match(headers, "filename=\"([^\"]*)\"");
                size = content.length();
            } else if (name.equals("DriverCode")) {
                driverCode = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            }
        }
        String error = mState.driverByCode(driverCode) == null ? "기사 정보를 찾을 수 없습니다."
                : size == 0 ? "사진이 없습니다. 다시 촬영해 주시기 바랍니다." : null;
        if (error == null) {
            State.Upload upload = new State.Upload();
            upload.driverCode = driverCode;
            upload.fileName = fileName;
            upload.size = size;
            mState.uploads.add(upload);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ResultYN", error == null);
        data.addProperty("ResultMessage", error == null ? "복장 사진이 등록되었습니다." : error);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", error == null);
        reply.addProperty("result_msg", error == null ? "" : error);
        reply.add("data", data);
        return as(WorkingStartPictureResponse.class, reply).toString();
    }

    //앱이 WebView로 여는 페이지 (TMobile 서버 주소, 약관/휴게소/도착지 동의 페이지)
    private static final Set<String> PAGES = new HashSet<>(Arrays.asList("PopupNotice", "Coupon", "CarWash", "Quest",
            "VehicleInfo", "PointHistory", "AppPromotionHistory", "CardBillingHistory", "CandyHistory", "CandyPlusHistory",
            "RainyHistory", "EvaluateAgency", "RealAccountInfo", "PromotionAreaSetting", "InsideCallSetting",
            "AutoDispatchRadiusSetting", "LeaveAreaMap", "DriverAreaSetting", "DestinationOpenSetting", "EndPoiSetting",
            "CardRegister", "CustomerSatisfaction", "EmploymentInsurance", "HistoryDetail",
            "policy_sign.html", "map_restArea.php", "DestViewAgree.html"));

    //페이지 이름과 기사를 보여 주는 HTML. 기사코드가 있으면 등록된 기사여야 한다 (아니면 null: 404)
    private String page(String path, Map<String, String> query) {
        String[] segments = path.split("/");
        if (segments.length < 2 || !PAGES.contains(segments[1]))
            return null;
        //Quest/<날짜>/<기사코드>, RealAccountInfo는 암호화된 기사코드
        String driverCode = segments[1].equals("Quest") ? segments[segments.length - 1] : query.get("DriverCode");
        State.Driver driver = null;
        if (driverCode != null) {
            driver = mState.driverByCode(driverCode);
            if (driver == null)
                driver = mState.driverByCode(String.valueOf(decode(driverCode, TMobile.AES_KEY)));
            if (driver == null)
                return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(segments[1]).append("</title></head><body><h1>").append(segments[1]).append("</h1>");
        if (driver != null)
            html.append("<p>").append(escape(driver.driverName)).append(" (").append(driver.driverCode).append(")</p>");
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (!parameter.getKey().equals("DriverCode"))
                html.append("<p>").append(escape(parameter.getKey())).append(": ").append(escape(parameter.getValue())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //regex의 첫 그룹 (없으면 "")
    private static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            line.write(b);
        return line.toString("UTF-8").replace("\r", "");
    }

    //a=1&b=2 → {a:1, b:2} (URL 디코딩)
    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
            }
        }
        return map;
    }

    // 공통 /////////////////////////////////////////////////////////////////////////////////////

    /**
     * fields를 앱의 메시지 클래스로 거친다: 키는 그 클래스의 필드 이름만 남고, 빠진 필드(type, who 포함)는
     * 그 클래스의 기본값이 된다.
     */
    private JsonObject as(Class<?> messageClass, JsonObject fields) {
        return mGson.toJsonTree(mGson.fromJson(fields, messageClass)).getAsJsonObject();
    }

    private static JsonObject result(int successYN, String successYNMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("successYN", successYN);
        message.addProperty("successYNMessage", successYNMessage);
        return message;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String encode(String plain, String key) {
        try {
            return AES256Cipher.AES_Encode(plain, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //풀 수 없으면 null
    private static String decode(String cipherText, String key) {
        try {
            return AES256Cipher.AES_Decode(cipherText, key);
        } catch (Exception e) {
            return null;
        }
    }

    //두 좌표 사이 거리(m), haversine
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    //단독 실행: data.json 경로, 그다음 표준 입력으로 offer / message / drop / quit
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/server/data.json"));
        server.mVerbose = true;
        server.start();
        System.out.println("StandInServer listening on 127.0.0.1:" + server.getPort());

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 4);
            try {
                if (words[0].equals("offer") && words.length == 3)
                    server.pushOffer(words[1], Integer.parseInt(words[2]));
                else if (words[0].equals("message") && words.length >= 3)
                    server.pushMessage(words[1], words[2], words.length > 3 ? words[3] : "");
                else if (words[0].equals("drop"))
                    server.dropConnections();
                else if (words[0].equals("quit"))
                    break;
                else if (!words[0].isEmpty())
                    System.out.println("offer <driverCode> <orderSeq> | message <driverCode> <head> <body...> | drop | quit");
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
        server.stop();
    }
}
