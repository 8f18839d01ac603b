package com.miroro.tmobile.Messages;

/**
 * One virtual account; both fields stay null until set.
 */
public class VirtualAccountNumber {
    private String bankName = null;//은행명
    private String accountNumber = null;//계좌번호

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
