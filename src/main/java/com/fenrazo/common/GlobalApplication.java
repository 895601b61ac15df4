package com.fenrazo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;

import com.fenrazo.common.domain.dto.NotificationDto;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全局应用
 * <p>
 * The app's Application and the one place for state shared by all screens: the logged-in user,
 * the open activities, the push messages not yet answered, the image loader configuration and
 * the app's preferences.
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    // 桌面角标数
    public int badgeCount = 0;
    // 主菜单是否已打开
    public boolean logined = false;

    private ScfUserData userData;
    private LoginStatusCode loginStatus = LoginStatusCode.noLogin;

    // 打开的页面
    private final List<Activity> activityList = new ArrayList<Activity>();
    // 未处理的推送消息，先到的在前
    private final List<NotificationDto> notificationList = new ArrayList<NotificationDto>();

    private ImageLoaderConfiguration imageLoaderConfiguration;
    private SharedPreferences mSharedPreferences;

    // 前台页面
    private WeakReference<Activity> currentActivity;
    private int startedCount = 0;

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Files are shared with other apps through file:// uris (Uri.fromFile); the default VM
        // policy of targetSdk 24 and above would throw FileUriExposedException for them.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        mSharedPreferences = getSharedPreferences("fenrazo", Context.MODE_PRIVATE);

        imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Follows which activity is in front and whether any is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * null when nobody is logged in.
     */
    public ScfUserData getUserData() {
        return userData;
    }

    public void setUserData(ScfUserData userData) {
        this.userData = userData;
    }

    public void setLoginStatus(LoginStatusCode loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every open activity and forgets them.
     */
    public void removeAllActivity() {
        // A copy, because a finishing activity removes itself from the list.
        List<Activity> activities = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Caches a push message until it is answered.
     */
    public void addNotificationDto(String title, String message, String taskId, String msgId) {
        notificationList.add(new NotificationDto(title, message, taskId, msgId));
    }

    /**
     * The oldest cached message, or null when there is none.
     */
    public NotificationDto getFirstNotification() {
        return notificationList.isEmpty() ? null : notificationList.get(0);
    }

    /**
     * Removes the message of this task and message id and returns the one to show next (the
     * oldest left), or null when none is left.
     */
    public NotificationDto removeNotification(String taskId, String msgId) {
        Iterator<NotificationDto> iterator = notificationList.iterator();
        while (iterator.hasNext()) {
            NotificationDto dto = iterator.next();
            if (equal(dto.getTaskId(), taskId) && equal(dto.getMsgId(), msgId)) {
                iterator.remove();
            }
        }
        return getFirstNotification();
    }

    public void clearNotificationList() {
        notificationList.clear();
    }

    public ImageLoaderConfiguration getImageLoaderConfiguration() {
        return imageLoaderConfiguration;
    }

    /**
     * The app's own preferences file, "fenrazo".
     */
    public SharedPreferences getmSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * The resumed activity, or the last one resumed while the app is in the background; null
     * once it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * True while at least one activity is started (visible).
     */
    public boolean isAppInForeground() {
        return startedCount > 0;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
