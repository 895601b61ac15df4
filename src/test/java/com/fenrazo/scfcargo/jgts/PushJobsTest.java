package com.fenrazo.scfcargo.jgts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import backend.BackendServer;
import backend.CargoApi;
import backend.TaskApi;
import launcher.Device;

import cn.jpush.android.api.JPushInterface;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Push: custom messages about tasks (MyReceiver, the dialog of BaseActivity, /o/ship/feedback),
 * notifications and the launcher badge. The push service
 * has no server here: the test sends its broadcasts as it would (JPushInterface's actions and
 * extras), with the messages the backend stand-in pushed (TaskApi.tip, lastPush).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final long OWNER = 1001;

    /** Two task messages: the first shows on the open screen, is confirmed, then the second shows. */
    @Test
    public void pushedMessageShownAndConfirmed() {
        MenuActivity menu = AppDriver.startLoggedIn();
        String orderId = order();
        Map<String, Object> first = tip(orderId, "船舶已到达装货港");
        Map<String, Object> second = tip(orderId, "船舶已开始装货");
        deliver(menu, first);
        deliver(menu, second);
        Dialog dialog = waitForMessage("船舶已到达装货港");
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("系统提示"));
        dialog.findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("已收到");
        assertTrue(confirmed(first));

        waitForMessage("船舶已开始装货").findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitFor("the second confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirmed(second);
            }
        });
        AppDriver.settle();
        assertNull(GlobalApplication.getInstance().getFirstNotification());
    }

    // ----- the rules it rests on -----

    /** A message without its ids is dropped; one the server does not know is still taken off. */
    @Test
    public void incompleteOrUnknownMessages() {
        MenuActivity menu = AppDriver.startLoggedIn();
        Map<String, Object> noMsgId = new HashMap<String, Object>();
        noMsgId.put("title", "系统提示");
        noMsgId.put("content", "没有消息号");
        noMsgId.put("taskId", "1");
        deliver(menu, noMsgId);
        assertNull(GlobalApplication.getInstance().getFirstNotification());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown != null && shown.isShowing() && Device.texts(shown.getWindow().getDecorView()).contains("没有消息号"));

        Map<String, Object> unknown = new HashMap<String, Object>(noMsgId);
        unknown.put("content", "未知消息");
        unknown.put("msgId", "999");
        deliver(menu, unknown);
        waitForMessage("未知消息").findViewById(R.id.dialog_submit).performClick();
        AppDriver.waitForToast("消息不存在");
        assertNull(GlobalApplication.getInstance().getFirstNotification());
    }

    /** A notification raises the launcher badge while no screen is open; opening the app clears it, and one in front leaves it. */
    @Test
    public void notificationRaisesBadgeInBackground() {
        Context app = RuntimeEnvironment.getApplication();
        notification(app);
        assertEquals(1, GlobalApplication.getInstance().badgeCount);
        Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals("com.fenrazo.scfcargo.activity.GuideActivity", badge.getStringExtra("badge_count_class_name"));

        AppDriver.startToLogin();
        assertEquals(0, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
        notification(app);
        assertEquals(0, GlobalApplication.getInstance().badgeCount);
    }

    // ----- helpers -----

    /** A custom message as the push service broadcasts it (title, message, extras with the ids). */
    private static void deliver(Context context, Map<String, Object> msg) {
        StringBuilder extra = new StringBuilder("{\"taskId\":\"" + msg.get("taskId") + "\"");
        if (msg.get("msgId") != null) {
            extra.append(",\"msgId\":\"").append(msg.get("msgId")).append("\"");
        }
        context.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, (String) msg.get("title"))
                .putExtra(JPushInterface.EXTRA_MESSAGE, (String) msg.get("content"))
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.append("}").toString()));
        Device.idle();
    }

    private static void notification(Context context) {
        context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .addCategory(context.getPackageName()).setPackage(context.getPackageName()));
        Device.idle();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** The push dialog, once it shows this message. */
    private static Dialog waitForMessage(final String content) {
        AppDriver.waitFor("the message " + content, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && Device.texts(dialog.getWindow().getDecorView()).contains(content);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** An order of the seeded owner's cargo, taken by ship S001. */
    private static String order() {
        Map<String, Object> cargo = new HashMap<String, Object>();
        cargo.put("cargoName", "电煤");
        cargo.put("startPortData", "外高桥");
        cargo.put("endPortData", "洋山");
        cargo.put("tonTeu", 1000);
        return CargoApi.rush(CargoApi.published(AppDriver.MOBILE, cargo), "S001", 1000, 30);
    }

    /** A tip about the order pushed to the owner: its taskId, msgId, title and content. */
    private static Map<String, Object> tip(String orderId, String text) {
        TaskApi.tip(orderId, text);
        return TaskApi.lastPush(OWNER);
    }

    @SuppressWarnings("unchecked")
    private static boolean confirmed(Map<String, Object> msg) {
        synchronized (BackendServer.LOCK) {
            for (Map<String, Object> m : (List<Map<String, Object>>) BackendServer.store().tasks.get(msg.get("taskId")).get("pushes")) {
                if (m.get("msgId").equals(msg.get("msgId"))) {
                    return Boolean.TRUE.equals(m.get("confirmed"));
                }
            }
        }
        return false;
    }
}
