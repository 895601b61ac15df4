/*
 * Previews a photo and uploads it for an order. On create, the image at the path extra is
 * compressed and the preview shows the result. Tapping upload sends that file, with orderId and
 * orderPayId, as a multipart request to /o/task/uploadTaskFile and closes the screen on success.
 * compressedPath is shared by the preview, the upload and onDestroy, which removes a separate
 * compressed copy.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.MultipartBody;

import com.bumptech.glide.Glide;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.util.FileUtils;
import com.fenrazo.util.ImageCompressor;
import com.fenrazo.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览ACT
 */
public class PicturePreviewActivity extends BaseActivity {
    private ImageView previewImage;
    private Button uploadButton;

    private String path;
    /**
     * Set by compressImage before the upload button is wired, so it is assigned before any upload
     * tap. It equals path when compression fails.
     */
    private String compressedPath;
    private String orderId;
    private String orderPayId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_picturepreview);

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        orderId = intent.getStringExtra("orderId");
        orderPayId = intent.getStringExtra("orderPayId");

        initViews();
    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.picturepreview_image);

        // Runs before the button listener is set, so a tap cannot reach uploadPicture before
        // compressedPath is assigned.
        compressImage();

        uploadButton = (Button) findViewById(R.id.picturepreview_upload);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("上传图片");
    }

    private void uploadPicture() {
        List<File> fileLst = new ArrayList<>();
        //压缩后的图片
        File file = new File(compressedPath);
        if (file != null) {
            fileLst.add(file);
        }
        // The two order ids are sent as plain form parts next to the single file.
        Map<String, String> builderParams = new HashMap<>();
        builderParams.put("orderId", orderId);
        builderParams.put("orderPayId", orderPayId);

        MultipartBody multipartBody = httpRequester.buildMultipartBody(builderParams, fileLst);

        AuthCallback uploadPictureCallback = new AuthCallback(this, httpRequester, "/o/task/uploadTaskFile", multipartBody) {

            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String responseText) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first, so the dialog closes even when an error without a
                        // message returns early.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("拍照上传 c:" + responseText);
                        ConvertData cd = new ConvertData(responseText);
                        if (cd.getReturnCode().equals("Success")) {
                            // On success the server message is shown and the screen closes.
                            Toast.makeText(PicturePreviewActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();

                            finish();
                        } else {
                            if (cd.getMessage() == null) {
                                return;
                            }

                            Toast.makeText(PicturePreviewActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        Toast.makeText(PicturePreviewActivity.this, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                // Logged on the calling thread before switching to the UI thread for the dialog
                // and toast.
                Logger.log("拍照上传 e:" + e.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(PicturePreviewActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.postRequest("/o/task/uploadTaskFile", multipartBody, uploadPictureCallback);
    }

    @Override
    protected void onDestroy() {
        // This compares String references. After a failed compression, compressedPath is the same
        // object as path, so the original photo is kept; a distinct compressed path is deleted
        // when the screen is destroyed.
        if (path != compressedPath) {
            FileUtils.deleteFile(compressedPath);
        }
        super.onDestroy();
    }

    private void compressImage() {
        // The compressor returns a path string, and a null or empty result is treated as a failed
        // compression below.
        compressedPath = ImageCompressor.compressImage(path);

        Logger.log("原图的path=" + path);
        Logger.log("path2=" + compressedPath);
        // Falls back to the original so the preview and the upload still have a file. For example,
        // a result of "" makes compressedPath equal to path.
        if (compressedPath == null || compressedPath.equals("")) {
            compressedPath = path;

            Logger.log("压缩失败使用原图=" + compressedPath);
        }

        // Loads from a File rather than a URL string, so the preview shows exactly the file that
        // uploadPicture sends.
        Glide.with(this)
                .load(new File(compressedPath))
                .into(previewImage);
    }
}
