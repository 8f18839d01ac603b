/*
 * Keeps one TCP connection to a working server, splits its byte stream into ProtocolMessage frames
 * and hands each frame to every registered SocketListener. A caller can pass in a socket that is
 * already connected through connectWorkingServer. Otherwise the class builds the connection
 * itself: a read or write failure calls close(retryCount), which sleeps, raises retryCount and
 * starts a thread running reConnect. reConnect may first ask the load-balancing URL for a server,
 * then connectTWS authenticates and logs in. The socket field, the two streams and retryCount are
 * shared by the reader thread, the reconnect threads and callers of write or close. Fatal outcomes
 * show a toast through mHandler and then call closeApp.
 */
package com.miroro.tmobile.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miroro.tmobile.Messages.AuthenticationRequest;
import com.miroro.tmobile.Messages.AuthenticationResponse;
import com.miroro.tmobile.Messages.CommonMessageField;
import com.miroro.tmobile.Messages.LoginRequest;
import com.miroro.tmobile.Messages.LoginResponse;
import com.miroro.tmobile.Messages.WorkingServerAssign;
import com.miroro.tmobile.TMobile;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * 일렬로 이어져 수신되는 모든 메시지를 추출하고
 * 워킹서버와의 연결 및 재연결을 담당하는 소켓
 */

public abstract class AbstractSocket implements SocketListener {

    //변수 선언//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private Thread thread;                                            //스레드
    TMobile mGlobalContext;                                           //글로벌 컨텍스트
    private String mWorkingServerIp;                                  //연결할 워킹서버의 아이피
    private String mLineNumber;                                       //전화번호
    private int mWorkingServerPort;                                   //연결할 워킹서버의 포트
    public Socket socket;                                             //소켓
    private InputStream in;                                           //인풋스트림
    private OutputStream out;                                         //아웃풋스트림
    private Gson mGson;                                               //구글 Json
    private Hashtable<String, SocketListener> listeners;              //해쉬테이블을 이용한 소켓을 관할하는 리스너
    private ArrayList<Byte> bytes;                                    //수신 바이트 버퍼
    private Random random;                                            //렌덤함수
    /**
     * Counts reconnect rounds since the last success. It is reset to 0 by connectWorkingServer and
     * by a completed login, and it is compared with MAX_RETRY_COUNT in close and with 10 in
     * connectTWS.
     */
    private int retryCount;                                           //리트라이 회수
    private final String tag = "AbstractSocket";                      //태그의 이름
    /**
     * Fallback addresses that connectTWS picks from when no server is assigned or after more than
     * 10 retries. The constructor may shrink both lists to a single entry.
     */
    String[] ip_list = { "203.0.113.11", "203.0.113.5", "203.0.113.6" };  //아이피 연결할 주소를 저장시켜둠
    int[] port_list = { 8801, 8802, 8803, 8804, 8805 };                //포트번호를 저장

    //핸들러 관련
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String receivedMsg = (String)msg.obj;        //각 핸들러를 통해 토스트 메시지로 보여줌
            Toast.makeText(mGlobalContext, receivedMsg, Toast.LENGTH_LONG).show();
            return true;
        }
    });

    //재연결 관련
    private final int MAX_RETRY_COUNT = 30; //총 30회 재시도
    /**
     * close rewrites this to a random value from 3 to 6 before each retry sleep.
     */
    private int RETRY_DELAY_SECOND = 3; //3초마다
    private final int SECOND = 1000;

    //생성자 //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public AbstractSocket(final TMobile globalContext){
        this.mGlobalContext = globalContext;
        mWorkingServerIp = null;
        mWorkingServerPort = -1;
        mLineNumber = null;
        socket = null;
        in = null;
        out = null;
        mGson = globalContext.getGson();
        listeners = new Hashtable<String, SocketListener>();
        bytes = new ArrayList<Byte>();
        random = new Random();
        retryCount = 0;
        // When mServerHost is set, both lists become that one pair. For example, "host:9000" gives
        // ip_list {"host"} and port_list {9000}. The text needs a colon followed by a number, or
        // the split or the parse throws.
        if (!globalContext.mServerHost.isEmpty()) {     //설정(server_host)의 서버만 쓴다
            ip_list = new String[]{ globalContext.mServerHost.split(":")[0] };
            port_list = new int[]{ Integer.parseInt(globalContext.mServerHost.split(":")[1]) };
        }
    }

    //게터 세터 ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //재시도 횟수를 반환함
    public int getRetryCount(){
        return retryCount;
    }


    //코어함수////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //연결시도 하는 함수
    public void connectWorkingServer(Socket socket, String lineNumber){
        try{
            mLineNumber = lineNumber;
            this.socket = socket;
            // A timeout of 0 lets the reader thread block on read with no time limit.
            this.socket.setSoTimeout(0);
            in = this.socket.getInputStream();
            out = this.socket.getOutputStream();

            // The reader thread must start only after in and out are set, because its loop reads
            // from in.
            thread = new Thread(mNetworkThreadRunnable, "TNetworkThread");
            thread.start();
            retryCount = 0;
        }catch (SocketException se){
            se.printStackTrace();
            onThrow(se);
            // A failure here notifies the listeners and closes with -1, so no reconnect follows.
            close();
        }catch (IOException ie){
            ie.printStackTrace();
            onThrow(ie);
            close();
        }
    }

    //TWS 로부터 데이터를 수신하는 스레드
    private Runnable mNetworkThreadRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // The buffer is sized to the socket's receive buffer. A single read may hold part
                // of a frame, several frames or a mix of both, which is why every chunk goes
                // through read() and leftovers are kept in bytes.
                byte[] buffer = new byte[socket.getReceiveBufferSize()];
                int len;
                while (true)
                {
                    len = in.read(buffer);
                    // read returns -1 at end of stream. A server-side close is turned into an
                    // IOException so that it takes the same reconnect path as a network error.
                    if (len > -1)
                    {
                        read(ByteBuffer.wrap(buffer, 0, len));
                    }
                    else
                        throw new IOException("connection closed");     //서버가 연결을 닫음: 재연결
                }
            }catch (IOException e){
                Log.e(tag, "run():IOException(워킹서버연결에러)");
                e.printStackTrace();
                // The current retryCount is never -1, so close schedules a reconnect and this
                // thread ends.
                close(retryCount);
            }
        }
    };

    //실제 read 함수
    private void read(ByteBuffer buffer) throws IOException {

        try{
            synchronized (bytes)
            {
                // Appends the new chunk to the leftover bytes, then copies all of them into buf so
                // frames can be parsed with getInt. bytes and buf stay aligned because every byte
                // consumed from buf is also removed from the front of bytes.
                byte[] array = new byte[buffer.remaining()];
                buffer.get(array, 0, buffer.remaining());
                for (byte b : array)
                    bytes.add(b);

                ByteBuffer buf = ByteBuffer.allocate(bytes.size());

                for (byte b : bytes)
                    buf.put(b);

                buf.position(0);
                // A frame is SOH, a 4-byte length counting the whole frame, then ticks, data
                // length and data. For example, 20 data bytes give a length of 1+4+8+4+20 = 37, so
                // 32 more bytes must be in buf after the SOH and the length.
                while (bytes.size() > 0)
                {
                    if (buf.get() == 0x01)
                    {
                        // Breaking on a partial header or body leaves bytes untouched, so the next
                        // chunk rebuilds buf from the same SOH.
                        if (4 > buf.remaining())
                            break;
                        int messageLength = buf.getInt();
                        if (messageLength - 5 > buf.remaining())      //나머지가 아직 오지 않음
                            break;

                        // A length below 5 gives a negative array size. The RuntimeException that
                        // follows is caught below, and all buffered bytes are dropped.
                        byte[] data = new byte[messageLength - 5];
                        buf.get(data);
                        synchronized (listeners)
                        {
                            Iterator<SocketListener> it = listeners.values().iterator();
                            // One ProtocolMessage is built per frame, and the same instance goes
                            // to every listener. Delivery holds the listeners lock, so register
                            // and unregister cannot change the table in the middle of it.
                            ProtocolMessage pm = new ProtocolMessage(data);
                            while (it.hasNext()){
                                it.next().onReceive(this, pm);
                            }
                        }

                        // Removes the whole frame, including the SOH and the length, so bytes
                        // again begins where buf's position now stands.
                        for (int i = 0; i < messageLength; ++i){
                            bytes.remove(0);     //처리한 메시지의 바이트를 제거함
                        }
                    }else
                    {
                        // Drops stray bytes up to the next 0x01. buf has already moved past the
                        // byte just read, so position minus 1 is where bytes[0] sat. For example,
                        // if bytes[0] was at 10 and the next 0x01 is 3 bytes further, position
                        // becomes 11-1+3 = 13. If no 0x01 is left, everything is cleared and the
                        // loop ends.
                        int end = bytes.indexOf((byte) 0x01);
                        if (end >= 0)
                        {
                            for (int i = 0; i < end; ++i)
                                bytes.remove(0);
                            buf.position(buf.position() - 1 + end);    //buf도 남은 bytes의 처음으로
                        }
                        else
                            bytes.clear();
                    }
                }
                buffer.clear();
            }
        }catch (RuntimeException e){
            // Any parse error throws away every buffered byte, including a partly received frame
            // behind it.
            Log.e("tag", "read():RuntimeException(파싱오류)");
            e.printStackTrace();
            bytes.clear();
        }
    }

    //데이터를 작성함.
    public int write(byte[] buf){
        try{
            // Nothing is written while out is null, as between close and a finished reconnect.
            if (out != null)
            {
                out.write(buf);
                out.flush();
            }
        }catch (IOException e){
            Log.e(tag, "write():IOException(워킹서버연결에러)");
            e.printStackTrace();
            // A reconnect is scheduled only while the socket still looks open. After close has set
            // socket to null, a failing write does not start a second retry chain.
            if(socket != null && socket.isConnected() && !socket.isClosed()){
                close(retryCount);
            }
        }
        return -1;
    }

    //연결을 끊을 경우
    public void close() {
        // Only an open socket is closed. The -1 means no reconnect follows.
        if(socket != null && socket.isConnected() && !socket.isClosed()){
            close(-1);
        }
    }

    //currentRetryCount 가 -1 이면 수동으로 닫기(재연결 없음)
    //그 외에는 최대 재시도 횟수까지 재연결을 시도함
    private void close(int currentRetryCount){
        Log.e(tag, "close:" + currentRetryCount);
        try{
            Socket closing;
            synchronized (this) {   //소켓은 한 번만 닫는다: 수동으로 닫았거나 다른 스레드가 이미 닫았으면 재연결하지 않음
                closing = socket;
                socket = null;
            }
            if (closing == null && currentRetryCount > -1)
                return;
            // The subclass's own onClose runs first, then each listener's, and all of them run
            // before the streams and the socket are closed.
            onClose(this);
            synchronized (listeners){
                for (SocketListener listener : listeners.values()){
                    listener.onClose(this);
                }
            }

            // The null checks let a later call skip streams that are already closed.
            if (in != null)
            {
                in.close();
                in = null;
            }

            if (out != null)
            {
                out.close();
                out = null;
            }

            if (closing != null && !closing.isClosed())
            {
                closing.close();
            }

            if(currentRetryCount > -1) {
                // After MAX_RETRY_COUNT (30) rounds with no reset, the app shows a toast and calls
                // closeApp instead of retrying.
                if(retryCount < MAX_RETRY_COUNT) {
                    try {
                        // abs(nextLong) % 4 gives 0 to 3. For example, a remainder of 2 gives 5
                        // seconds, so the thread sleeps 5000 ms. The sleep runs on whichever
                        // thread called close, which is the reader thread or the previous
                        // reconnect thread.
                        RETRY_DELAY_SECOND = (int)(Math.abs(random.nextLong()) % 4) + 3; //(3~6초)의 시간으로 딜레이시킴
                        Thread.sleep(RETRY_DELAY_SECOND * SECOND);
                        retryCount++;

                        // retryCount is raised before this thread starts, so the first reconnect
                        // attempt sees 1. The new thread lets the caller's thread finish.
                        Thread reconnectThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                reConnect();
                            }
                        },"ReconnectThreadRunnable");
                        reconnectThread.start();

                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the retry chain without starting a
                        // reconnect thread.
                        e.printStackTrace();
                    }
                }else{
                    Message m = Message.obtain(mHandler, 1, "네트워크가 원활하지 못하여 프로그램을 종료합니다.\n잠시후 다시 실행하여 주세요.");
                    mHandler.sendMessage(m);
                    closeApp();
                }
            }
        }catch(IOException e){
            // An IOException while closing a stream skips the rest of this method, including the
            // reconnect.
            e.printStackTrace();
            Log.e(tag, "close():IOException");
        }
    }

    private void reConnect(){

        Gson gson = mGlobalContext.getGson();  //구글 제슨화 하는 부분

        // The load-balancing lookup runs only while no server is stored. Once a server is stored,
        // later retries reuse it.
        if(mWorkingServerIp == null || mWorkingServerPort == -1){
            try {
                String encodedParam = URLEncoder.encode("LineNumber", "UTF-8") + "=" + URLEncoder.encode(mLineNumber, "UTF-8");
                // LineNumber=<URL-encoded number> is appended directly to
                // mLoadBalancingServerAddress, with no separator added.
                URL url = new URL(mGlobalContext.mLoadBalancingServerAddress + encodedParam);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                InputStream response = connection.getInputStream();

                StringBuilder sb = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(response));
                char[] buffer = new char[512];
                int count = 0;
                while ((count = rd.read(buffer)) != -1)
                {
                    sb.append(buffer, 0, count);
                }
                rd.close();
                // An empty body becomes null. Gson returns null for null input, so assign is null
                // and nothing is stored.
                String res = sb.length() > 0 ? sb.toString() : null;

                WorkingServerAssign assign = gson.fromJson(res, WorkingServerAssign.class); //응답 문자열을 오브젝트로 변경

                // The server is stored only when the assignment reports success. Every failure
                // here is only printed, and connectTWS still runs and falls back to the lists.
                if(assign != null && assign.isAssignResult()){
                    mWorkingServerIp = assign.getIP();
                    mWorkingServerPort = assign.getPort();
                }

            } catch (JsonParseException e){
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connectTWS(); //TWS 를 연결함.
    }

    private void connectTWS(){
        Random random = new Random();

        // Retries 1 to 10 reuse the assigned server. From retry 11 on, each attempt picks a random
        // ip and a random port from the lists, chosen independently.
        if(mWorkingServerIp == null || mWorkingServerPort == -1 || retryCount > 10){ //tws 의 아이피나 포트가 없거나 재시도가 10회를 넘으면 목록에서 무작위로 선택
            mWorkingServerIp = ip_list[random.nextInt(ip_list.length)];
            mWorkingServerPort = port_list[random.nextInt(port_list.length)];
        }

        // The number is read again from the device on every attempt. A null number ends the app
        // with no further retry.
        mLineNumber = mGlobalContext.getDeviceInfoManager().getPhoneNumber();        //전화번호를 가져옴

        if(mLineNumber == null){
            Message m = Message.obtain(mHandler, 1, "전화번호를 읽어오지 못하여 프로그램을 종료합니다.");
            mHandler.sendMessage(m);
            closeApp();
            return;
        }

        try {
            InetSocketAddress endpoint = new InetSocketAddress(mWorkingServerIp, mWorkingServerPort);         //쓰리콜 워킹서버로 연결

            socket = new Socket();
            // During the handshake, reads time out after 10 s. The timeout is an IOException, so a
            // silent server leads into another retry round.
            socket.setSoTimeout(10000);
            socket.connect(endpoint, 10000); //워킹서버에 연결

            in = socket.getInputStream();
            out = socket.getOutputStream();

            out.flush();

            AuthenticationRequest authRequest = new AuthenticationRequest(mLineNumber); //인증하는 부분

            ProtocolMessage pm = new ProtocolMessage(mGson.toJson(authRequest)); //bytelist 를 추출한다.
            out.write(pm.toBytes());
            out.flush();

            AuthenticationResponse authResponse;
            byte[] buf;
            // Bytes before the first 0x01 are skipped. Then the 4-byte length is read, and
            // length-5 more bytes (ticks, data length and data) are read fully, using the same
            // framing that read() parses.
            while (true) {
                int first = in.read();
                if (first == -1)
                    throw new IOException("connection closed");
                if (first == 0x01) //메시지가 SOH(0x01)로 시작하는지 확인함
                {
                    int messageLengthInt = 0;
                    buf = new byte[4];
                    new DataInputStream(in).readFully(buf);
                    messageLengthInt =  ByteBuffer.wrap(buf).getInt();
                    buf = new byte[messageLengthInt - 5];
                    new DataInputStream(in).readFully(buf); //rest 데이터처리하기 위함
                    authResponse = mGson.fromJson(new ProtocolMessage(buf).toString(), AuthenticationResponse.class);
                    break;
                }
            }

            // Failed authentication, failed login and a newer server version all show a message
            // and call closeApp without reconnecting.
            if (authResponse.getSuccessYN() == 1) //널값 오게 될 시 에러 발생
            {
                //인증을 성공했을 경우 드라이버 아이디를 가져오고
                mGlobalContext.mDriverCode = authResponse.getDriverCode();
                String model = mGlobalContext.getDeviceInfoManager().getProductName();
                String version = mGlobalContext.getDeviceInfoManager().getOsVersion();

                //로그인 요청에 대한 부분
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mGlobalContext.getApplicationContext());
                // An empty string is sent when no token is stored.
                String fcmToken = pref.getString("FcmToken", "");
                LoginRequest loginRequest = new LoginRequest(mGlobalContext.mDriverCode, model, version, 0, mGlobalContext.mVersionCode, fcmToken);

                pm = new ProtocolMessage(mGson.toJson(loginRequest)); //bytelist 로 추출
                out.write(pm.toBytes());
                out.flush();
				
                LoginResponse loginResponse;
                while (true)
                {
                    int first = in.read();
                    if (first == -1)
                        throw new IOException("connection closed");
                    if (first == 0x01) //메시지가 SOH(0x01)로 시작하는지 확인함
                    {
                        int messageLength = 0;
                        buf = new byte[4];
                        new DataInputStream(in).readFully(buf);
                        messageLength = ByteBuffer.wrap(buf).getInt();
                        buf = new byte[messageLength - 5];
                        new DataInputStream(in).readFully(buf);//rest 데이터처리하기 위함
                        loginResponse = mGson.fromJson(new ProtocolMessage(buf).toString(), LoginResponse.class);
                        break;
                    }
                }

                if (loginResponse.getSuccessYN() == 1) //성공함수에 대한 부분
                {
                    //업데이트 사항
                    if(getVersionCode() < loginResponse.getVersion())
                    {
                        Message m = Message.obtain(mHandler, 1, "업데이트 버젼이 있어 프로그램이 종료 됩니다.\n다시 실행하여 주세요.");
                        mHandler.sendMessage(m);
                        closeApp();
                    }
                    else //업데이트 사항이 없을경우
                    {
                        mGlobalContext.mDriverCondition = loginResponse.getDriverCondition();
                        mGlobalContext.mBalance = loginResponse.getAmount();
                        mGlobalContext.mDriverState = CommonMessageField.DriverState.NORMAL;

                        // The timeout goes back to 0 so the long-lived reader thread can wait
                        // between messages without failing after 10 s of silence.
                        socket.setSoTimeout(0);

                        thread = new Thread(mNetworkThreadRunnable, "TNetworkThread");
                        thread.start();

                        retryCount = 0;
                        // Listeners learn of a completed reconnect through onThrow, with a
                        // Throwable whose message is "reconnected".
                        onThrow(new Throwable("reconnected"));
                        Log.e(tag, "reConnect Complete");
                    }
                }
                else //로그인 실패 시
                {
                    String resMsg = loginResponse.getSuccessYNMessage();
                    Message m = Message.obtain(mHandler, 1, resMsg);
                    mHandler.sendMessage(m);
                    closeApp();
                }
            }
            else //인증오류 시
            {
                String resMsg = authResponse.getSuccessYNMessage();
                Message m = Message.obtain(mHandler, 1, resMsg);
                mHandler.sendMessage(m);
                closeApp();
            }
        }catch (IOException e) {
            Log.e(tag, "connectTWS():IOException");
            e.printStackTrace();
            // Any failure, including a null response reaching getSuccessYN, goes to
            // close(retryCount) and starts the next round.
            close(retryCount);
        }catch (Exception e) {
            Log.e(tag, "connectTWS():Exception");
            e.printStackTrace();
            close(retryCount);
        }
    }

    //연결여부를 반환하는 함수
    public boolean isConnected(){
        // Returns false once close has run, because close sets the field to null.
        return socket == null ? false : socket.isConnected();
    }
    // END 코어함수/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //소켓 리스너 함수////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void registerSocketListener(SocketListener listener){
        // Listeners are keyed by class name, so registering a second instance of the same class
        // replaces the first.
        String key = listener.getClass().getName();
        synchronized (listeners){
            listeners.put(key, listener);
        }
    }

    public synchronized void unregisterSocketListener(SocketListener listener){
        String key = listener.getClass().getName();
        synchronized (listeners){
            //같은 클래스의 새 인스턴스가 등록되어 있으면 그대로 둔다
            if (listeners.get(key) == listener)
                listeners.remove(key);
        }
    }

    /**
     * The subclass's own onThrow runs first, then each registered listener's, under the listeners
     * lock.
     */
    private void onThrow(Throwable e){
        this.onThrow(this, e);
        synchronized (listeners){
            for(SocketListener listener : listeners.values()){
                listener.onThrow(this, e);
            }
        }
    }
    // END 소켓 리스너 함수//////////////////////////////////////////////////////////////////////////////////////////////////////////////


    //앱의 버전 코드를 가져옴
    private int getVersionCode(){
        // Stays 0 if the package lookup fails.
        int versionCode = 0;

        try {
            versionCode = mGlobalContext.getPackageManager().getPackageInfo(mGlobalContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    private void closeApp()
    {
        // Vibrates and then waits 1 s on the calling thread. Nothing here stops the process: it
        // only sends onThrow with a Throwable whose message is "closeApp" to the subclass and the
        // listeners.
        Vibrator vib = (Vibrator) mGlobalContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null)
            vib.vibrate(1000);

        try
        {
            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.onThrow(new Throwable("closeApp"));
    }
}
