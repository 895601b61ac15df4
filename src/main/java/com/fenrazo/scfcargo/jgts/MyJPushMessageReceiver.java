/*
 * Receives JPush results for tag, tag-check and alias operations and passes each one, with its
 * context, to the shared PushResultHandler instance. The JPush base receiver then does its own
 * handling.
 */
package com.fenrazo.scfcargo.jgts;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.app.push.PushResultHandler;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage
            jPushMessage) {

        // The app handler runs first and the base class second; the other two callbacks keep the
        // same order.
        PushResultHandler.getInstance().onTagOperatorResult(context, jPushMessage);

        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage
            jPushMessage) {
        PushResultHandler.getInstance().onCheckTagOperatorResult(context,jPushMessage);

        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage
            jPushMessage) {
        PushResultHandler.getInstance().onAliasOperatorResult(context,jPushMessage);

        super.onAliasOperatorResult(context, jPushMessage);
    }
}
