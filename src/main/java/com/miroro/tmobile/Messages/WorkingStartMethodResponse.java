package com.miroro.tmobile.Messages;

import java.util.ArrayList;

public class WorkingStartMethodResponse {
    private int type = CommonMessageField.Type.WORKING_START_METHOD_RESPONSE;
    private int who = CommonMessageField.Who.WORKING_SERVER;
    private int successYN = -1;
    /**
     * Empty, not null, by default; the failure path reads its length.
     */
    private String successYNMessage = "";

    private boolean pictureYN = false;                              // 복장확인 사진 여부
    private ArrayList<DialogData> pictureDriverTypeList = null;      // 사진 찍어야하는 배차형태 리스트

    /**
     * Keeps -1 when unset, distinct from a 0 or 1 flag.
     */
    private int workMethodDialogYN = -1;                            // 출근 메뉴 선택 다이얼로그 여부
    private ArrayList<WorkMethodDialogMessage> workMethodDialogMessages = null;
    /**
     * Empty when no card is registered; callers call isEmpty on it.
     */
    private String billingKey = "";                                 // 카드 빌링키
    private ArrayList<DialogData> cardPeriodList = null;             // 카드 할부 기간

    private int policySignYN = -1;                                  // 0 : 약관동의 X, 1 : 약관동의 O

    private boolean driverChangeAgencyYN = false;                   // 배차이의 신청 여부
    private String driverChangeAgencyTitle = null;
    private ArrayList<DialogData> driverChangeAgencyList = null;


    public WorkingStartMethodResponse() {
        super();
    }


    public int getType() {
        return type;
    }

    public int getSuccessYN() {
        return successYN;
    }

    public String getSuccessYNMessage() {
        return successYNMessage;
    }

    public boolean isPictureYN() {
        return pictureYN;
    }

    public ArrayList<DialogData> getPictureDriverTypeList() {
        return pictureDriverTypeList;
    }

    public int getWorkMethodDialogYN() {
        return workMethodDialogYN;
    }

    public ArrayList<WorkMethodDialogMessage> getWorkMethodDialogMessages() {
        return workMethodDialogMessages;
    }

    public String getBillingKey() {
        return billingKey;
    }

    public ArrayList<DialogData> getCardPeriodList() {
        return cardPeriodList;
    }

    public int getPolicySignYN() {
        return policySignYN;
    }

    public boolean isDriverChangeAgencyYN() {
        return driverChangeAgencyYN;
    }

    public String getDriverChangeAgencyTitle() {
        return driverChangeAgencyTitle;
    }

    public ArrayList<DialogData> getDriverChangeAgencyList() {
        return driverChangeAgencyList;
    }
}
