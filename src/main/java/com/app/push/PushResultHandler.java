/*
 * Logs the results of push tag and alias operations through a single, lazily created handler. Each
 * callback writes only the message's sequence number and error code, plus the tags or the alias
 * where the operation reports them. Callers pass a Context, but the handler never uses it.
 */
package com.app.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.fenrazo.log.Logger;

/**
 * 推送标签/别名操作结果的处理：记录结果。
 */
public class PushResultHandler {

    private static PushResultHandler instance;

    private PushResultHandler() {
    }

    /**
     * Synchronized, so two threads calling this for the first time at once still get the same
     * single instance.
     */
    public static synchronized PushResultHandler getInstance() {
        if (instance == null) {
            instance = new PushResultHandler();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        Logger.log("推送标签操作结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " tags=" + message.getTags());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Logger.log("推送标签查询结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode());
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        Logger.log("推送别名操作结果 sequence=" + message.getSequence() + " errorCode=" + message.getErrorCode()
                + " alias=" + message.getAlias());
    }
}
