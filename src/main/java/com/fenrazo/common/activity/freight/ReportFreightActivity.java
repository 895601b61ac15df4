/*
 * Collects a freight declaration for one order and posts it to the server with one cropped
 * evidence image. onCreate reads orderPayId and orderId from the launching Intent, requests the
 * per-ton-per-day demurrage price, and binds the views. Every edit to the three inputs recomputes
 * the demurrage and total shown on screen from demurragePrice. The picture selector returns the
 * chosen image through onActivityResult, which stores its path in evidencePath. The submit button
 * checks the inputs in order and then sends the fields and image as a multipart request.
 */
package com.fenrazo.common.activity.freight;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ReportCostDto;
import com.fenrazo.log.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 上传码头单证并申报运费页面<br>
 */
public class ReportFreightActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Input and display views, all assigned in initViews; the three EditText fields feed both the
     * live cost calculation and the submitted form.
     */
    EditText demurrageTimeEdit;
    EditText realTonsEdit;
    EditText realCostEdit;
    TextView totalCostView;
    TextView demurrageView;
    TextView demurrageCostView;
    View uploadView;
    ImageView evidenceView;
    Button submitButton;

    /**
     * Taken from the Intent and sent only as the orderPayId form field of the upload; orderId is
     * used only to fetch the demurrage price.
     */
    private String orderPayId;
    // 订单id
    private String orderId;
    // 证据图
    private String evidencePath;

    // 滞期费单价，未获取时为 -1
    private double demurragePrice = -1;

    /**
     * Reads the Intent extras, starts the demurrage-price request with orderId, then binds the
     * views, falling back to a default title when the "title" extra is missing or empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scf_activity_reportfreight);

        Intent intent = getIntent();
        orderPayId = intent.getStringExtra("orderPayId");
        orderId = intent.getStringExtra("orderId");

        String title = intent.getStringExtra("title");

        loadReport(orderId);
        initViews(title);
    }

    /**
     * Runs the picture selector's cleanup of its cache directories after the activity itself is
     * torn down, so cropped files created for the evidence image do not outlive this page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空缓存包括裁剪、压缩后的图片
        PictureFileUtils.deleteCacheDirFile(this);
        // 清空外部缓存目录
        PictureFileUtils.deleteExternalCacheDirFile(this);
    }

    /**
     * Registers this activity as the TextWatcher for all three inputs, so editing any one of them
     * reruns afterTextChanged over all three; the upload area and submit button both route to
     * onClick.
     */
    private void initViews(String title) {
        if (TextUtils.isEmpty(title)) {
            setTitleText("上传码头单证并申报运费");
        } else {
            setTitleText(title);
        }
        demurrageTimeEdit = (EditText) findViewById(R.id.rfactivity_et_demurrageTime);
        realTonsEdit = (EditText) findViewById(R.id.rfactivity_et_realTons);
        realCostEdit = (EditText) findViewById(R.id.rfactivity_et_realCost);
        totalCostView = (TextView) findViewById(R.id.rfactivity_tv_totalCost);
        demurrageView = (TextView) findViewById(R.id.rfactivity_tv_demurrage);
        demurrageCostView = (TextView) findViewById(R.id.rfactivity_tv_demurrageCost);
        uploadView = findViewById(R.id.rfactivity_tv_upload);
        evidenceView = (ImageView) findViewById(R.id.rfactivity_iv_evidence);
        submitButton = (Button) findViewById(R.id.rfactivity_btn_submit);

        demurrageTimeEdit.addTextChangedListener(this);
        realTonsEdit.addTextChangedListener(this);
        realCostEdit.addTextChangedListener(this);
        uploadView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * GETs the report info with orderId appended to the query string as is. Each callback moves
     * its work to the main thread with runOnUiThread, because views and the loading dialog may
     * only be touched there. The start callback shows the dialog, and every end callback dismisses
     * it.
     */
    private void loadReport(String orderId) {

        String url = "/o/ship/getReport?orderId=" + orderId;
        final AuthCallback callback = new AuthCallback(this, httpRequester, url) {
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
            public void onResponse(Call call, final String c) {
                Logger.log("获取上传码头单证地址以及申报运费信息  c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only the exact return code "Success" is treated as success; any other
                        // code shows the server message when one is present and leaves
                        // demurragePrice unchanged.
                        ConvertData convertData = new ConvertData(c);
                        if (convertData.getReturnCode().equals("Success")) {
                            if (convertData.getContent() != null) {
                                HashMap<String, Object> map = (HashMap<String, Object>) convertData.getContent();
                                ReportCostDto reportCostDto = new ReportCostDto(map);
                                // An empty demurrage string leaves demurragePrice at -1, so
                                // afterTextChanged will never fill the cost views. For example,
                                // "12.5" sets demurragePrice to 12.5 and shows "12.5 元/吨·天".
                                if (!reportCostDto.getDemurrage().equals("")) {
                                    demurragePrice = Double.parseDouble(reportCostDto.getDemurrage());
                                    demurrageView.setText(reportCostDto.getDemurrage() + " 元/吨·天");
                                }
                            }
                        } else if (convertData.getMessage() != null) {
                            Toast.makeText(ReportFreightActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ReportFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(final Call httpCall, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A transport failure shows a fixed message instead of the exception text,
                        // which is not logged for this request.
                        Toast.makeText(ReportFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, callback);

    }

    /**
     * Builds the multipart form: the tons text goes under "realTons" and the cost text under
     * "realCost", with the one evidence file as the only file part. The computed demurrage and
     * total are not sent; the server receives only the raw inputs.
     */
    private void uploadReport(String path, String demurrageTime, String actualVolume, String actualCost) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderPayId", orderPayId);
        params.put("demurrageTime", demurrageTime);
        params.put("realTons", actualVolume);
        params.put("realCost", actualCost);

        List<File> files = new ArrayList<File>();

        File file = new File(path);
        if (file != null) {
            files.add(file);
            MultipartBody multipartBody = httpRequester.buildMultipartBody(params, files);
            // The callback is given the same path and body that postRequest receives below, so
            // both refer to the identical request.
            final AuthCallback callback = new AuthCallback(this, httpRequester, "/o/ship/uploadReport", multipartBody) {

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
                public void onResponse(Call httpCall, final String content) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Logger.log("提交申报运费 content=" + content);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ConvertData convertData = new ConvertData(content);
                            // On success the server message, if any, is shown and the page closes.
                            // On any other result the page stays open with the inputs intact, so
                            // the user can correct them and submit again.
                            if (convertData.getReturnCode().equals("Success")) {
                                if (convertData.getMessage() != null) {
                                    Toast.makeText(ReportFreightActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                ReportFreightActivity.this.finish();
                            } else if (convertData.getMessage() != null) {
                                Toast.makeText(ReportFreightActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(ReportFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onNetworkFailure(Call httpCall, final IOException e) {
                    // Unlike the other callbacks, a network failure here logs the exception
                    // message before informing the user.
                    Logger.log("提交申报运费 e=" + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(ReportFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            httpRequester.postRequest("/o/ship/uploadReport", multipartBody, callback);
        } else {
            Toast.makeText(this, "没有找到图片文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates in a fixed order: demurrage time, actual tons, actual cost, then the evidence
     * image. The first missing item shows a toast naming it and stops there. Only emptiness is
     * checked; the texts are passed on as entered, not parsed.
     */
    private void submitReport(String evidencePath) {
        if (!TextUtils.isEmpty(demurrageTimeEdit.getText())) {
            String demurrageTime = demurrageTimeEdit.getText().toString();
            if (!TextUtils.isEmpty(realTonsEdit.getText())) {
                String actualVolume = realTonsEdit.getText().toString();
                if (!TextUtils.isEmpty(realCostEdit.getText())) {
                    String actualCost = realCostEdit.getText().toString();

                    if (evidencePath != null) {
                        uploadReport(evidencePath, demurrageTime, actualVolume, actualCost);
                    } else {
                        Toast.makeText(ReportFreightActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ReportFreightActivity.this, "请输入实际运费", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ReportFreightActivity.this, "请输入实际装载量", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ReportFreightActivity.this, "请输入滞期时间", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reacts only to a successful result from the picture selector's request code. Only the first
     * item is used, which matches the single-selection limit set in openPictureSelector.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            Logger.log("size=" + selectList.size());
            if (selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                Logger.log("原图path=" + localMedia.getPath());
                // evidencePath is updated only for a cropped item; an uncropped result leaves the
                // previous path, or null, in place. Because cropping is enabled, a normal
                // selection ends up here and its cropped file is previewed with Glide.
                if (localMedia.isCut()) {
                    Logger.log("裁剪后path=" + localMedia.getCutPath());
                    evidencePath = localMedia.getCutPath();
                    evidenceView.setVisibility(View.VISIBLE);
                    Glide.with(ReportFreightActivity.this).load(evidencePath).into(evidenceView);
                }
                // The compressed path is only logged; compression is disabled in
                // openPictureSelector, so evidencePath never uses it.
                if (localMedia.isCompressed()) {
                    Logger.log("压缩后path=" + localMedia.getCompressPath());
                }
            }
        }
    }

    /**
     * Opens the image gallery in single-select mode, with a camera option, free-style cropping and
     * no compression. The chosen image comes back asynchronously through onActivityResult under
     * PictureConfig.CHOOSE_REQUEST.
     */
    private void openPictureSelector() {
        // 自由配置选项
        PictureSelector.create(ReportFreightActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style2)
                .maxSelectNum(1)// 最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(1f)// glide 加载图片大小 0~1之间
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    /**
     * Required by TextWatcher but unused; all recalculation happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Also unused for the same reason.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Ignores which field changed and recomputes from all three inputs. Demurrage is days ×
     * demurragePrice × tons, and the total adds the freight cost. Example: 2 days at 10 with 50
     * tons gives 1000.0; with a cost of 3000 the total is 4000.0, shown in double's string form.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(demurrageTimeEdit.getText())
                && !TextUtils.isEmpty(realCostEdit.getText())
                && !TextUtils.isEmpty(realTonsEdit.getText())) {
            double days;
            double realCost;
            double actualValume;
            try {
                days = Double.parseDouble(demurrageTimeEdit.getText().toString());
                realCost = Double.parseDouble(realCostEdit.getText().toString());
                actualValume = Double.parseDouble(realTonsEdit.getText().toString());
            } catch (NumberFormatException e) {
                demurrageCostView.setText("");
                totalCostView.setText("");
                return;
            }

            // Before a price has been loaded, demurragePrice is -1 and this branch is skipped, so
            // both views keep whatever text they last had.
            if(demurragePrice>=0){
                // 滞期费 = 滞期时间 × 单价 × 实际装载量
                double demurrage = days*demurragePrice*actualValume;
                demurrageCostView.setText(""+demurrage);
                totalCostView.setText("" + (demurrage + realCost));
            }
        } else {
            demurrageCostView.setText("");
            totalCostView.setText("");
        }
    }

    /**
     * Dispatches the two registered click targets by view id: the upload area opens the picture
     * selector, and the submit button validates and sends the form using the current evidencePath.
     */
    @Override
    public void onClick(View v) {
        // Case labels must be compile-time constants, so these R ids have to stay constant for
        // this switch to compile.
        switch (v.getId()) {
            case R.id.rfactivity_tv_upload:
                openPictureSelector();
                break;
            case R.id.rfactivity_btn_submit:
                submitReport(evidencePath);
                break;
        }
    }
}
