/*
 * Reacts to JPush broadcasts by their action. A received notification raises the app icon badge
 * while the app is in the background, and an opened one is ignored. A custom message is stored in
 * GlobalApplication and, when the current screen is a BaseActivity, shown there as a dialog. Any
 * exception is caught and printed, so a bad broadcast only drops that message.
 */
package com.fenrazo.scfcargo.jgts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.badge.BadgeUtil;
import com.fenrazo.log.Logger;
import com.fenrazo.util.ViewUtils;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                // The count lives on the GlobalApplication singleton, so each background
                // notification adds one to the running total (3 becomes 4) and the whole total is
                // pushed to the badge.
                if(!ViewUtils.isAppInForeground()){
                    GlobalApplication.getInstance().badgeCount++;
                    BadgeUtil.setBadgeCount(context, GlobalApplication.getInstance().badgeCount);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // nothing to do when a notification is opened
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

                String title = bundle.getString(JPushInterface.EXTRA_TITLE);
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);

                String taskId = null;
                String msgId = null;
                if(extraStr!=null){
                    JSONObject extraJason = new JSONObject(extraStr);
                    // JSONObject.getString throws when a key is absent, so extras lacking taskId
                    // or msgId end in the catch block, and the message is neither stored nor
                    // shown.
                    taskId = extraJason.getString("taskId");
                    msgId = extraJason.getString("msgId");
                }

                if (title == null || message == null || taskId == null || msgId == null) return;

                GlobalApplication.getInstance().addNotificationDto(title, message, taskId, msgId);

                Activity activity = ViewUtils.getCurrentActivity();
                Logger.log("弹窗测试 a=" + activity);

                if (activity != null && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.showJgtuDialog(title, message, taskId, msgId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
