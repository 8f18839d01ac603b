/*
 * Request with type ASSIGNMENT_WORKING_SERVER_REQUEST from WORKER, sending only a line number.
 */
package com.miroro.tmobile.Messages;

public class AssignmentWorkingServerRequest {
    private int type = CommonMessageField.Type.ASSIGNMENT_WORKING_SERVER_REQUEST;
    private int who = CommonMessageField.Who.WORKER;

    private String lineNumber;

    public AssignmentWorkingServerRequest(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}
