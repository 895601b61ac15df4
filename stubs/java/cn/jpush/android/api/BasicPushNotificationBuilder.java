// Stand-in for JPush's BasicPushNotificationBuilder (cn.jpush.android.api): notification settings.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    /** Small icon shown in the status bar. */
    public int statusBarDrawable;

    protected final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
