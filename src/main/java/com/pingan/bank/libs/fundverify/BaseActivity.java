/*
 * Base activity that owns an optional blocking dialog and answers every callback with null.
 * Subclasses assign lockDialog and show or hide it through showLock and hideLock.
 */
package com.pingan.bank.libs.fundverify;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class BaseActivity extends FragmentActivity implements ResultCallback {
	protected Dialog lockDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The dialog is shown only when one exists and is not already visible. A failure to show is
	 * logged rather than thrown; hideLock follows the same rule in reverse.
	 */
	public void showLock(){
		if(this.lockDialog != null && !this.lockDialog.isShowing()){
			try {
				this.lockDialog.show();
			} catch (Exception ex){
				Log.e("Dialog", "Show error: "+ex.getMessage());
			}
		}
	}
	
	public void hideLock() {
		if(this.lockDialog != null && this.lockDialog.isShowing()){
			try {
				this.lockDialog.dismiss();
			} catch (Exception ex){
				Log.e("Dialog", "Hide error: "+ex.getMessage());
			}
		}
	}

	/**
	 * 回调接口
	 */
	@Override
	public Bundle callback(Bundle data) {
		return null;
	}
}
