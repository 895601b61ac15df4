/*
 * Hosts the verification flow. On start it prepares the HTTP queue, a secure transparent window, a
 * padded container and a loading dialog, then turns the launch extras into a form. When the
 * supplied sign matches, it opens the first screen through callback. After that, fragments drive
 * the activity by sending Bundles whose type key shows or hides the dialog, switches screens or
 * goes back. Leaving the activity clears cookies and cancels pending requests.
 */
package com.pingan.bank.libs.fundverify;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pingan.bank.libs.http.HttpManager;
import com.pingan.bank.libs.fundverify.model.VerifyDataHolder;
import com.pingan.bank.libs.fundverify.model.VerifyForm;
import com.pingan.bank.libs.fundverify.util.SignUtil;
import com.pingan.bank.libs.fundverify.ui.ModifyPasswordFragment;
import com.pingan.bank.libs.fundverify.ui.PhoneVerifyFragment;
import com.pingan.bank.libs.fundverify.ui.ResetPasswordFragment;
import com.pingan.bank.libs.fundverify.ui.SetPasswordFragment;

public class FundVerifyActivity extends BaseActivity {
	private VerifyFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before any fragment calls HttpManager.addToQueue, which throws
		// otherwise. Repeat calls to init are ignored.
		HttpManager.init(this);
		
		// 设置禁止截屏
		if(!Config.allowScreenshots){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取得屏幕尺寸
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 设置窗体透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		LinearLayout ll = new LinearLayout(this);
		ll.setId(4368);
		
		LinearLayout lll = new LinearLayout(this);
		// callback adds and replaces every fragment in the view with this id, so the two must stay
		// in step.
		lll.setId(4369);
		lll.setOrientation(LinearLayout.VERTICAL);
		// The inner container takes the full screen size, with 5% of the width as padding on each
		// side. On a 1080-pixel-wide screen that is 54 pixels per side, leaving 972 for the
		// centred content.
		lll.setLayoutParams(new LinearLayout.LayoutParams((int)(metrics.widthPixels * 1), (int)(metrics.heightPixels * 1)));
		lll.setPadding((int)(metrics.widthPixels * 0.05), 0, (int)(metrics.widthPixels * 0.05), 0);
		lll.setGravity(Gravity.CENTER);
		
		ll.addView(lll);
		
		// 设置内容视图
		setContentView(ll);
		
		if (Build.VERSION.SDK_INT >= 11) {
			this.lockDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Panel);
		} else {
			this.lockDialog = new ProgressDialog(this);
		}
		((ProgressDialog)this.lockDialog).setMessage("加载中...");
		((ProgressDialog)this.lockDialog).setCanceledOnTouchOutside(false);		
		
		// Without any extras, the activity ends at once with result code 4098.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("data")){
				VerifyDataHolder holder = (VerifyDataHolder)bundle.getSerializable("data");
				VerifyForm form = new VerifyForm();
				
				// These five keys are read unconditionally, so they are required; only orig is
				// checked before it is read.
				form.setOrderId(holder.getData().get("orderid").toString());
				form.setP2PCode(holder.getData().get("P2PCode").toString());
				form.setThirdCustId(holder.getData().get("thirdCustId").toString());
				form.setCustAccId(holder.getData().get("custAccId").toString());			
				form.setMobile(holder.getData().get("mobile").toString());
				
				if (holder.getData().containsKey("orig")) {
					form.setOrig(holder.getData().get("orig").toString());
				}
				
				// The form is stored back into the same extras under form_data, so the Bundle
				// passed to callback, and from there to the fragment, carries it.
				bundle.putSerializable("form_data", form);
			}
			
			if (bundle.containsKey("source")) {
				// A screen opens only when a sign extra is present and matches, ignoring case, the
				// sign computed over source. If there is no type extra, the flow starts at phone
				// verification; if the sign is missing or does not match, no fragment is added.
				String sig = SignUtil.computeSign(this, bundle.getString("source"));
				if (bundle.containsKey("sign") && bundle.getString("sign").equalsIgnoreCase(sig)){
					if (bundle.containsKey("type")) {
						bundle.putInt("type", bundle.getInt("type"));
					}else{
						bundle.putInt("type", VerifyFragment.TYPE_VERIFY);
					}
					
					this.callback(bundle);
				}
			}
		}else{
			setResult(4098);
			finish();
		}
	}

	/**
	 * 处理后退按钮
	 */
	@Override
	public void onBackPressed() {
		// Back is handed to the current fragment, which decides whether to exit. With no fragment,
		// the press is ignored and the activity stays open.
		if (fragment != null) {
			fragment.onBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	this.onBackPressed();
                return true;
        }
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Log.d("FundVerify", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("FundVerify", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
	        // 清除cookies
	        Log.i("FundVerify", "!!!clear cookies!!!");
			// This empties the shared cookie store and the WebView cookies, and cancelAll(null)
			// drops every request tagged by addToQueue.
			HttpManager.setupCookies(this);
			HttpManager.cancelAll(null);
		} catch (Exception ex) {
			Log.e("FundVerify", "clear cookies error: "+ex.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * 处理回调
	 */
	@Override
	public Bundle callback(Bundle data) {
		// An absent or unknown type falls to -1 and changes nothing. The transaction is begun up
		// front, but only the screen-changing branches commit it.
		if (data != null) {
			int type = data.getInt("type", -1);
			FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			switch (type) {
				case VerifyFragment.TYPE_FINISH: {
					this.hideLock();
				}
				break;
				case VerifyFragment.TYPE_LOCK: {
					this.showLock();
				}
				break;
				case VerifyFragment.TYPE_VERIFY: {
					this.hideLock();

					// The verify screen is added under the tag default, which TYPE_BACK later
					// looks up to restore it.
					fragment = PhoneVerifyFragment.newInstance(data);
					ft.add(4369, fragment, "default");
					
					try {
						ft.commitAllowingStateLoss();
					} catch (Exception ex){
						Log.e("Fragment", ex.getMessage());
					}
				}
				break;
				case VerifyFragment.TYPE_SETPWD: {
					this.hideLock();

					// If there is no screen yet, the new one is simply added. If the request comes
					// from verification, the verify screen is hidden and the new one is added on
					// the back stack so TYPE_BACK can pop it. Otherwise the current screen is
					// replaced. The modify and reset branches follow the same rule.
					if (fragment == null) {
						fragment = SetPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "setpwd");
					} else if(data.containsKey("type_from") && VerifyFragment.TYPE_VERIFY == data.getInt("type_from")){
						ft.hide(fragment);
						
						fragment = SetPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "setpwd");
						ft.addToBackStack(null);
					} else {
						fragment = SetPasswordFragment.newInstance(data);
						ft.replace(4369, fragment, "setpwd");
					}
					
					try {
						ft.commitAllowingStateLoss();
					} catch (Exception ex){
						Log.e("Fragment", ex.getMessage());
					}
				}
				break;
				case VerifyFragment.TYPE_MODIFY: {
					this.hideLock();

					if (fragment == null) {
						fragment = ModifyPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "modifypwd");
					} else if(data.containsKey("type_from") && VerifyFragment.TYPE_VERIFY == data.getInt("type_from")){
						ft.hide(fragment);
						
						fragment = ModifyPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "modifypwd");
						ft.addToBackStack(null);
					} else {
						fragment = ModifyPasswordFragment.newInstance(data);
						ft.replace(4369, fragment, "modifypwd");
					}
					
					try {
						ft.commitAllowingStateLoss();
					} catch (Exception ex){
						Log.e("Fragment", ex.getMessage());
					}
				}
				break;
				case VerifyFragment.TYPE_RESET: {
					this.hideLock();

					if (fragment == null) {
						fragment = ResetPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "forgetpwd");
					} else if(data.containsKey("type_from") && VerifyFragment.TYPE_VERIFY == data.getInt("type_from")){
						ft.hide(fragment);
						
						fragment = ResetPasswordFragment.newInstance(data);
						ft.add(4369, fragment, "forgetpwd");
						ft.addToBackStack(null);
					} else {
						fragment = ResetPasswordFragment.newInstance(data);
						ft.replace(4369, fragment, "forgetpwd");
					}
					
					try {
						ft.commitAllowingStateLoss();
					} catch (Exception ex){
						Log.e("Fragment", ex.getMessage());
					}
				}
				break;
				
				case VerifyFragment.TYPE_BACK: {
					this.hideLock();
					
					try {
						// Popping synchronously removes the screen pushed from verification. The
						// verify screen is then found by tag, becomes the back-press target again
						// and is shown; any error is only printed.
						this.getSupportFragmentManager().popBackStackImmediate();
						fragment = (VerifyFragment)this.getSupportFragmentManager().findFragmentByTag("default");
						
						ft.show(fragment);
						
						ft.commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
		return super.callback(data);
	}
}
