/*
 * Builds the user's "mine" screen. createView inflates the layout, and initTitleBar binds the
 * avatar, the name and the menu rows, sending every click to onClick. When the fragment starts
 * visible, refreshUserInfo fills the name and avatar from the "fenrazoBindingCode" preferences,
 * and onActivityResult does the same after the user-info screen (request 1) returns OK. The logout
 * button asks for confirmation and then sends a GET logout request. On a "Success" reply its
 * callback blanks the stored login keys, resets the application's login state and notifications,
 * and replaces the host activity with the login screen.
 */
package com.fenrazo.scfcargo.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.fenrazo.common.BaseFragment;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.AuthMemberActivity;
import com.fenrazo.common.activity.wallet.SelectAccountActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.LoginStatusCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.CompanyListActivity;
import com.fenrazo.scfcargo.activity.user.ForgetPwdActivity;
import com.fenrazo.scfcargo.activity.user.HelpListActivity;
import com.fenrazo.scfcargo.activity.user.LoginActivity;
import com.fenrazo.scfcargo.activity.user.UserInfoActivity;

import java.io.IOException;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Universal Image Loader singleton, initialised in createView with the application's
     * configuration; the avatar itself is loaded with Glide, not with this loader.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Handle on the "fenrazoBindingCode" preferences, assigned in refreshUserInfo and read again
     * by onActivityResult.
     */
    private SharedPreferences sharedPreferences;
    private ImageView userLogo;
    private TextView userName;

    /**
     * Menu rows; the digit in each field name matches the mine_left view id it is bound to in
     * initTitleBar.
     */
    private LinearLayout mineLeft0;
    private LinearLayout mineLeft1;
    private LinearLayout mineLeft2;
    private LinearLayout mineLeft4;
    private LinearLayout mineLeft5;
    private LinearLayout mineLeft9;
    private LinearLayout mineLeft8;
    /**
     * Bound to view id mine_left6, so its clicks are handled by the mine_left6 case in onClick.
     */
    private Button logoutButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
        // attachToRoot is false because the caller attaches the returned view to the container.
        View view = inflater.inflate(R.layout.scf_activity_fragment_menu4, container, false);

        // Views are bound here, before onStart can call refreshUserInfo, which writes to userName
        // and userLogo.
        initTitleBar(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText("我的");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh only when visible; onHiddenChanged does not refresh, so showing this fragment
        // again keeps the current name and avatar until the next onStart.
        if (!isHidden()) {
            refreshUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    // 刷新当前用户信息
    private void refreshUserInfo() {
        // 初始化用户昵称和Logo
        this.sharedPreferences = activity.getSharedPreferences("fenrazoBindingCode", Context.MODE_PRIVATE);
        // An empty bindingCode means no stored login, so the method returns before touching the
        // views, and they keep what they already show.
        String bindingCode = this.sharedPreferences.getString("bindingCode", "");
        if (bindingCode == null || bindingCode.equals("")) {
            return;
        }
        // nickName is preferred; when it is empty loginName is shown instead, e.g. nickName "" and
        // loginName "abc" displays "abc".
        if (!"".equals(this.sharedPreferences.getString("nickName", ""))) {
            userName.setText(this.sharedPreferences.getString("nickName", ""));
        } else {
            userName.setText(this.sharedPreferences.getString("loginName", ""));
        }
        String userLogoUrl = this.sharedPreferences.getString("userLogo", "");
        // The text "null" is skipped like an empty value, so Glide only gets a non-blank URL;
        // otherwise the current avatar image stays.
        if (userLogoUrl != null && !userLogoUrl.equals("") && !userLogoUrl.equals("null")) {
            // CircleCrop renders the avatar as a circle, and Glide.with(this) ties the load to
            // this fragment's lifecycle.
            Glide.with(this).load(userLogoUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userLogo);
        }
    }

    /**
     * Called from createView; each bound row and the logout button get this fragment as listener,
     * so all their clicks arrive in onClick.
     */
    public void initTitleBar(View view) {
        userLogo = (ImageView) view.findViewById(R.id.user_logo);
        userName = (TextView) view.findViewById(R.id.user_name);
        mineLeft0 = (LinearLayout) view.findViewById(R.id.mine_left0);
        mineLeft1 = (LinearLayout) view.findViewById(R.id.mine_left1);
        mineLeft2 = (LinearLayout) view.findViewById(R.id.mine_left2);
        mineLeft4 = (LinearLayout) view.findViewById(R.id.mine_left4);
        mineLeft5 = (LinearLayout) view.findViewById(R.id.mine_left5);
        mineLeft8 = (LinearLayout) view.findViewById(R.id.mine_left8);
        mineLeft9 = (LinearLayout) view.findViewById(R.id.mine_left9);
        logoutButton = (Button) view.findViewById(R.id.mine_left6);

        mineLeft0.setOnClickListener(this);
        mineLeft1.setOnClickListener(this);
        mineLeft2.setOnClickListener(this);
        mineLeft4.setOnClickListener(this);
        mineLeft5.setOnClickListener(this);
        mineLeft8.setOnClickListener(this);
        mineLeft9.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Row 0 is registered for clicks but takes no action here.
            case R.id.mine_left0:
                break;
            case R.id.mine_left1:
                Intent intent1 = new Intent(activity, UserInfoActivity.class);
                // Request code 1 is the value onActivityResult checks before re-reading name and
                // avatar.
                startActivityForResult(intent1, 1);
                break;
            case R.id.mine_left2:
                // 打开选择账户页面
                Intent intent2 = new Intent(activity, SelectAccountActivity.class);
                startActivity(intent2);
                break;
            case R.id.mine_left4:
                Intent intent4 = new Intent(activity, CompanyListActivity.class);
                startActivity(intent4);
                break;
            case R.id.mine_left5:
                Intent intent5 = new Intent(activity, HelpListActivity.class);
                startActivity(intent5);
                break;
            case R.id.mine_left6:
            {
                // The listener calls logout only on the OK choice; both choices dismiss the dialog
                // if it is still showing.
                CommonDialog dialog = new CommonDialog(activity, 2, "退出当前用户？", new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, boolean isOkClicked) {
                        if (isOkClicked) {
                            // logout only starts an asynchronous request, so the dialog closes
                            // before the server replies.
                            logout();//退出操作
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                dialog.show();
                break;
            }
            case R.id.mine_left8: {
                Intent intent8 = new Intent(activity, AuthMemberActivity.class);
                startActivity(intent8);
                break;
            }
            case R.id.mine_left9: {
                // 打开忘记密码页面
                Intent intent9 = new Intent(activity, ForgetPwdActivity.class);
                startActivity(intent9);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 refreshes the header; any other code or a cancelled
        // result changes nothing.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Same rules as refreshUserInfo: a blank or "null" avatar URL leaves the image
                    // unchanged, and nickName falls back to loginName.
                    if (sharedPreferences.getString("userLogo", "") != null
                            && !sharedPreferences.getString("userLogo", "").equals("")
                            && !sharedPreferences.getString("userLogo", "").equals("null")) {
                        Glide.with(this).load(sharedPreferences.getString("userLogo", "")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userLogo);
                    }
                    if (!"".equals(sharedPreferences.getString("nickName", ""))) {
                        userName.setText(sharedPreferences.getString("nickName", ""));
                    } else {
                        userName.setText(sharedPreferences.getString("loginName", ""));
                    }
            }
        }
    }

    private void logout() {

        // The callback gets the same path that getRequest is called with below; its four overrides
        // decide what the user sees.
        AuthCallback callback = new AuthCallback(activity, httpRequester,
                "/u/user/logout?client=android") {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onFailureMessage(final String message) {
                // Toasts need the UI thread, so each network hook posts its work through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String body) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.log("退登结果:"+body);
                        // ConvertData parses the reply body, and only the return code "Success"
                        // counts as logged out.
                        ConvertData convertData = new ConvertData(body);
                        if (convertData.getReturnCode().equals("Success")) {
                            Toast.makeText(activity, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            //帐号退出登录操作
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("fenrazoBindingCode",
                                    Context.MODE_PRIVATE);
                            // Keys are overwritten with "" rather than removed; refreshUserInfo
                            // treats an empty bindingCode as logged out.
                            SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
                            editor.putString("bindingCode", "");
                            editor.putString("loginName", "");
                            editor.putString("nickName", "");
                            editor.putString("userLogo","");
                            editor.putString("role", "");
                            editor.putString("id", "");
                            // commit writes synchronously, so the cleared values are saved before
                            // the login screen starts.
                            editor.commit();
                            // Clears the in-memory user and login state alongside the stored keys.
                            GlobalApplication.getInstance().setUserData(null);
                            GlobalApplication.getInstance().setLoginStatus(LoginStatusCode.noLogin);
                            GlobalApplication.getInstance().clearNotificationList();//退出登录的同时，清除所有通知消息
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            // Finishing the host activity removes it from the back stack, so Back
                            // does not return to this screen after logout.
                            activity.finish();
                        } else {
                            // Any other return code shows the server's message and keeps the
                            // stored login untouched.
                            Toast.makeText(activity, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A network failure shows a fixed message and leaves both stored and
                        // in-memory login state unchanged.
                        Toast.makeText(activity, "网络连接异常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

        };
        // Sends the logout as a GET; every result arrives through the callback above.
        httpRequester.getRequest("/u/user/logout?client=android", callback);
    }
}
