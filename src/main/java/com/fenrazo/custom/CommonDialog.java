/*
 * Shows a modal dialog in one of two layouts: type 1 has title, content and submit, while type 2
 * adds cancel and an optional code-entry row with a code button. The text setters only store
 * strings; initViews copies them into the views when the dialog is created, so they take effect
 * only if called before the first show. Submit and cancel clicks reach OnDialogClickListener with
 * a boolean, and the code button starts a countdown on itself before calling OnCodeClickListener.
 * No click here dismisses the dialog; the callback receives it so the caller can.
 */
package com.fenrazo.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrazo.common.R;

/**
 * 通用对话框，可输入验证码和不输入验证码两种样式。
 * type:1不输入验证码，2输入验证码
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Null or empty texts keep the layout's own text, except contentText, which is applied even
     * when null.
     */
    private String contentText, submitText, cancelText, titleText, etNameText;//默认为空，不显示
    private TextView contentView, titleView, submitView, cancelView, etNameView;
    private EditText inputView;//输入验证码
    private Button codeButton;//获取验证码
    private LinearLayout etLayout;
    private int dialogType = 2;//对话框类型
    private OnDialogClickListener dialogCallback;
    private OnCodeClickListener codeListener;

    /**
     * type picks the layout and the wiring; a null callback makes submit and cancel clicks do
     * nothing.
     */
    public CommonDialog(@NonNull Context context, int type, String content, OnDialogClickListener callback) {
        super(context, R.style.dialog2);
        this.dialogType = type;
        this.contentText = content;
        this.dialogCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 1 loads the code-entry layout, but only type 2 wires its extra views
        // in initViews.
        if (dialogType == 1) {
            setContentView(R.layout.dialog_commom);
        } else {
            setContentView(R.layout.dialog_commom2);//含验证码的对话框
        }
        initViews();
    }

    public CommonDialog setTitleText(String text) {
        this.titleText = text;
        return CommonDialog.this;
    }

    public CommonDialog setSubmitText(String text) {
        this.submitText = text;
        return CommonDialog.this;
    }

    public CommonDialog setCancelText(String text) {
        this.cancelText = text;
        return CommonDialog.this;
    }

    public CommonDialog setEtNameText(String text) {
        this.etNameText = text;
        return CommonDialog.this;
    }

    public void clearInput() {
        if (inputView != null) {
            inputView.setText("");
        }
    }

    /**
     * Returns "" when inputView is null, which is the case for type 1 and before onCreate.
     */
    public String getInput() {
        if (inputView != null)
            return inputView.getText().toString();
        return "";
    }

    public void setCodeListener(OnCodeClickListener listener) {
        this.codeListener = listener;
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.dialog_title);
        submitView = (TextView) findViewById(R.id.dialog_submit);
        submitView.setOnClickListener(this);

        if (dialogType == 2) {
            cancelView = (TextView) findViewById(R.id.dialog_cancel);
            cancelView.setOnClickListener(this);
            if (!TextUtils.isEmpty(cancelText)) cancelView.setText(cancelText);
            etLayout = (LinearLayout) findViewById(R.id.dialog_etLayout);
            etNameView = (TextView) findViewById(R.id.dialog_etName);
            inputView = (EditText) findViewById(R.id.dialog_et);
            codeButton = (Button) findViewById(R.id.dialog_btnCode);
            // The code row is shown and its button made clickable only when a label was set with
            // setEtNameText.
            if (!TextUtils.isEmpty(etNameText)) {
                etLayout.setVisibility(View.VISIBLE);
                etNameView.setText(etNameText);
                codeButton.setOnClickListener(this);
            }
        }

        contentView.setText(contentText);
        if (!TextUtils.isEmpty(submitText)) submitView.setText(submitText);
        if (!TextUtils.isEmpty(titleText)) titleView.setText(titleText);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dialog_submit) {
            if (dialogCallback != null) dialogCallback.onDialogClick(CommonDialog.this, true);
        } else if (viewId == R.id.dialog_cancel) {
            if (dialogCallback != null) dialogCallback.onDialogClick(CommonDialog.this, false);
        } else if (viewId == R.id.dialog_btnCode) {//获取验证码
            // The countdown starts even when no code listener is set.
            startCountDown();
            if (codeListener != null) {
                codeListener.onCodeClick();
            }
        }
    }

    private void startCountDown() {
        // A new timer is made on each click and no reference to it is kept.
        SmsCodeTimer countTimer = new SmsCodeTimer(codeButton, 60 * 1000, 1000);
        countTimer.start();
    }

    /**
     * 对话框点击回调
     */
    public interface OnDialogClickListener {
        /**
         * submit is true for the submit view and false for cancel.
         */
        void onDialogClick(Dialog dialog, boolean submit);
    }

    /**
     * 验证码点击回调
     */
    public interface OnCodeClickListener {
        void onCodeClick();
    }
}
