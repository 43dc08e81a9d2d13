/*
 * Stand-in for the BluePay SDK (a billing service): how Client.init ended.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String code, String obj);
}
