/*
 * Base screen for the verification flow. It styles rootView once the activity exists, loads icons
 * from assets, asks its host to show or hide the loading dialog, shows an exit confirmation, and
 * posts a reply to the result endpoint. rootView and callback are not assigned here; until they
 * are, the styling and the lock requests are skipped. The TYPE constants are the codes the host's
 * callback switches on.
 */
package com.pingan.bank.libs.fundverify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.fenrazo.scfcargo.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pingan.bank.libs.fundverify.ui.NetErrorHandler;
import com.pingan.bank.libs.http.HttpManager;
import com.pingan.bank.libs.fundverify.util.DisplayUtil;
import com.pingan.bank.libs.fundverify.util.DrawableUtil;
import com.pingan.bank.libs.fundverify.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class VerifyFragment extends Fragment {
	/** 类型 - 核实 */
	static final int TYPE_VERIFY     = 0x200;
	/** 类型 - 设置密码 */
	static final int TYPE_SETPWD     = 0x201;
	/** 类型 - 修改密码 */
	static final int TYPE_MODIFY     = 0x202;
	/** 类型 - 找回密码 */
	static final int TYPE_RESET      = 0x203;
	/** 类型 - 锁屏开 */
	static final int TYPE_LOCK       = 0x199;
	/** 类型 - 锁屏关 */
	static final int TYPE_FINISH     = 0x198;
	/** 类型 - 后退 */
	static final int TYPE_BACK       = 0x204;
	
	/**
	 * Receives lock and unlock requests; while it is null, those requests are dropped.
	 */
	protected ResultCallback callback;
	protected AlertDialog exitDialog;
	
	protected View rootView;

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		int padding = DisplayUtil.dp(getActivity(), 5);
		if (rootView != null) {
			rootView.setPadding(padding, padding, padding, padding);
			
			GradientDrawable bg = DrawableUtil.getRootBackground(getActivity());
			if(bg != null){
				// setBackground exists only from API 16, so older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					rootView.setBackground(bg);
				} else {
					rootView.setBackgroundDrawable(bg);
				}
			}

			// The layout used as rootView must contain an ImageView with id Button_Back. It
			// receives the logo from assets, scaled to fit inside its bounds.
			ImageView iVBack = (ImageView) rootView.findViewById(R.id.Button_Back);
			iVBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iVBack.setAdjustViewBounds(true);
			iVBack.setImageDrawable(ImageUtil.loadAssetImage(this.getActivity(), "images/pa_logo.png"));
		}
	}

	protected GradientDrawable createButtonBackground() {
		return DrawableUtil.getButtonBackground(this.getActivity());
	}

	protected GradientDrawable createPanelBackground() {
		return DrawableUtil.getPanelBackground(this.getActivity());
	}

	protected GradientDrawable createDisabledButtonBackground() {
		return DrawableUtil.getDisabledButtonBackground(this.getActivity());
	}

	/**
	 * 把第一次请求的应答作为第二个报文发到结果地址。结果地址应答后以结果码 4097 结束，
	 * 应答放在 extra "pay_result_data_back"；失败时只提示。
	 */
	protected void sendSecondPacket(final String firstReply) {
		// The loading dialog is requested before sending and hidden on both success and error, so
		// every way the request ends also clears it.
		showLockRequest();
		HttpManager.addToQueue(new StringRequest(Request.Method.POST, Config.resultUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideLockRequest();
						// The fragment may have been detached by the time the reply arrives, so
						// the result is set only while an activity is attached.
						if (getActivity() != null) {
							getActivity().setResult(4097, new Intent().putExtra("pay_result_data_back", response));
							getActivity().finish();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLockRequest();
						NetErrorHandler.handle(getActivity(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// A null first reply is sent as an empty data field rather than omitted.
				params.put("data", firstReply == null ? "" : firstReply);
				return params;
			}
		});
	}
	
	/**
	 * 加载密码图标
	 */
	protected Drawable loadPasswordIcon() {
		Drawable drawable = null;
		
		try {
			// The stream is closed even if decoding fails. Any IOException makes the method return
			// null, so callers must accept a missing icon.
			InputStream in = getResources().getAssets().open("images/password.png");
			try {
				drawable = Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
			drawable.setBounds(0, 0, DisplayUtil.dp(getActivity(), 25), DisplayUtil.dp(getActivity(), 25));
		} catch (IOException ex) {
		}
		
		return drawable;
	}
	
	/**
	 * 加载手机图标
	 */
	protected Drawable loadPhoneIcon() {
		Drawable drawable = null;
		
		try {
			// Loaded the same way as the password icon, but from the phone image.
			InputStream in = getResources().getAssets().open("images/phone.png");
			try {
				drawable = Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
			drawable.setBounds(0, 0, DisplayUtil.dp(getActivity(), 25), DisplayUtil.dp(getActivity(), 25));
		} catch (IOException ignored) {
		}
		
		return drawable;
	}
	
	/**
	 * 发送显示锁屏请求
	 */
	protected void showLockRequest(){
		if(this.callback != null){
			Bundle data = new Bundle();
			// FundVerifyActivity.callback answers TYPE_LOCK by showing its loading dialog, and
			// TYPE_FINISH from hideLockRequest by dismissing it.
			data.putInt("type", TYPE_LOCK);
			this.callback.callback(data);
		}
	}
	
	/**
	 * 发送隐藏锁屏请求
	 */
	protected void hideLockRequest(){
		if(this.callback != null){
			Bundle data = new Bundle();
			data.putInt("type", TYPE_FINISH);
			this.callback.callback(data);
		}
	}
	
	@SuppressLint("NewApi")
	protected void showExitDialog(){
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Panel);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onExitConfirmed();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try { exitDialog.dismiss(); } catch(Exception ignored) {}
			}
		});
		// The dialog is kept in exitDialog so the cancel button can dismiss it. Confirming calls
		// onExitConfirmed, which does nothing unless a subclass overrides it.
		exitDialog = builder.create();
		
		try {
			// A failure to show is printed rather than thrown.
			exitDialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 处理后退按钮
	 */
	public void onBack() {
	}
	
	/**
	 * 接收确定退出事件
	 */
	protected void onExitConfirmed(){
	}
}
