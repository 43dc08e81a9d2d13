/*
 * Stand-in for the BluePay SDK (a billing service): how a pay call ended. Action 1 is a finished
 * payment (code 200 paid), action 2 a failed one.
 */
package com.bluepay.pay;

import java.io.Serializable;

public abstract class IPayCallback implements Serializable {
    public abstract void onFinished(int action, BlueMessage message);
}
