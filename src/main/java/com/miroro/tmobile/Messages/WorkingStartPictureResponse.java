package com.miroro.tmobile.Messages;

/**
 * Reply of the outfit picture upload over HTTP, not a socket message. data reuses BasicMessage
 * and stays null until set.
 */
public class WorkingStartPictureResponse {
    private boolean result = false;         // 업로드 결과
    private String result_msg = null;       // 실패 메시지
    private BasicMessage data = null;       // 복장확인 결과

    public boolean isResult() {
        return result;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public BasicMessage getData() {
        return data;
    }
}
