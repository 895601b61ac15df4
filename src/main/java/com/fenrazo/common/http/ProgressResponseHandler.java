/*
 * Response handler for the older async client that shows a modal loading dialog while a request
 * runs. onStart shows the dialog if it is not already up. onSuccess and both onFailure overloads
 * dismiss it first, then pass the body or error to the abstract handleSuccess or handleError.
 * Success content is also handed to a ConvertData built with the request url and parameters.
 */
package com.fenrazo.common.http;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.ta.util.http.AsyncHttpResponseHandler;

import java.util.Map;

public abstract class ProgressResponseHandler extends
        AsyncHttpResponseHandler {
    
    private Context context;
    private ApiClient apiClient;
    private String url;
    private Map<String, Object> params;
    private AlertDialog progressDialog; // 进度提示框
    
    private String requestTag; // 请求标记
    
    public ProgressResponseHandler(Context context, ApiClient apiClient, String url,
            Map<String, Object> params, String requestTag) {
        
        this.context = context;
        this.apiClient = apiClient;
        this.url = url;
        this.params = params;
        this.requestTag = requestTag;
        
        // The dialog is created here but shown only in onStart; the no-background style and
        // loading layout replace the standard alert look.
        this.progressDialog = new AlertDialog.Builder(this.context, R.style.Dialog_noBackground).setView(R.layout.dialog_loading_progress).create();
        progressDialog.setCanceledOnTouchOutside(false);// 此处强制不能点击外面部分
    }
    
    /**
     * 覆盖父类方法
     */
    @Override
    public void onStart() {
        super.onStart();
        // The isShowing check stops a repeated start from showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }
    
    /**
     * 覆盖父类方法
     */
    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        
        // The ConvertData object is discarded, so only what its constructor does with the content,
        // url and params has any effect.
        new ConvertData(content, url, params);
        this.handleSuccess(content);
    }
    
    /**
     * 覆盖父类方法
     */
    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        
        this.handleError(error, content);
    }
    
    /**
     * 覆盖父类方法
     */
    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        
        // This overload has no body text, so handleError receives null content.
        this.handleError(error, null);
    }
    
    /**
     * 覆盖父类方法
     */
    @Override
    public void onFinish() {
        super.onFinish();
    }
    
    public abstract void handleSuccess(String content);
    
    public abstract void handleError(Throwable error, String content);
}
