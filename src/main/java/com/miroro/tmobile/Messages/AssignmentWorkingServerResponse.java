/*
 * Reply with type ASSIGNMENT_WORKING_SERVER_RESPONSE from LOAD_BALANCING_SERVER giving an ip and
 * port to connect to. Both constructors set version to 0; the two-argument one sets driverCode to
 * an empty string, which getCode then returns.
 */
package com.miroro.tmobile.Messages;

public class AssignmentWorkingServerResponse {
    private int type = CommonMessageField.Type.ASSIGNMENT_WORKING_SERVER_RESPONSE;
    private int who = CommonMessageField.Who.LOAD_BALANCING_SERVER;

    /**
     * Public as well as readable through getters, so any holder can reassign ip and port directly.
     */
    public String ip;
    public int port;
    private int version;
    private String driverCode;

    public AssignmentWorkingServerResponse(String ip, int port) {
        this.ip = ip;
        this.port = port;
        this.version = 0;
        this.driverCode = "";
    }

    public AssignmentWorkingServerResponse(String ip, int port, String driverCode) {
        this.ip = ip;
        this.port = port;
        this.version = 0;
        this.driverCode = driverCode;
    }

    public String getIp() { return ip; }
    public int getPort() { return port; }
    public int getVersion() { return version; }
    public String getCode() { return driverCode; }
}
