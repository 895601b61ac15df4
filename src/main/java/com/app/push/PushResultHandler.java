package com.app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.fenrazo.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送标签/别名操作结果的处理：记录结果；设置别名因超时或服务繁忙失败时，稍后用同一序号重试。
 */
public class PushResultHandler {

    // 超时
    private static final int ERROR_TIMEOUT = 6002;
    // 服务繁忙
    private static final int ERROR_BUSY = 6014;
    // 每个序号最多重试次数
    private static final int MAX_RETRY = 3;
    // 重试间隔
    private static final long RETRY_DELAY = 60 * 1000L;

    private static PushResultHandler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // 序号 -> 已重试次数
    private final Map<Integer, Integer> retryCounts = new HashMap<>();

    private PushResultHandler() {
    }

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

    public synchronized void onAliasOperatorResult(Context context, JPushMessage message) {
        final int sequence = message.getSequence();
        final String alias = message.getAlias();
        int errorCode = message.getErrorCode();
        if (errorCode == 0) {
            Logger.log("推送别名设置成功 sequence=" + sequence);
            retryCounts.remove(sequence);
            return;
        }
        Logger.log("推送别名设置失败 sequence=" + sequence + " errorCode=" + errorCode);
        if ((errorCode != ERROR_TIMEOUT && errorCode != ERROR_BUSY) || alias == null) {
            retryCounts.remove(sequence);
            return;
        }
        Integer count = retryCounts.get(sequence);
        int done = count == null ? 0 : count;
        if (done >= MAX_RETRY) {
            retryCounts.remove(sequence);
            return;
        }
        retryCounts.put(sequence, done + 1);
        final Context appContext = context.getApplicationContext();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAlias(appContext, sequence, alias);
            }
        }, RETRY_DELAY);
    }
}
