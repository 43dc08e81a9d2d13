/*
 * Wraps a private SharedPreferences file named gump behind one lazily created shared instance. It
 * stores the app id, login types, quick-registration credentials, bind and exchange display state,
 * and a comma-separated list of push ids. Each setter writes synchronously with commit.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * @description Gpp sharedpreference
 */
public class GumpPreference {

    private static final String preferenceName = "gump";

    private SharedPreferences sp = null;
    private static GumpPreference preference = null;


    /**
     * Account type codes saved through setAutoLoginType and setLastPassportType; both getters
     * return -1 when nothing is stored.
     */
    public  static final int ACCOUNT_TYPE_REG=1;
    public  static final int ACCOUNT_TYPE_QUICK_REG=4;
    public  static final int ACCOUNT_TYPE_VK=6;
    public  static final int ACCOUNT_TYPE_FB=5;
    public static final int ACCOUNT_TYPE_FB_WEB=7;

    private GumpPreference(final Context context) {
        sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * instance.
     */
    public static GumpPreference getPreference(final Context context) {
        if (preference == null) {
            preference = new GumpPreference(context);
        }
        return preference;
    }

    public String getAppId(){
        // Returns No_value, not null, when no app id has been saved.
        return sp.getString("appId", "No_value");
    }


    public int getAutoLoginType(){
        return sp.getInt("login_type", -1);
    }

    public int getLastPassportType(){
        return sp.getInt("last_login_type", -1);
    }

    public String getQuickUName(){
        return sp.getString("quick_uname", "");
    }

    public String getQuickPwd(){
        return sp.getString("quick_pwd", "");
    }

    public void setAppId(String appId) {
        sp.edit().putString("appId", appId).commit();
    }

    public void setAutoLoginType(int type){
         sp.edit().putInt("login_type", type).commit();
    }
    public void setQuickUName(String uname){
        sp.edit().putString("quick_uname", uname).commit();
    }

    public void setQuickPwd(String pwd){
        sp.edit().putString("quick_pwd", pwd).commit();
    }
    public void setLastPassportType(int type){
        sp.edit().putInt("last_login_type", type).commit();
    }



    /**
     * Removes every key in the file, including the push ids and the exchange timestamp.
     */
    public void clear() {
        sp.edit().clear().commit();
    }

    public boolean isShowBind(){
        return sp.getBoolean("show_bind",true);
    }
    public void setShowBind(boolean showBind){
         sp.edit().putBoolean("show_bind",showBind).commit();
    }

    public boolean isShowExchange(){
        // True once more than 86,400,000 ms (24 hours) have passed since the saved time; with
        // nothing saved the time reads as 0, so the result is true.
        return (System.currentTimeMillis()-sp.getLong("show_exchange_time",0))>24*60*60*1000;
    }

    public void setShowExchangeTime(long showExchangeTime){
        sp.edit().putLong("show_exchange_time",showExchangeTime).commit();
    }

    /**
     * Appends without checking for duplicates: adding a to an empty list gives a, then b gives
     * a,b, and a again gives a,b,a.
     */
    public void updatePushIds(String newPushId){
    	String pushIds = getPushIds();
    	StringBuilder builder = new StringBuilder(pushIds);
    	builder.append(pushIds.length() == 0 ? newPushId : "," + newPushId);
    	sp.edit().putString("push_ids", builder.toString()).commit();
    }
    public String getPushIds(){
    	return sp.getString("push_ids", "");
    }
}
