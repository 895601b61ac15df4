/*
 * Lets a user view and submit identity verification made of an ID number, a bank card number and
 * photos of both sides of an ID card. On creation it fetches any stored verification with a GET
 * and fills the form, loading the card images from URLs; state 1 locks the form and state 2 shows
 * the rejection reason. Tapping a card image opens a single-image picker with cropping, and
 * onActivityResult puts the cropped file into the view remembered in currentImageView and into the
 * matching path field. On save, a side with no picked file is filled by writing the displayed
 * bitmap to a file, then submitAuth validates and posts a multipart request whose success closes
 * the screen. onDestroy clears the picker caches and deletes the two card files when they lie in
 * the fenrazo/img folder.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.MultipartBody;

import com.bumptech.glide.Glide;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.AuthMemberDto;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.util.FileUtils;
import com.fenrazo.util.ImageCompressor;
import com.fenrazo.log.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户实名制认证
 */
public class AuthMemberActivity extends BaseActivity {

    public static final int REQUEST_CODE_IMAGE = 1001;
    public static final int REQUEST_CODE_PICK = 1002;
    public static final int REQUEST_CODE_CROPIMG_IMAGE = 1005;

    private EditText bankAccountEdit;// 银行卡号输入框
    private EditText idCardEdit;// 身份证号码输入框
    private ImageView cardFrontView;// 身份证正面图显示控件
    private ImageView cardBackView;// 身份证反面图显示控件
    private View resultLayout;
    private TextView resultText;
    private Button saveButton;

    /**
     * Set by the two image click handlers and read in onActivityResult to decide which view shows
     * the crop and which path field receives it; kept across recreation by view id in
     * onSaveInstanceState.
     */
    private ImageView currentImageView;// 当前选择图片的控件
    /**
     * Stays null until a crop is picked or the save button writes the displayed image to a file; a
     * null value makes submitAuth stop with a toast.
     */
    private String cardFrontPath;// 身份证正面图文件路径
    private String cardBackPath;// 身份证反面图文件路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_authmember);

        initViews();
        if (savedInstanceState != null) {
            // a pick still open when the screen was recreated lands in the view it was opened for
            currentImageView = (ImageView) findViewById(savedInstanceState.getInt("currentImageView", View.NO_ID));
        }
        // Must run after initViews, because showAuthInfo writes into the views that initViews
        // looks up.
        loadAuthInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // NO_ID is stored when no picker has been opened yet, and findViewById with NO_ID gives
        // null, so currentImageView comes back null after recreation.
        outState.putInt("currentImageView", currentImageView == null ? View.NO_ID : currentImageView.getId());
    }

    /**
     * 初始化控件信息
     */
    private void initViews() {
        setTitleText("自认证");

        bankAccountEdit = (EditText) findViewById(R.id.et_authMember_bankAccount);
        idCardEdit = (EditText) findViewById(R.id.et_authMember_idCard);

        cardFrontView = (ImageView) findViewById(R.id.iv_authMember_cardFront);
        cardBackView = (ImageView) findViewById(R.id.iv_authMember_cardBack);
        resultLayout = findViewById(R.id.layout_authMember_result);
        resultText = (TextView) findViewById(R.id.tv_authMember_result);
        saveButton = (Button) findViewById(R.id.btn_authMember_save);

        cardFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
                // The picker opens another activity and its result arrives in onActivityResult
                // only after this handler returns, so assigning the target view after the call
                // still takes effect.
                currentImageView = cardFrontView;
            }
        });

        cardBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
                currentImageView = cardBackView;
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A side with no picked crop, such as an image loaded from the server URL by
                // showAuthInfo, is saved from the view's bitmap so it can be uploaded; if the view
                // holds no BitmapDrawable the path stays null and submitAuth reports the missing
                // image.
                if ( cardFrontPath == null) {
                    cardFrontPath = imageViewToPath(cardFrontView);
                }
                if ( cardBackPath == null) {
                    cardBackPath = imageViewToPath(cardBackView);
                }
                submitAuth();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker caches are cleared along with the two image files. deleteCachedImage removes
        // a path only if it lies under an fenrazo/img folder.
        PictureFileUtils.deleteCacheDirFile(this);
        PictureFileUtils.deleteExternalCacheDirFile(this);
        deleteCachedImage(cardFrontPath);
        deleteCachedImage(cardBackPath);
    }

    /**
     * Builds a name from the current local time in yyyyMMdd_HHmmss form between "JPEG_" and a
     * trailing underscore, so two calls in the same second give the same name.
     */
    public static String generateFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());
        return "JPEG_" + timeStamp + "_";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the views and path fields unchanged.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
            Logger.log("size=" + localMediaList.size());
            // Only the first item is read, since openImagePicker allows one image.
            if (localMediaList.size() > 0) {
                LocalMedia lMedia = localMediaList.get(0);
                Logger.log("原图path=" + lMedia.getPath());
                // Only a cropped result is used; a selection without a crop changes nothing. The
                // picker is opened with compression off, so the compressed branch below only logs.
                if (lMedia.isCut()) {
                    Logger.log("裁剪后path=" + lMedia.getCutPath());
                    String image = lMedia.getCutPath();
                    Glide.with(this).load(image).into(currentImageView);
                    // Any target other than the front view is treated as the back side.
                    if (currentImageView == cardFrontView) {
                        cardFrontPath = image;
                    } else {
                        cardBackPath = image;
                    }
                }
                if (lMedia.isCompressed()) {
                    Logger.log("压缩后path=" + lMedia.getCompressPath());
                }
            }
        }
    }

    /**
     * 显示认证信息及图片
     *
     * @param authMemberDto
     */
    private void showAuthInfo(AuthMemberDto authMemberDto) {
        // Each field is overwritten only when the server sent a value, so a partial record leaves
        // the other fields as they are.
        if (authMemberDto.getBankCard() != null) {
            bankAccountEdit.setText(authMemberDto.getBankCard());
        }
        if (authMemberDto.getIdCardNo() != null) {
            idCardEdit.setText(authMemberDto.getIdCardNo());
        }
        // Images from the server are shown by URL only and the path fields stay null, so saving
        // later converts these displayed bitmaps into files; thumbnail(0.1f) first shows a
        // tenth-size version while the full image loads.
        if (authMemberDto.getCardFrontUrl() != null) {
            Glide.with(this).load(authMemberDto.getCardFrontUrl()).thumbnail(0.1f).into(cardFrontView);
        }
        if (authMemberDto.getCardBackUrl() != null) {
            Glide.with(this).load(authMemberDto.getCardBackUrl()).thumbnail(0.1f).into(cardBackView);
        }
        if (authMemberDto.getState() == 1) {//认证通过，所有输入框不可用，隐藏保存按钮
            saveButton.setVisibility(View.GONE);
            idCardEdit.setEnabled(false);
            bankAccountEdit.setEnabled(false);
            cardFrontView.setEnabled(false);
            cardBackView.setEnabled(false);
        }
        if (authMemberDto.getState() == 2 && authMemberDto.getResult() != null) {//认证不通过，显示认证原因
            resultLayout.setVisibility(View.VISIBLE);
            resultText.setText(authMemberDto.getResult());
        }
    }

    /**
     * 获取用户身份信息，没有认证则返回为空
     */
    private void loadAuthInfo() {
        final String requestUrl = "/u/userAuth/get";
        // Each handler switches to the UI thread with runOnUiThread before touching views or
        // showing toasts.
        AuthCallback requestCallback = new AuthCallback(this, httpRequester, requestUrl) {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String content) {
                Logger.log("获取用户认证信息 content=" + content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData reply = new ConvertData(content);
                        if (reply.getReturnCode().equals("Success")) {
                            // A successful reply with no content means the user has no
                            // verification yet, and the form stays empty and editable.
                            if (reply.getContent() != null) {
                                Map<String, Object> userAuthMap = (Map<String, Object>) reply.getContent();
                                AuthMemberDto authMemberDto = new AuthMemberDto(userAuthMap);
                                showAuthInfo(authMemberDto);
                            }
                        } else {
                            if (reply.getMessage() != null) {
                                Toast.makeText(AuthMemberActivity.this, reply.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(AuthMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AuthMemberActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(requestUrl, requestCallback);
    }

    /**
     * 提交用户身份信息认证
     */
    private void submitAuth() {
        // Checks run in order front image, back image, ID number, bank card; the first missing
        // item shows a toast and nothing is sent.
        if ( cardFrontPath == null) {
            Toast.makeText(this, "请提交身份证正面图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if ( cardBackPath == null) {
            Toast.makeText(this, "请提交身份证反面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // Files are added front first, then back, which sets their order in the multipart body.
        List<File> fileList = new ArrayList<File>();
        File file1 = new File(cardFrontPath);
        File file2 = new File(cardBackPath);
        if (file1 != null) {
            fileList.add(file1);
        } else {
            Toast.makeText(this, "没有找到身份证正面图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (file2 != null) {
            fileList.add(file2);
        } else {
            Toast.makeText(this, "没有找到身份证反面图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // Text fields go into the multipart form under the keys idCardNo and bankCard.
        Map<String, String> popParams = new HashMap();

        if (!TextUtils.isEmpty(idCardEdit.getText())) {
            popParams.put("idCardNo", idCardEdit.getText().toString());
        } else {
            Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(bankAccountEdit.getText())) {
            popParams.put("bankCard", bankAccountEdit.getText().toString());
        } else {
            Toast.makeText(this, "请填写银行卡号码", Toast.LENGTH_SHORT).show();
            return;
        }

        MultipartBody requestBody = httpRequester.buildMultipartBody(popParams, fileList);
        final String requestUrl = "/u/userAuth/save";
        AuthCallback requestCallback = new AuthCallback(this, httpRequester, requestUrl, requestBody) {

            @Override
            public void onRequestStart() {
                // The loading dialog opened here is closed in every one of the three outcome
                // handlers below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String content) {
                Logger.log("保存用户认证信息 content=" + content);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        ConvertData reply = new ConvertData(content);
                        if (reply.getReturnCode().equals("Success")) {
                            if (reply.getMessage() != null) {
                                Toast.makeText(AuthMemberActivity.this, reply.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Finishing runs onDestroy, which deletes the uploaded card files when
                            // they lie in the fenrazo/img folder.
                            finish();
                        } else {
                            if (reply.getMessage() != null) {
                                Toast.makeText(AuthMemberActivity.this, reply.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                Logger.log("提交用户认证信息 message=" + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        if (message != null) {
                            Toast.makeText(AuthMemberActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        Toast.makeText(AuthMemberActivity.this, "提交异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        requestCallback.disableView(saveButton);
        httpRequester.postRequest(requestUrl, requestBody, requestCallback);
    }

    /**
     * 从ImageView获取图片，保存为文件后返回文件路径
     *
     * @param iv
     * @return path
     */
    private String imageViewToPath(ImageView iv) {
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException, caught below, and
            // a null drawable gives a null bitmap; both cases return null.
            BitmapDrawable b = (BitmapDrawable) iv.getDrawable();
            Bitmap bitmap = b == null ? null : b.getBitmap();
            if (bitmap != null) {
                String path = ImageCompressor.saveBitmap(bitmap);
                Logger.log("B 转 F 路径path=" + path);
                return path;
            }
        } catch (ClassCastException e) {
            System.err.println("类强制转换异常:" + e.getMessage());
        }
        return null;
    }

    /**
     * 删除缓存图片文件
     *
     * @param path
     */
    private void deleteCachedImage(String path) {
        // A side that never got a file has a null path and is skipped.
        if (path == null) {
            return;
        }
        // String.matches must match the whole path, so at least one character is needed both
        // before and after "/fenrazo/img/". For example, "/sdcard/fenrazo/img/a.png" is deleted,
        // while "/fenrazo/img/a.png" and a crop path outside that folder are kept.
        String regex = ".+/fenrazo/img/.+";
        if (path.matches(regex)) {
            Logger.log("成功匹配 path=" + path);
            FileUtils.deleteFile(path);
        } else {
            Logger.log("不匹配 path=" + path);
        }
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Opens the gallery with a camera tile for one PNG image, no compression and cropping on;
        // the crop frame starts at 85:54 but free-style cropping lets the user resize it, and the
        // result comes back under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style2)
                .maxSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .sizeMultiplier(1.0f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)// 是否裁剪
                .compress(false)// 是否压缩
                .withAspectRatio(85, 54)// 裁剪比例
                .freeStyleCropEnabled(true)
                .showCropFrame(true)// 是否显示裁剪边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .openClickSound(false)// 是否开启点击声音
                .rotateEnabled(false)// 裁剪是否可旋转图片
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
