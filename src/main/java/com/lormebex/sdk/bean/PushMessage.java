/*
 * Plain data holder for a push message's content, link, action code and time interval, with no
 * behaviour.
 */
package com.lormebex.sdk.bean;

public class PushMessage {
    public int id = 0;
    public int viewType;
    public String title;
    public String banner;
    public int action;
    public String link;
    public String body;
    public long timeInterval;

}
