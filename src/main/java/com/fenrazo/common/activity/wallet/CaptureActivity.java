/*
 * Hosts a zxing scanner fragment inside a custom camera layout and posts each decoded QR text to
 * /mobile/qcode/scan under the key "id". The server's result string is split on semicolons, and
 * only a fetch-type result leads on: it opens GeneralPayActivity with fields taken from fixed
 * positions and closes this screen. Decode failures, server errors and network errors appear as
 * long toasts, and the activity stays open in those cases.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.QCodeResultCode;
import com.fenrazo.common.http.ProgressResponseHandler;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫
 */
public class CaptureActivity extends BaseActivity {

    private com.uuzuche.lib_zxing.activity.CaptureFragment scanFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // A new fragment is built on each onCreate, and replace swaps out whatever already fills
        // fl_my_container.
        scanFragment = new com.uuzuche.lib_zxing.activity.CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(scanFragment, R.layout.my_camera);
        // captureCallback is an instance field initialised during construction, so it is already
        // non-null when onCreate runs.
        scanFragment.setAnalyzeCallback(captureCallback);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, scanFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        setTitleText("扫一扫");
    }

    // 扫描二维码回调
    CodeUtils.AnalyzeCallback captureCallback = new CodeUtils.AnalyzeCallback() {

        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            // A null decode result is dropped silently; only non-null text reaches the server.
            if (result != null) {
                handleQrCode(result);
            }
        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(getApplicationContext(), "解析二维码失败,请重新尝试!", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 判断二维码内容
     */
    private void handleQrCode(String qCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The handler gets the same map object that receives the id below, and the request is sent
        // by logDeprecatedRequest at the end of this method.
        ProgressResponseHandler qCodeRespontHandler = new ProgressResponseHandler(this, httpRequester, "/mobile/qcode/scan",
                map, "post") {

            @Override
            public void handleSuccess(String c) {
                ConvertData convertData = new ConvertData(c);
                if (convertData.getReturnCode().equals("Success")) {
                    Map<String, Object> result = (Map<String, Object>) convertData.getContent();
                    String qCodeResult = (String) result.get("result");
                    // Fields are positional. Index 0 must exactly match a QCodeResultCode name, or
                    // valueOf throws IllegalArgumentException. A fetch reply needs at least eight
                    // segments: for example "fetch;A;B;12.50;note;C;D;3" gives valueId A, payMoney
                    // 12.50, remark note and suretyDays 3.
                    String[] resultArray = qCodeResult.split(";");
                    // 类型
                    QCodeResultCode qcResultCode = QCodeResultCode.valueOf(resultArray[0]);
                    // 如果是认领
                    if (qcResultCode.equals(QCodeResultCode.fetch)) {
                        Intent intent = new Intent(CaptureActivity.this, GeneralPayActivity.class);
                        intent.putExtra("valueId", resultArray[1]);
                        intent.putExtra("payMoney", resultArray[3]);
                        intent.putExtra("remark", resultArray[4]);
                        // Segment 7 must be a plain decimal integer, or parseInt throws
                        // NumberFormatException.
                        intent.putExtra("suretyDays", Integer.parseInt(resultArray[7]));
                        intent.putExtra("type", FeeItemCode.face.name());
                        intent.putExtra("title", "扫码支付");
                        startActivity(intent);
                        // Finishing removes the scanner from the back stack, so leaving the
                        // payment screen does not return to scanning.
                        finish();
                    }
                } else {
                    // 如果是其它则提示错误信息
                    Toast.makeText(CaptureActivity.this, convertData.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void handleError(Throwable e, String c) {
                // c is matched against exact message strings; any other non-null text is shown
                // verbatim, and a null c gets a generic unknown-error toast.
                if (c != null && c.equals("can't resolve host")) {
                    Toast.makeText(CaptureActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                } else if (c != null && c.equals("socket time out")) {
                    Toast.makeText(CaptureActivity.this, "连接服务器超时", Toast.LENGTH_LONG).show();
                } else {
                    if (c != null)
                        Toast.makeText(CaptureActivity.this, c, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(CaptureActivity.this, "未知异常", Toast.LENGTH_LONG).show();
                }
            }
        };
        map.put("id", qCode);
        httpRequester.logDeprecatedRequest(qCodeRespontHandler, "/mobile/qcode/scan", map, "post");
    }
}
