/*
 * An AsyncTask base class that shows a loading ProgressDialog in onPreExecute and cancels it in
 * onPostExecute, so subclasses that override these must call super. executeIfNetOk shows a toast
 * and does nothing when there is no network; otherwise it runs the task on a shared pool.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class ProgressAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	Context context;
	private boolean showProgress = true;
	ProgressDialog dialog = null;

	public ProgressAsyncTask(Context context) {
		this(context, true);
	}

	public ProgressAsyncTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (showProgress){
			dialog = ProgressDialog.show(context, "", ResUtil.getString(context, "loading"));
		}
		super.onPreExecute();
	}
	
	private boolean checkNet(){
		boolean netState = Utils.checkNetwork(context);
		if(!netState){
			Toast.makeText(context, ResUtil.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
		}
		return netState;
	}
	
	public void executeIfNetOk(){
	    if(checkNet()){
	        executeOnExecutor(threadPool);
	    }
	}
	
	public void executeOnExecutor(Executor exec){
	    // executeOnExecutor is available only from Honeycomb on; older devices fall back to
	    // execute() and ignore exec.
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
	        super.executeOnExecutor(exec);
        }else{
            execute();
        }
	}
	    /**
	     * One fixed pool of 10 threads is shared by every instance.
	     */
	    public static ThreadPoolExecutor threadPool=(ThreadPoolExecutor)Executors.newFixedThreadPool(10);
}
