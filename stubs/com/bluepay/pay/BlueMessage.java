/*
 * Stand-in for the BluePay SDK (a billing service): the result of a pay call.
 */
package com.bluepay.pay;

public class BlueMessage {
    private final int code;
    private final String desc;

    BlueMessage(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
