/*
 * Lets a cargo-role user create or edit a company: name, address, certificate number, a
 * certificate type chosen from a spinner, and images shown in a three-column picker grid. onCreate
 * reads the flag and cmpId extras, and a nonzero id triggers loadCompany, which fetches the record
 * and fills the fields, spinner and image list. The submit button runs the required-field checks
 * in onClick and then saveCompany. saveCompany posts the form as JSON, posts an Event_Add_Company
 * tag on EventBus on success and closes the screen. onActivityResult inserts picked or
 * photographed images into imagePaths, and every change in this class keeps a "default"
 * placeholder as the last entry.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.ImagePickerAdapter;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.FinCompanyCertTypeCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.util.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司信息
 */
public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for a result carrying a select_result list of image
     * paths.
     */
    public static final int REQUEST_CODE = 17;

    /**
     * Logged-in user, read once in onCreate; its id is sent as userId on save.
     */
    private ScfUserData userData;
    //公司ID
    private Long companyId;
    //公司名称
    private EditText companyNameEdit;
    //公司地址
    private EditText addressEdit;
    //证件号码
    private EditText certCodeEdit;

    private RecyclerView imageRecycler;
    private ImagePickerAdapter imageAdapter;
    /**
     * Entries shown by the image adapter. The last entry is the "default" placeholder, and new
     * images go in front of it: the placeholder is removed, the images are added, then the
     * placeholder is added back.
     */
    private ArrayList<String> imagePaths;
    /**
     * Absolute path of the last camera photo added in onActivityResult; starts empty.
     */
    private String photoPath = "";

    //证件类型
    private Spinner certSpinner;
    /**
     * One option per FinCompanyCertTypeCode constant in enum order, so a spinner position equals
     * the constant's place in values().
     */
    private List<OptionItem> certItems;
    private ArrayAdapter<OptionItem> certAdapter;
    /**
     * Prefix for the title; onStart shows it followed by the word for company.
     */
    private String flag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_user_companyinfo);
        Intent intent = this.getIntent();
        userData = GlobalApplication.getInstance().getUserData();
        flag = intent.getStringExtra("flag");
        // A missing cmpId extra defaults to 0, which marks a new company: nothing is loaded and
        // save sends no id.
        companyId = intent.getLongExtra("cmpId", 0);
        initViews();
        // companyId is a boxed Long, so it is compared with equals against 0L; equals against an
        // int 0 would box to Integer and never match.
        if (!companyId.equals(0L)) {
            loadCompany();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is rebuilt on every start from the flag extra.
        setTitleText(flag + "公司");
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        companyNameEdit = (EditText) findViewById(R.id.compName);
        addressEdit = (EditText) findViewById(R.id.cp_locaton);
        certCodeEdit = (EditText) findViewById(R.id.et_ctCodeStr);
        Button submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        imageRecycler = (RecyclerView) findViewById(R.id.rv_image);
        // Three images per row.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImagePickerAdapter(CompanyInfoActivity.this);
        imageRecycler.setAdapter(imageAdapter);
        imagePaths = new ArrayList<>();
        // The list starts with only the placeholder entry.
        imagePaths.add("default");
        imageAdapter.setImagePaths(imagePaths);

        certSpinner = (Spinner) findViewById(R.id.sp_ctCode);
        //fill data in spinner
        if (certItems == null) {
            // Built only once. Each option uses the constant name as its id and the description as
            // its label, so saveCompany can map the selection back with valueOf.
            certItems = new ArrayList<>();
            FinCompanyCertTypeCode[] values = FinCompanyCertTypeCode.values();
            for (FinCompanyCertTypeCode cc : values) {
                OptionItem oi = new OptionItem(cc.name(), cc.getDescription());
                certItems.add(oi);
            }
        }
        // The dropdown rows are overridden so the selected row is drawn in the primary colour with
        // white text, and every other row is white with black text.
        certAdapter = new ArrayAdapter<OptionItem>(this, R.layout.spinner_dropdown_item, certItems) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(CompanyInfoActivity.this).inflate(R.layout.spinner_dropdown_item, parent, false);
                }
                // Colours are set on convertView before super.getDropDownView, which reuses that
                // view and binds the row text into it, so the colouring survives.
                if (certSpinner.getSelectedItemPosition() == position) {
                    if (convertView instanceof CheckedTextView) {
                        convertView.setBackgroundColor(ViewUtils.getCurrentActivity().getResources().getColor(R.color.colorPrimary));
                        ((CheckedTextView) convertView).setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    if (convertView instanceof CheckedTextView) {
                        convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
                        ((CheckedTextView) convertView).setTextColor(Color.parseColor("#ff000000"));
                    }
                }
                return super.getDropDownView(position, convertView, parent);
            }
        };
        certSpinner.setAdapter(certAdapter);
    }

    /**
     * 加载公司信息
     */
    private void loadCompany() {
        // The company id goes in the query string; id 42 gives compId=42.
        String path = "/u/user/company/getCompany?compId=" + companyId;
        AuthCallback aCallback = new AuthCallback(this, httpRequester, path) {

            // Load failures only log and toast, and the form keeps whatever it held.
            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(CompanyInfoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CompanyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("请求公司信息:" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On Success the content is read as a map holding a compData map, which
                        // ScfCompanyData wraps; a failed cast or parse lands in the catch, and its
                        // message is shown.
                        ConvertData convertData = new ConvertData(c);
                        if (convertData.getReturnCode().equals("Success")) {
                            try {
                                Map map = (Map) ((HashMap) convertData.getContent()).get("compData");
                                ScfCompanyData companyData = new ScfCompanyData(map);
                                companyNameEdit.setText(companyData.getCompName());
                                // The name is always set, while address and certificate number are
                                // filled only when present, so a missing value leaves the field's
                                // current text.
                                if (companyData.getAddress() != null) {
                                    addressEdit.setText(companyData.getAddress());
                                }
                                //回填证件号
                                if (companyData.getCtCodeStr() != null) {
                                    certCodeEdit.setText(companyData.getCtCodeStr());
                                }
                                //回填证件类型
                                if (companyData.getCtCode() != null) {
                                    // The enum is walked in declaration order, which matches the
                                    // spinner options built in initViews, and the first constant
                                    // equal to the returned type gives the position to select. If
                                    // none matches, the selection stays as it was.
                                    FinCompanyCertTypeCode[] values = FinCompanyCertTypeCode.values();
                                    int position = 0;
                                    for (FinCompanyCertTypeCode fc : values) {
                                        if (companyData.getCtCode() == fc) {
                                            certSpinner.setSelection(position);
                                            break;
                                        }
                                        position++;
                                    }
                                } else {
                                    // A record with no certificate type selects the first option.
                                    certSpinner.setSelection(0);
                                }
                                //回填图片
                                if (!TextUtils.isEmpty(companyData.getUrl())) {
                                    // The trailing placeholder is replaced by the download URL for
                                    // the stored image and then put back after it; [default]
                                    // becomes [download URL, default].
                                    imagePaths.remove(imagePaths.size() - 1);
                                    String url = "http://api.freight-app.example:80/scfreight/download/imageDownload?url=" + companyData.getUrl();
                                    imagePaths.add(url);
                                    imagePaths.add("default");
                                }
                                // Runs even when no image came back, rebinding the unchanged list.
                                imageAdapter.setImagePaths(imagePaths);
                            } catch (Exception e) {
                                Toast.makeText(CompanyInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(CompanyInfoActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // The load request shows no loading dialog.
            @Override
            public void onRequestStart() {

            }
        };
        httpRequester.getRequest(path, aCallback);
    }


    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener.
        switch (v.getId()) {
            // Fields are checked in the order name, address, certificate number. Input is trimmed,
            // so whitespace alone counts as empty, and the first empty field gets focus and stops
            // the submit.
            case R.id.submit:
                // 公司名不能为空
                if (TextUtils.isEmpty(companyNameEdit.getText().toString().trim())) {
                    Toast.makeText(this, "公司名不能为空！", Toast.LENGTH_SHORT).show();
                    companyNameEdit.requestFocus();
                    return;
                }
                // 公司地址不能为空
                if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    Toast.makeText(this, "公司地址不能为空！", Toast.LENGTH_SHORT).show();
                    addressEdit.requestFocus();
                    return;
                }

                // 证件号不能为空
                if (TextUtils.isEmpty(certCodeEdit.getText().toString().trim())) {
                    Toast.makeText(this, "证件号不能为空！", Toast.LENGTH_SHORT).show();
                    certCodeEdit.requestFocus();
                    return;
                }
                this.saveCompany();
                break;
        }
    }

    /**
     * 保存公司
     */
    private void saveCompany() {
        try {
            JSONObject json = new JSONObject();
            // The id is sent only for a positive companyId, so a new company goes out without one.
            if (this.companyId > 0) {
                json.put("id", this.companyId);
            }
            json.put("userId", userData.getId());
            // The role is sent as the enum constant's name.
            json.put("role", ScfRoleCode.cargo.name());
            json.put("compName", companyNameEdit.getText().toString().trim());
            json.put("address", addressEdit.getText().toString().trim());
            json.put("ctCodeStr", certCodeEdit.getText().toString().trim());
            // The selected option's id is a constant name, so valueOf turns it back into the
            // FinCompanyCertTypeCode constant that is stored in the JSON.
            json.put("ctCode", FinCompanyCertTypeCode.valueOf(((OptionItem) certSpinner.getSelectedItem()).getId()));

            String jsonStr = json.toString();

            // The same body is handed to AuthCallback and to postRequest.
            RequestBody obody = RequestBody.create(ApiClient.jsonType, jsonStr);
            Logger.log("json:" + jsonStr);
            String path = "/u/user/company/save";
            AuthCallback aCallback = new AuthCallback(this, httpRequester, path, obody) {

                @Override
                public void onRequestStart() {
                    // The loading dialog shows when the request starts and is dismissed in each of
                    // the three result handlers.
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
                public void onNetworkFailure(Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(CompanyInfoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(CompanyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final String c) {
                    Logger.log("保存公司结果:" + c);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ConvertData convertData = new ConvertData(c);

                            // On Success the message is toasted, a TagHolder named
                            // Event_Add_Company is posted on the default EventBus for any
                            // subscriber, and the screen closes; other codes only show the
                            // message.
                            if (convertData.getReturnCode().equals("Success")) {
                                try {
                                    Toast.makeText(CompanyInfoActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                                    // 发送公司已保存事件
                                    TagHolder tagHolder = new TagHolder();
                                    tagHolder.setName("Event_Add_Company");
                                    EventBus.getDefault().post(tagHolder);
                                    CompanyInfoActivity.this.finish();
                                } catch (Exception e) {
                                    Toast.makeText(CompanyInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(CompanyInfoActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
            // A JSONException from any put above skips straight to the catch, and then no request
            // is sent.
            httpRequester.postRequest(path, obody, aCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE://选择图片返回
                    // A null intent leaves the list untouched.
                    if (data == null) {
                        return;
                    }
                    // The size guard skips removal on an empty list; otherwise the trailing
                    // placeholder is dropped so the picks land before it. [a, default] plus picks
                    // [b, c] becomes [a, b, c, default].
                    if (imagePaths.size() > 0) {
                        imagePaths.remove(imagePaths.size() - 1);
                    }
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    imagePaths.addAll(images);
                    imagePaths.add("default");
                    imageAdapter.setImagePaths(imagePaths);
                    break;
                case 10002:
                    // This result reads the file held in the static ImagePickerAdapter.photoFile
                    // rather than the intent; a null or nonexistent file shows a retry toast and
                    // changes nothing.
                    if (ImagePickerAdapter.photoFile == null || !ImagePickerAdapter.photoFile.exists()) {
                        Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoPath = ImagePickerAdapter.photoFile.getAbsolutePath();
                    if (imagePaths.size() > 0) {
                        imagePaths.remove(imagePaths.size() - 1);
                    }
                    // The photo goes where the placeholder was, and the placeholder is added back
                    // after it.
                    imagePaths.add(photoPath);
                    imagePaths.add("default");
                    imageAdapter.setImagePaths(imagePaths);
                    // Scanning the new file registers it with the system media store.
                    MediaScannerConnection.scanFile(this, new String[]{photoPath}, null, null);
                    break;
                default:
            }

        }
    }
}
