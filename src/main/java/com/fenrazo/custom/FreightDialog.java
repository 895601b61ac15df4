/*
 * Shows a demurrage fee summary: a title, three buttons, read-only fee rows, an optional bill link
 * and an editable payment amount. The constructor and setDemurrageInfo only store strings;
 * initViews copies them into the views once, when the dialog is created, so the info must be set
 * before the first show. Clicks on the bill link, the second submit button and cancel are
 * forwarded to OnFreightClickListener with the dialog itself, and getPayCost reads the amount the
 * user typed. No click here dismisses the dialog.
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
import android.widget.TextView;

import com.fenrazo.common.R;

/**
 * 滞期费对话框
 */
public class FreightDialog extends Dialog implements View.OnClickListener {
    private String titleText;// 标题
    private String submitText, submit2Text, cancelText;// 默认为空，不显示
    private TextView titleView;// 标题
    private Button submitButton, submit2Button, cancelButton;// 确定、不确定和取消按钮
    private OnFreightClickListener listener;// 监听点击事件
    private TextView demurrageTimeView, demurrageView, realTonsView, realCostView, totalCostView, seeView;
    private EditText payCostEdit;
    /**
     * Each value replaces the layout's text only when non-empty; null or empty leaves the layout's
     * default.
     */
    private String demurrageTimeText, demurrageText, realTonsText, realCostText, totalCostText;
    /**
     * True when setDemurrageInfo received a non-empty comConSonIds; decides whether the bill link
     * shows.
     */
    private boolean showSee;

    public FreightDialog(@NonNull Context context, String title, OnFreightClickListener listener) {
        super(context, R.style.dialog2);
        this.titleText = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vdialog_commom);
        initViews();
    }

    /**
     * Every id looked up here must exist in vdialog_commom, since the results are used without
     * null checks.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        submitButton = (Button) findViewById(R.id.dialog_submit);
        submit2Button = (Button) findViewById(R.id.dialog_submit2);
        submitButton.setOnClickListener(this);
        submit2Button.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(cancelText))
            cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(submitText))
            submitButton.setText(submitText);
        if (!TextUtils.isEmpty(submit2Text))
            submit2Button.setText(submit2Text);
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);

        demurrageTimeView = (TextView) findViewById(R.id.dialog_tv_demurrageTime);
        demurrageView = (TextView) findViewById(R.id.dialog_tv_demurrage);
        realTonsView = (TextView) findViewById(R.id.dialog_tv_realTons);
        realCostView = (TextView) findViewById(R.id.dialog_tv_realCost);
        totalCostView = (TextView) findViewById(R.id.dialog_tv_totalCost);
        seeView = (TextView) findViewById(R.id.dialog_tv_see);
        payCostEdit = (EditText) findViewById(R.id.dialog_et_payCost);
        seeView.setOnClickListener(this);

        if (!TextUtils.isEmpty(demurrageTimeText))
            demurrageTimeView.setText(demurrageTimeText);
        // Adds a per-ton-per-day unit, so "12.5" is shown as "12.5 元/吨·天".
        if (!TextUtils.isEmpty(demurrageText))
            demurrageView.setText(demurrageText + " 元/吨·天");
        if (!TextUtils.isEmpty(realTonsText))
            realTonsView.setText(realTonsText);
        if (!TextUtils.isEmpty(realCostText))
            realCostView.setText(realCostText);
        if (!TextUtils.isEmpty(totalCostText))
            totalCostView.setText(totalCostText);
        // Visibility is set both ways, so the layout's default never decides it.
        if (showSee) {
            seeView.setVisibility(View.VISIBLE);
        } else {
            seeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // dialog_submit2 maps to onSubmitClick; with a null listener every click is ignored.
        int viewId = v.getId();
        if (viewId == R.id.dialog_tv_see) {// 查看账单
            if (listener != null) {
                listener.onSeeClick(this);
            }
        } else if (viewId == R.id.dialog_submit2) {
            if (listener != null) {
                listener.onSubmitClick(this);
            }
        } else if (viewId == R.id.dialog_cancel) {
            if (listener != null) {
                listener.onCancelClick(this);
            }
        }
    }

    /**
     * 设置滞期费信息
     */
    public void setDemurrageInfo(String demurrageTime, String demurrage, String realTons, String realCost, String totalCost, String comConSonIds) {
        this.demurrageTimeText = demurrageTime;
        this.demurrageText = demurrage;
        this.realTonsText = realTons;
        this.realCostText = realCost;
        this.totalCostText = totalCost;
        // Only whether comConSonIds is empty is kept: null or "" hides the bill link, any other
        // string such as "7" shows it.
        if (TextUtils.isEmpty(comConSonIds)) {
            showSee = false;
        } else {
            showSee = true;
        }
    }

    /**
     * 点击回调接口
     */
    public interface OnFreightClickListener {
        void onSeeClick(FreightDialog dialog);// 查看运单

        void onSubmitClick(FreightDialog dialog);// 确认当前滞期费

        void onCancelClick(FreightDialog dialog);// 取消

    }

    /**
     * Valid only after onCreate, because payCostEdit is assigned in initViews and is null before.
     */
    public double getPayCost() {
        if (!TextUtils.isEmpty(payCostEdit.getText())) {
            // Double.parseDouble trims spaces and returns 12.5 for "12.5", but throws
            // NumberFormatException for text such as "abc" or ".".
            return Double.parseDouble(payCostEdit.getText().toString());
        } else {
            // Empty input counts as zero.
            return 0;
        }
    }
}
