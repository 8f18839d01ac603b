/*
 * 스탠드인 서버: 회사의 로드밸런서, 배차(워킹) 서버와 HTTP 서비스를 대신한다.
 * Stand-in for the company's load balancer, dispatch (working) server and HTTP services,
 * written from the app's callers (IntroActivity, AbstractSocket, NetworkService, MainActivity,
 * AllocationDialogActivity, InstantMessageInfoActivity, SettingsActivity, ApiService).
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
import com.miroro.tmobile.Messages.AppLoginResponse;
import com.miroro.tmobile.Messages.AuthenticationResponse;
import com.miroro.tmobile.Messages.IsAllocationConfirmYN;
import com.miroro.tmobile.Messages.LocationReportResponse;
import com.miroro.tmobile.Messages.LoginResponse;
import com.miroro.tmobile.Messages.NotifyMessageRequest;
import com.miroro.tmobile.Messages.PublicOrderSheetListResponse;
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
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private static class Session {
        final Socket socket;
        volatile String driverCode;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonObject message) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(new ProtocolMessage(message.toString()).toBytes());
            out.flush();
        }
    }

    public StandInServer(File dataJson) {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataJson), StandardCharsets.UTF_8)) {
            mState = mGson.fromJson(reader, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
                reply.add("appCheckingList", new JsonArray());
                reply.addProperty("successYN", 1);
                reply.addProperty("successYNMessage", "");
                reply.addProperty("amount", driver.balance);
                reply.addProperty("version", mState.version);
                reply.addProperty("downloadPath", "http://127.0.0.1:" + getPort() + "/download/TMobile.apk");
                //앱과 같은 방식: TMobile.encryption(pin)에서 "\n"을 뺀 것
                reply.addProperty("appLogin", driver.pin.isEmpty() ? "" : encode(driver.pin, TMobile.AES_KEY).replace("\n", ""));
                return as(LoginResponse.class, reply);
            }
            case 5301: {    //문자 공유 동의
                if (driver == null)
                    return as(AgreeShareSMSResponse.class, result(0, noDriver));
                driver.agreeShareSMS = request.get("agreeYN").getAsInt();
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
                boolean assigned = false;
                for (State.Order order : mState.orders)
                    assigned |= driver.driverCode.equals(order.assignedDriverCode);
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
            default:
                return null;
        }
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

    // HTTP /////////////////////////////////////////////////////////////////////////////////////

    //요청 하나를 읽고 답한 뒤 닫는다
    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2)
            return;
        int contentLength = 0;
        String header;
        while (!(header = readLine(in)).isEmpty()) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:"))
                contentLength = Integer.parseInt(header.substring(15).trim());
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
            } else if (path.equals("/download/TMobile.apk")) {
                response = "PK stand-in TMobile.apk";
                contentType = "application/vnd.android.package-archive";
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
