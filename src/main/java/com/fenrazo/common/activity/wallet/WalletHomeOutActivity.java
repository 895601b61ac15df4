/*
 * Expense-wallet home screen that shows the expense balance and the transferred-out total from the
 * wallet account endpoint. Taps lead to the expense ledger, the top-up form or a bank-card popup.
 * onStart triggers loadBalance every time, so the figures refresh after returning from any screen
 * it opens. The AuthCallback shows loadingDialog at request start, and the response,
 * failure-message and network-failure paths all dismiss it on the UI thread. On creation it asks
 * for camera and storage permissions, and EasyPermissions handles the results through cameraTask
 * and onPermissionsDenied.
 */
package com.fenrazo.common.activity.wallet;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.fenrazo.util.PermissionCodes;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支出钱包页面
 *
 */
public class WalletHomeOutActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Shared by the startup request, cameraTask and the settings dialog, so EasyPermissions ties
     * all of them to the annotated method.
     */
    public final static int REQUEST_CAMERA_PERM = 101;

    private TextView balanceView, balanceTransView;
    /**
     * Held in a field so the menu listener can close it; every bind-card tap builds and stores a
     * new window.
     */
    private com.example.zhouwei.library.CustomPopWindow popupWindow;
    private View bindCardView;
    private String accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_home_out);

        // Only passed through to the ledger and bind-card screens; the top-up and out-card screens
        // receive no accountType.
        accountType = getIntent().getStringExtra("accountType");
        bindCardView = findViewById(R.id.bindcard);
        View fillView = findViewById(R.id.fill);
        balanceView = (TextView) findViewById(R.id.balance);
        balanceTransView = (TextView) findViewById(R.id.balanceTrans);
        LinearLayout balanceContainer = (LinearLayout) findViewById(R.id.balanceContainer);

        balanceContainer.setOnClickListener(this);
        bindCardView.setOnClickListener(this);
        fillView.setOnClickListener(this);
        // Requests only the permissions still missing; if all three are held, nothing is shown.
        requestCameraAndStoragePermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //显示返回结果
        if (requestCode == 256) {
            if (resultCode == 4097) {
                String result = data.getStringExtra("pay_result_data_back");
                Toast.makeText(WalletHomeOutActivity.this, result, Toast.LENGTH_SHORT).show();

            } else {//取消
                Toast.makeText(WalletHomeOutActivity.this, "取消", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onStart() {
        super.onStart();

        setTitleText("支出钱包");
        // Runs on each onStart, so a top-up or card change made in a child screen shows up when
        // the user returns.
        loadBalance();
    }

    private void loadBalance() {
        AuthCallback callback = new AuthCallback(this, httpRequester, "/p/wallet/getAccoutNum") {
            @SuppressWarnings(value = "unchecked")
            @Override
            public void onResponse(Call c, String body) {
                Logger.log("加载余额 c=" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData convertData = new ConvertData(body);
                        // A return code other than "Success" toasts the server message, if there
                        // is one.
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                // Reads the out_-prefixed keys, where the income screen reads in_
                                // keys from the same endpoint. A null or non-Double value throws
                                // into the catch, which toasts the exception message. Example:
                                // out_totalTranOutAmount 300.0 is shown as "300.0".
                                Map map = (HashMap) convertData
                                        .getContent();
                                if (map != null) {
                                    // 显示余额
                                    balanceView.setText(((Double) map.get("out_totalBalance"))
                                            .toString());
                                    balanceTransView.setText(((Double) map.get(
                                            "out_totalTranOutAmount")).toString());
                                }
                                else {
                                    Toast.makeText(WalletHomeOutActivity.this, "获取余额信息失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception e) {
                                Toast.makeText(WalletHomeOutActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if (convertData.getMessage() != null)
                            Toast.makeText(WalletHomeOutActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                    }
                });
            }

            @Override
            public void onRequestStart() {
                // Shows the spinner only if it is hidden; each ending callback performs the
                // matching guarded dismiss.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                // The failure text is logged before being shown as a long toast.
                Logger.log("加载余额 m=" + m);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(WalletHomeOutActivity.this, m, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call c, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // The IOException is not shown; a fixed network-error text is displayed
                        // instead.
                        Toast.makeText(WalletHomeOutActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        // The path passed here matches the one given to the AuthCallback constructor; keep the two
        // in step.
        httpRequester.getRequest("/p/wallet/getAccoutNum", callback);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View view) {
        final int id = view.getId();
        // A new popup is inflated and wired before the window is built, then dropped below the
        // bind-card view. Exceptions are printed and otherwise ignored.
        if (id == R.id.bindcard) {
            try {
                View root = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
                bindPopupMenu(root);
                popupWindow = new com.example.zhouwei.library.CustomPopWindow.PopupWindowBuilder(this).setView(root).create();
                popupWindow.showAsDropDown(bindCardView);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.balanceContainer) {
            // type 2 makes UserSettlesActivity show the recharge and expense tabs.
            startActivity(new Intent(this, UserSettlesActivity.class)
                    .putExtra("type", 2)
                    .putExtra("accountType", accountType));
        }
        else if (id == R.id.fill) {
            // The top-up form is opened with no extras.
            startActivity(new Intent(this, FillMoneyActivity.class));
        }
    }

    private void requestCameraAndStoragePermissions() {
        // Narrows camera, write-storage and read-storage to the ungranted ones; an empty result
        // skips the system request.
        String[] permissons = PermissionCodes.getUngrantedPermissions(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissons.length != 0)
            ActivityCompat.requestPermissions(this, permissons, REQUEST_CAMERA_PERM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // EasyPermissions dispatches the result to onPermissionsGranted, onPermissionsDenied and,
        // on a full grant for code 101, cameraTask.
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // 交给权限库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResult, this);
    }

    // 相机权限请求码 REQUEST_CAMERA_PERM(101)
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void cameraTask() {
        // Because the startup request also uses code 101, a full grant there runs this method too
        // and opens CaptureActivity.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // 已经用权限，进行操作...
            startActivity(new Intent(this, CaptureActivity.class));
        }
        else
            // 没有权限，进行申请
            EasyPermissions.requestPermissions(this, "使用该功能需要请求照相机权限", REQUEST_CAMERA_PERM, Manifest.permission.CAMERA);
    }

    /**
     * Intentionally empty; the annotated cameraTask covers the granted case.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Shows the settings dialog only for permissions marked don't-ask-again; plain denials are
        // ignored until the next creation.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) //判断用户是否点击“不再询问”
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
                    .setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消", null)
                    .setRequestCode(WalletHomeOutActivity.REQUEST_CAMERA_PERM).build().show();
    }

    private void bindPopupMenu(View view) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // popupWindow is read when an item is clicked, after onClick has assigned it, so
                // the visible popup is the one closed.
                if (popupWindow != null)
                    popupWindow.dissmiss();

                Intent intent = new Intent();
                // menu1 opens OutBankCardActivity with no extras; menu2 opens BindBankCardActivity
                // with accountType.
                if (R.id.menu1 == v.getId()) {
                    intent.setClass(WalletHomeOutActivity.this, OutBankCardActivity.class);
                    startActivity(intent);
                }
                else if (R.id.menu2 == v.getId()) {
                    intent.setClass(WalletHomeOutActivity.this, BindBankCardActivity.class);
                    intent.putExtra("accountType", accountType);
                    startActivity(intent);
                }
            }
        };

        view.findViewById(R.id.menu1).setOnClickListener(listener);
        view.findViewById(R.id.menu2).setOnClickListener(listener);
    }
}
