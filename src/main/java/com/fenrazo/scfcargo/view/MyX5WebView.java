/*
 * A WebView that runs the app's web pages and turns custom links into native actions. tel links
 * open the dialer, and hy links offer a two-choice dialog. scf links start or finish wallet, card
 * and freight screens, and any other URL loads in place. A child overlay shows load progress and
 * hides at 100 or on an error. When interception is on, each finished page whose URL differs from
 * the last reported one is posted on EventBus in a TagHolder. The view's tag is read as input: a
 * Long for hy links, or the string firstin_activity when finishing.
 */
package com.fenrazo.scfcargo.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrazo.common.activity.PostActivity;
import com.fenrazo.common.activity.wallet.FirstSetPayPasswordActivity;
import com.fenrazo.common.activity.wallet.GeneralPayActivity;
import com.fenrazo.common.activity.wallet.SetPayPasswordActivity;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.cargo.BindRechargecardcardActivity;
import com.fenrazo.scfcargo.activity.cargo.EditFreightActivity;
import com.fenrazo.scfcargo.activity.cargo.FreightWebActivity;

import org.greenrobot.eventbus.EventBus;

public class MyX5WebView extends WebView {

	/**
	 * Starts empty, so the first finished page with a URL is reported; after that only a URL
	 * change posts. For example, loading A and then A again posts once, B then posts, and going
	 * back to A posts again.
	 */
	private String lastUrl="";
	private boolean interceptEnabled;
	public void setIsintercept(boolean interceptEnabled) {
		this.interceptEnabled=interceptEnabled;
	};
	private View loadingView;
	private TextView progressText;
	private Context context;
	/**
	 * Appended straight to the external storage path in initSettings, so it must be set before
	 * initSettings runs and should begin with a path separator.
	 */
	private String cacheDir;
	public MyX5WebView(Context context,String cacheDir,ViewGroup layout) {
		
		// Instance field initializers, including webViewClient and chromeClient, run right after
		// super returns, so both clients already exist when they are attached below.
		super(context);
		this.context=context;
		this.cacheDir=cacheDir;
	    this.setWebViewClient(webViewClient);
	    this.setWebChromeClient(chromeClient);
	    initSettings();
	    
		// Must run before any URL loads, because the progress and error callbacks use loadingView
		// and progressText.
		addLoadingView(context,layout);
	}

	private void addLoadingView(Context context, ViewGroup layout){
	    try {
	        this.setClickable(true);
	        this.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Returning false leaves the event unconsumed, so the WebView still handles
	                // scrolling, zoom and taps itself.
	                return false;
	            }
	        });
	        // Inflated without attaching and then added by hand below, so the overlay becomes a
	        // child of this view and is drawn over the page.
	        loadingView = LayoutInflater.from(this.context).inflate(R.layout.webview_loading_progress, this, false);
	        progressText = (TextView) loadingView.findViewById(R.id.textView);
	        this.addView(loadingView);
	    } catch (Resources.NotFoundException e1) {
	        e1.printStackTrace();
	    }
	}

	private WebViewClient webViewClient=new WebViewClient(){  
		
		 @Override  
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	           // Only the scheme picks the branch. Every path ends at return true, so the WebView
	           // never navigates on its own, and plain URLs are loaded through loadUrl at the end.
	           Uri uri=Uri.parse(url);
	           if(uri.getScheme().equals("tel"))
	           {
	        	   Intent intent=new Intent(Intent.ACTION_DIAL, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyX5WebView.this.context.startActivity(intent);
	           }
	           else if(uri.getScheme().equals("hy"))
	           {

				   AlertDialog.Builder builder= new AlertDialog.Builder(MyX5WebView.this.context);
				   // The item index maps to the mode passed on: index 0, the first item, sends "1"
				   // and index 1 sends "2". Each is sent together with the Long held in the view's
				   // tag.
				   builder.setItems(new String[]{"历史轨迹", "实时位置"}, new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   // A choice only acts when the tag is a Long; the context must then be a
						   // FreightWebActivity, since it is cast to one.
						   if (MyX5WebView.this.getTag() != null && MyX5WebView.this.getTag() instanceof Long) {
							   switch (which) {
								   case 0:
									   ((FreightWebActivity) context).ToShipMonitor("1",(Long) MyX5WebView.this.getTag());
									   break;
								   case 1:
									   ((FreightWebActivity) context).ToShipMonitor("2",(Long) MyX5WebView.this.getTag());
									   break;
								   default:
									   break;
							   }
						   }
						   dialog.dismiss();
					   }
				   });
				   builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   dialog.dismiss();
					   }
				   });
				   builder.create().show();
			   }
	           else if(uri.getScheme().equals("scf"))
	           {
	        	   
	        	   // The link's authority names the action. An authority not listed below does
	        	   // nothing, and the link is still consumed.
	        	   if (uri.getAuthority().equals("finishActivity")) {
					   // A tag of firstin_activity means the first-time pay password screen opens
					   // before the host activity finishes.
					   if(MyX5WebView.this.getTag()!=null && MyX5WebView.this.getTag().equals("firstin_activity")) {
						   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, FirstSetPayPasswordActivity.class));
					   }
					   ((Activity)MyX5WebView.this.context).finish();
				   } else if (uri.getAuthority().equals("bindCard")) {
				 //去绑卡
	        		   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, BindRechargecardcardActivity.class).putExtra("firstin_activity", "bindCard"));
	        	   } else if (uri.getAuthority().equals("setPayPassword")) {
	        //设置密码
		        		   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, SetPayPasswordActivity.class));
		        		   ((Activity)MyX5WebView.this.context).finish();
		        	   } 
	        	   else if (uri.getAuthority().equals("goToBindCardActivityNoParam")) {  
	        		   //重新回到绑卡界面
		        		   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, BindRechargecardcardActivity.class).putExtra("firstin_activity", "bindCard"));
		        		   // When the host is already the bind-card screen, it finishes so the new
		        		   // instance replaces it instead of stacking on it.
		        		   if(MyX5WebView.this.context instanceof BindRechargecardcardActivity)
		        		   {
		        			   ((Activity)MyX5WebView.this.context).finish();
		        		   }
		        	   }
	        	   else if (uri.getAuthority().equals("payFreight")) {
	        	   		
	        		   String walletId = uri.getQueryParameter("walletId");
	        		   // A missing or empty walletId query parameter skips the payment screen; the
	        		   // same rule holds for freightId and cargoId below.
	        		   if(!TextUtils.isEmpty(walletId))
	        		   {
	        			   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, GeneralPayActivity.class).putExtra("walletId", walletId).putExtra("title", "订单信息"));
	        		   } 
	        	   }
	        	   else if (uri.getAuthority().equals("saveBeef")) {
	        		   String freightId = uri.getQueryParameter("freightId");
	        		   if (!TextUtils.isEmpty(freightId)) {
	        			   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, PostActivity.class).putExtra("freightId", freightId).putExtra("mTag", "cargo"));
	        		   }
	        	   }
	        	   else if(uri.getAuthority().equals("editFreight")){
	        		   String cargoId = uri.getQueryParameter("cargoId");
	        		   if(!TextUtils.isEmpty(cargoId)){
						   // cargoId is passed on as a long, so the link must carry a decimal
						   // number; for example, cargoId=42 becomes 42L.
						   MyX5WebView.this.context.startActivity(new Intent(MyX5WebView.this.context, EditFreightActivity.class).putExtra("cargoId", Long.parseLong(cargoId)));
					   }
				   }
	           }
	           else
	           {
	        	   view.loadUrl(url);  
	           }
	           return true;  
		 }
		 
		 @Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			// Stored credentials are used only when the handler allows them and exactly a username
			// and a password are saved for this host and realm; otherwise the request is
			// cancelled.
			if (handler.useHttpAuthUsernamePassword()) {
				String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
				if (credentials != null && credentials.length == 2) {
					handler.proceed(credentials[0], credentials[1]);
					return ;
				}
			}
			handler.cancel();
			return ;
		}
		 
		 @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
	        // Hiding the overlay here stops it from staying over a page that failed to load.
	        if(loadingView.getVisibility()!= View.GONE) {  
	        	loadingView.setVisibility(View.GONE);  
	        }
		}
		 @Override  
	       public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
	           // Every certificate error cancels the load, so such pages never display.
	           handler.cancel();
	       }
		 @Override
		public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
		 @Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("testWebview====>  "+url);
		}
	};

	private WebChromeClient chromeClient=new WebChromeClient() {
				 @Override  
			       public void onProgressChanged(WebView view, int newProgress) {  
			           // At 100 the overlay hides; below that it shows with the percentage, so 45
			           // gives 45%加载中....
			           if(newProgress == 100) {  
			               if(loadingView.getVisibility()!= View.GONE) {  
			                   loadingView.setVisibility(View.GONE);  
			               }  
							// The post tells EventBus subscribers which page is now loaded;
							// lastUrl keeps a reload of the same URL from posting twice.
							if(interceptEnabled){
								if (!lastUrl.equals(view.getUrl())) {
									lastUrl=view.getUrl();
									TagHolder holder=new TagHolder();
									 holder.setName(view.getUrl());
									 EventBus.getDefault().post(holder);
								}
							}
							
			               
			           } else {  
			               if(loadingView.getVisibility() != View.VISIBLE) {  
			            	   loadingView.setVisibility(View.VISIBLE);  
			               }  
			               progressText.setText(newProgress + "%加载中...");
			           }  
			           
			       }  
				 
			 @Override  
				 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
					 return super.onJsAlert(view, url, message, result);
				 }
				 
			 @Override  
				 public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {  
					 return super.onJsConfirm(view, url, message, result);
				 }
			 
			 @Override  
				 public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, 
						 JsPromptResult result) {  
					 return super.onJsPrompt(view, url, message, defaultValue, result);
				 }
			};

	private void initSettings(){
		WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Without a cacheDir, the cache and database paths and the cache mode stay at the
        // WebView's defaults.
        if (!TextUtils.isEmpty(cacheDir)) {
        	webSettings.setAppCachePath(Environment.getExternalStorageDirectory() + cacheDir);// 设置  Application Caches 缓存目录
        	webSettings.setDatabasePath(Environment.getExternalStorageDirectory() + cacheDir); // 数据库缓存路径
      	  // Connectivity is checked only once, at construction, so a view built offline keeps
      	  // preferring the cache after the network returns.
      	  if (NetworkUtil.isNetworkAvailable()) {
              //根据cache-control决定是否从网络上取数据。
      		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
          } else {
              //没网，则从本地获取，即离线加载
      		  webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
          }
        }
	}
}
