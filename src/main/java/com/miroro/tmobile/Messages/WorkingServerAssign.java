package com.miroro.tmobile.Messages;

/**
 * Load balancer reply over HTTP, not a socket message. IP stays null and Port -1 when absent, so
 * callers fall back to their own server lists.
 */
public class WorkingServerAssign {
    private boolean AssignResult = false;   // 워킹서버 할당 결과
    private String IP = null;               // 워킹서버 아이피
    private int Port = -1;                  // 워킹서버 포트

    public boolean isAssignResult() {
        return AssignResult;
    }

    public String getIP() {
        return IP;
    }

    public int getPort() {
        return Port;
    }
}
