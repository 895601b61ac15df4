package com.pingan.bank.libs.fundverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import backend.BackendServer;
import backend.BankApi;
import launcher.Device;

import com.fenrazo.scfcargo.AppDriver;
import com.fenrazo.scfcargo.R;
import com.pingan.bank.libs.fundverify.model.VerifyDataHolder;
import com.pingan.bank.libs.fundverify.util.SignUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * The vendored fund-verify SDK. Nothing in the app starts FundVerifyActivity, so each verify type
 * is started here as its caller would start it (verifyIntent) and completed against the bank's
 * stand-in (backend.BankApi, over https: the test trusts the stand-in's certificate).
 */
@RunWith(RobolectricTestRunner.class)
public class FundVerifyJobsTest {

    /** The seeded user's wallet account at the bank (custAccId). */
    private static final String ACCOUNT = "621600001001001";

    @Before
    public void bank() {
        AppDriver.freshServer();
        HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.trustingSocketFactory());
    }

    /**
     * How a caller starts the SDK (for its result): the customer's data, a source string and its
     * sign (SignUtil: MD5 of source + package name), and the verify type.
     */
    static Intent verifyIntent(Context context, int type) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("orderid", "FV" + System.currentTimeMillis());
        data.put("P2PCode", BankApi.PLATFORM_CODE);
        data.put("thirdCustId", "1001");
        data.put("custAccId", ACCOUNT);
        data.put("mobile", AppDriver.MOBILE);
        String source = data.get("orderid") + "|" + ACCOUNT;
        return new Intent(context, FundVerifyActivity.class)
                .putExtra("data", new VerifyDataHolder(data))
                .putExtra("source", source)
                .putExtra("sign", SignUtil.computeSign(context, source))
                .putExtra("type", type);
    }

    // ----- the jobs -----

    /** Set the fund password: code, the password twice, done. */
    @Test
    public void setPassword() {
        FundVerifyActivity sdk = start(VerifyFragment.TYPE_SETPWD);
        sendCode(sdk);
        type(sdk, R.id.FixedFront, "246810");
        type(sdk, R.id.Button_crop, "246810");
        type(sdk, R.id.CTRL, code());
        click(sdk, R.id.CropOverlayView);
        assertDone(sdk, "setPwd");
        assertEquals("246810", BankApi.password(ACCOUNT));
    }

    /** Verify the customer: the password and a code. */
    @Test
    public void verify() {
        BankApi.setPassword(ACCOUNT, "135790");
        FundVerifyActivity sdk = start(VerifyFragment.TYPE_VERIFY);
        assertTrue(AppDriver.screenText(sdk).contains("手机号码后4位：0000"));
        sendCode(sdk);
        type(sdk, R.id.Button_crop, "135790");
        type(sdk, R.id.CTRL, code());
        click(sdk, R.id.CropOverlayView);
        assertDone(sdk, "verify");
    }

    /** Change the password: the old one, the new one twice, a code. */
    @Test
    public void modifyPassword() {
        BankApi.setPassword(ACCOUNT, "135790");
        FundVerifyActivity sdk = start(VerifyFragment.TYPE_MODIFY);
        sendCode(sdk);
        type(sdk, R.id.Layout_custom_dialog_content, "135790");
        type(sdk, R.id.FixedFront, "864200");
        type(sdk, R.id.Button_crop, "864200");
        type(sdk, R.id.CTRL, code());
        click(sdk, R.id.CropOverlayView);
        assertDone(sdk, "modifyPwd");
        assertEquals("864200", BankApi.password(ACCOUNT));
    }

    /** Reset a forgotten password with a code. */
    @Test
    public void resetPassword() {
        BankApi.setPassword(ACCOUNT, "135790");
        FundVerifyActivity sdk = start(VerifyFragment.TYPE_RESET);
        sendCode(sdk);
        type(sdk, R.id.FixedFront, "975310");
        type(sdk, R.id.Button_crop, "975310");
        type(sdk, R.id.CTRL, code());
        click(sdk, R.id.CropOverlayView);
        assertDone(sdk, "resetPwd");
        assertEquals("975310", BankApi.password(ACCOUNT));
    }

    // ----- the rules they rest on -----

    /** A wrong password is refused by the bank: the screen stays, with the SDK's failure toast. */
    @Test
    public void wrongPasswordIsRefused() {
        BankApi.setPassword(ACCOUNT, "135790");
        FundVerifyActivity sdk = start(VerifyFragment.TYPE_VERIFY);
        sendCode(sdk);
        type(sdk, R.id.Button_crop, "111111");
        type(sdk, R.id.CTRL, code());
        click(sdk, R.id.CropOverlayView);
        AppDriver.waitForToast("请求失败(400)，请重试");
        assertFalse(sdk.isFinishing());
    }

    /** A sign that does not match its source shows no form; no extras at all ends with 4098. */
    @Test
    public void unsignedOrEmptyStartsShowNothing() {
        Context app = RuntimeEnvironment.getApplication();
        Intent forged = verifyIntent(app, VerifyFragment.TYPE_SETPWD).putExtra("sign", "0123456789abcdef");
        FundVerifyActivity sdk = (FundVerifyActivity) Device.start(forged);
        assertNull(sdk.findViewById(R.id.CropOverlayView));

        FundVerifyActivity empty = (FundVerifyActivity) Device.start(new Intent(app, FundVerifyActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals(4098, shadowOf(empty).getResultCode());
    }

    /** Turned while open, the reset form is shown again; a sent code leaves no lock over it. */
    @Test
    public void resetFormSurvivesARotationAndASentCodeUnlocksIt() {
        ActivityController<FundVerifyActivity> screen = Robolectric.buildActivity(FundVerifyActivity.class,
                verifyIntent(RuntimeEnvironment.getApplication(), VerifyFragment.TYPE_RESET)).setup();
        screen.recreate();
        FundVerifyActivity sdk = screen.get();
        Device.idle();
        sendCode(sdk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ----- helpers -----

    private static FundVerifyActivity start(int type) {
        FundVerifyActivity sdk = (FundVerifyActivity) Device.start(verifyIntent(RuntimeEnvironment.getApplication(), type));
        Device.idle();
        return sdk;
    }

    private static void sendCode(FundVerifyActivity sdk) {
        click(sdk, R.id.Button_rotate);
        AppDriver.waitForToast("验证码已发送,请注意查收");
    }

    private static String code() {
        return BackendServer.lastSmsCode(AppDriver.MOBILE, BankApi.CHECK_TYPE);
    }

    private static void type(FundVerifyActivity sdk, int id, String text) {
        AppDriver.type(sdk, id, text);
    }

    private static void click(FundVerifyActivity sdk, int id) {
        AppDriver.click(sdk, id);
    }

    /** The SDK finished with 4097 and the bank's final result of this type. */
    private static void assertDone(final FundVerifyActivity sdk, String type) {
        AppDriver.waitFor("the SDK's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.isFinishing();
            }
        });
        assertEquals(4097, shadowOf(sdk).getResultCode());
        String result = shadowOf(sdk).getResultIntent().getStringExtra("pay_result_data_back");
        assertTrue(result, result.contains("\"status\":\"success\"") && result.contains("\"type\":\"" + type + "\""));
    }
}
