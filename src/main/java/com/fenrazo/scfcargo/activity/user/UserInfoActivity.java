/*
 * Shows the signed-in user's profile in editable fields, lets the user pick and crop a new avatar,
 * and sends the changes to the server. The fields are filled from the global user data in
 * onCreate. Tapping the avatar opens the picture selector, and its cropped result is previewed and
 * kept in logoPath. On submit the required fields are checked in order; if a new avatar is pending
 * it is uploaded first and its success handler then calls updateUserInfo, otherwise updateUserInfo
 * runs directly. Each request reports back through an AuthCallback subclass that moves to the UI
 * thread, shows or hides loadingDialog and toasts the outcome.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Call;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.locatedb.NoNetworkDialog;
import com.fenrazo.common.locatedb.NetworkUtil;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Profile taken from GlobalApplication in onCreate. If it is null, fillFields leaves every
     * input blank. After a successful save it is updated from the input values.
     */
    private ScfUserData userData;

    private EditText loginNameInput;
    private EditText trueNameInput;
    private EditText nickNameInput;
    private EditText mobileInput;
    private EditText emailInput;
    private EditText idCardNoInput;
    private Button submitButton;
    private ImageView userLogoView;

    /**
     * Local path of the cropped avatar waiting to be uploaded; an empty string means no new
     * avatar. Only onActivityResult sets it and nothing clears it after an upload, so a later
     * submit uploads the same file again.
     */
    private String logoPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_userinfo);
        this.userData = GlobalApplication.getInstance().getUserData();
        // With no network, the NoNetworkDialog activity is started from the application context,
        // which Android allows only with FLAG_ACTIVITY_NEW_TASK. The screen still goes on to build
        // and fill its views.
        if (!NetworkUtil.isNetworkAvailable()) {
            Intent intent = new Intent(GlobalApplication.getInstance(), NoNetworkDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalApplication.getInstance().startActivity(intent);
        }
        // initViews must run before fillFields, because fillFields writes into the EditText fields
        // that initViews looks up.
        initViews();
        fillFields();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the title in onStart rather than onCreate reapplies it each time the screen
        // becomes visible again.
        setTitleText( "基本信息");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the files the picture selector left in the app's internal and external cache
        // directories once this screen is destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
        PictureFileUtils.deleteExternalCacheDirFile(this);
    }

    private void fillFields(){
        if (this.userData != null) {
            loginNameInput.setText(this.userData.getLoginName());
            trueNameInput.setText(this.userData.getTrueName());
            nickNameInput.setText(this.userData.getNickName());
            mobileInput.setText(this.userData.getMobile());
            idCardNoInput.setText(this.userData.getIdCardNo());
            // Email and logo may arrive as null, as empty, or as the literal text "null". All
            // three are treated as missing, so the email field stays blank and the layout's
            // default avatar is kept.
            if (this.userData.getEmail() != null && !this.userData.getEmail().equals("") && !this.userData.getEmail().equals("null")) {
                emailInput.setText(this.userData.getEmail());
            }

            if(this.userData.getUserLogo() != null && !this.userData.getUserLogo().equals("") && !this.userData.getUserLogo().equals("null")){
                // The remote logo gets the same CircleCrop transform as the local preview in
                // onActivityResult, so both look alike.
                Glide.with(this).load(this.userData.getUserLogo()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userLogoView);
            }
        }
    }

    private void initViews(){
        loginNameInput = (EditText)this.findViewById(R.id.loginName);
        trueNameInput = (EditText)this.findViewById(R.id.trueName);
        nickNameInput = (EditText)this.findViewById(R.id.nickName);
        mobileInput = (EditText)this.findViewById(R.id.mobile);
        emailInput = (EditText)this.findViewById(R.id.email);
        idCardNoInput = (EditText)this.findViewById(R.id.idCardNo);
        submitButton = (Button)this.findViewById(R.id.submit);
        // The activity handles clicks for both the submit button and the avatar; onClick tells
        // them apart by view id.
        submitButton.setOnClickListener(this);
        userLogoView = (ImageView) findViewById(R.id.user_logo);
        userLogoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than submit or user_logo falls through the switch with no action.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.submit:
                submit();
                break;
            case R.id.user_logo:
                openPictureSelector();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the selector started in openPictureSelector are handled. A cancelled
        // pick, where resultCode is not RESULT_OK, changes nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            Logger.log("size=" + selectList.size());
            // Single selection is configured, so only the first entry is used.
            if(selectList.size() > 0){
                LocalMedia media = selectList.get(0);
                String path;
                Logger.log("原图path="+media.getPath());
                // Only a cropped image updates logoPath and the preview. A pick that is not
                // cropped leaves the previous logoPath as it was. A null crop path shows a failure
                // toast instead.
                if (media.isCut()) {
                    Logger.log("裁剪后path="+media.getCutPath());
                    path = media.getCutPath();
                    if(path != null){
                        logoPath = path;
                        Glide.with(this).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userLogoView);
                    }else{
                        Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // Compression is turned off in openPictureSelector, so this branch only logs.
                if (media.isCompressed()) {
                    Logger.log("压缩后path="+media.getCompressPath());
                }
            }
        }
    }

    private void submit(){
        // The checks run in field order and stop at the first empty field, so the user sees one
        // message at a time. Email is not checked and may be sent empty.
        if(!checkNotEmpty(loginNameInput, "登录名不能为空！")){
            return;
        }
        if(!checkNotEmpty(trueNameInput, "真实姓名不能为空！")){
            return;
        }
        if(!checkNotEmpty(nickNameInput, "昵称不能为空！")){
            return;
        }
        if(!checkNotEmpty(mobileInput, "手机号码不能为空！")){
            return;
        }
        if(!checkNotEmpty(idCardNoInput, "身份证号不能为空！")){
            return;
        }
        // Example: if logoPath is "", the profile update is sent at once. After a crop, logoPath
        // holds the cropped file's path, so the upload runs first and updateUserInfo follows only
        // if the upload succeeds.
        if(this.logoPath != null && !this.logoPath.equals("")){
            uploadLogo();
        }else{
            updateUserInfo();
        }
    }

    private void updateUserInfo(){
        // The JSON body carries uid as an empty string, plus trueName, nickName, mobile, email and
        // idCardNo, each trimmed.
        JSONObject json = new JSONObject();
        try{
            json.put("uid", "");
            json.put("trueName", this.trueNameInput.getText().toString().trim());
            json.put("nickName", this.nickNameInput.getText().toString().trim());
            json.put("mobile", this.mobileInput.getText().toString().trim());
            json.put("email", this.emailInput.getText().toString().trim());
            json.put("idCardNo", this.idCardNoInput.getText().toString().trim());
            String params = json.toString();
            RequestBody body = RequestBody.create(ApiClient.jsonType, params);
            Logger.log("json:"+params);
            // The callback methods may run off the main thread, so each one posts its view work
            // through runOnUiThread.
            AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/userUpdate", body){

                @Override
                public void onRequestStart() {
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only if it exists and is not already showing, so
                            // a repeated start does not call show twice.
                            if (loadingDialog != null &&
                                    !loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call c, final String response) {
                    Logger.log("修改用户信息c="+response);
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null &&
                                    loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ConvertData cd = new ConvertData(response);
                            // Only a return code of exactly "Success" counts as success. Any other
                            // code shows the server message, if there is one, and keeps the screen
                            // open for another try.
                            if (cd.getReturnCode().equals("Success")) {
                                Toast.makeText(UserInfoActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                // The local copy is updated from the inputs rather than from the
                                // response, so it holds exactly what was sent.
                                userData.setLoginName(loginNameInput.getText().toString().trim());
                                userData.setTrueName(trueNameInput.getText().toString().trim());
                                userData.setNickName(nickNameInput.getText().toString().trim());
                                userData.setMobile(mobileInput.getText().toString().trim());
                                userData.setEmail(emailInput.getText().toString().trim());
                                userData.setIdCardNo(idCardNoInput.getText().toString().trim());

                                // loginName, nickName and userLogo are stored in the
                                // "fenrazoBindingCode" preferences. commit writes them
                                // synchronously on the UI thread before the screen closes.
                                SharedPreferences sp = getSharedPreferences("fenrazoBindingCode", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();

                                editor.putString("loginName",userData.getLoginName());
                                editor.putString("nickName",userData.getNickName());
                                editor.putString("userLogo",userData.getUserLogo());
                                editor.commit();

                                // RESULT_OK tells the activity that opened this screen that the
                                // profile was saved. finish then closes the screen.
                                setResult(RESULT_OK);
                                finish();

                            } else if (cd.getMessage() != null) {
                                Toast.makeText(UserInfoActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null &&
                                    loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call c, final IOException e) {
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null &&
                                    loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The IOException text is only logged; the user sees a fixed network
                            // error message.
                            Logger.log("网络失败:"+e.getMessage());
                            Toast.makeText(UserInfoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            httpRequester.postRequest("/u/user/userUpdate", body, callback);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void uploadLogo() {
        if(this.logoPath != null){
            File file = new File(this.logoPath);
            if(file != null){
                // The cropped image is sent as a single multipart form part named "file", using
                // the file's own name and the image/png media type.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/png"), file);
                builder.addFormDataPart("file", file.getName(), imageBody);
                MultipartBody multiPartBody = builder.build();
                AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/upload/logo", multiPartBody){

                    @Override
                    public void onRequestStart() {
                        UserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null &&
                                        !loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call c, final String response) {
                        Logger.log("上传头像 c:"+response);
                        UserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null &&
                                        loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                ConvertData cd = new ConvertData(response);
                                // On success the server message holds the new logo path. It is
                                // stored in the global user data and in preferences before the
                                // profile update is chained. Any other return code stops here, and
                                // the text fields are not sent.
                                if (cd.getReturnCode().equals("Success")) {
                                    try{
                                        String path = cd.getMessage();

                                        GlobalApplication app = GlobalApplication.getInstance();
                                        app.getUserData().setUserLogo(path);

                                        SharedPreferences sp = UserInfoActivity.this.getSharedPreferences("fenrazoBindingCode", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("userLogo",path);
                                        editor.commit();

                                        // Because the call is chained here, the text fields are
                                        // saved only after the logo upload has succeeded.
                                        updateUserInfo();
                                    }catch (Exception e){
                                        // An exception while storing the path shows its message in
                                        // a toast and skips the profile update.
                                        Toast.makeText(UserInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                } else if (cd.getMessage() != null) {
                                    Toast.makeText(UserInfoActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailureMessage(final String message) {
                        // Upload failures are logged before the toast, while the profile-update
                        // callback only toasts them.
                        Logger.log("上传头像 m:"+message);
                        UserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null &&
                                        loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onNetworkFailure(Call c, final IOException e) {
                        Logger.log("上传头像 e:"+e.getMessage());
                        UserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null &&
                                        loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                Toast.makeText(UserInfoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                httpRequester.postRequest("/u/user/upload/logo", multiPartBody, callback);
            }
        }
    }

    /**
     * The text is trimmed before the test, so input made only of spaces counts as empty. On
     * failure the method toasts the given message, moves focus to that field and returns false.
     */
    private boolean checkNotEmpty(EditText editText, String message){
        if(TextUtils.isEmpty(editText.getText().toString().trim())){
            Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            editText.requestFocus();
            return false;
        }else{
            return true;
        }
    }

    private void openPictureSelector(){
        // Opens the gallery for one image with a square crop. The choice returns to
        // onActivityResult under PictureConfig.CHOOSE_REQUEST, which is the only request code that
        // method checks for.
        PictureSelector.create(UserInfoActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style2)// 主题样式
                .maxSelectNum(1)// 最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(1f)// glide 加载图片大小
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .withAspectRatio(1,1)// 裁剪比例
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .openClickSound(false)// 是否开启点击声音 true or false
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }


}
