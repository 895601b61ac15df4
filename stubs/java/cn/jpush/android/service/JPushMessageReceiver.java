// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): receives the results of
// tag and alias operations (action cn.jpush.android.intent.RECEIVE_MESSAGE, declared for this
// receiver in the manifest) and hands them to the callbacks below. The stand-in only ever
// reports alias results (JPushInterface.setAlias).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("cn.jpush.android.PUSH_MESSAGE");
        if (!(message instanceof JPushMessage)) return;
        String operation = intent.getStringExtra("cn.jpush.android.OPERATION");
        if ("alias".equals(operation)) {
            onAliasOperatorResult(context, (JPushMessage) message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
