/*
 * Lets the user send a demand, complaint or suggestion to the platform, addressed to an adviser
 * chosen from a list. onCreate binds the views, sets the show-call checkbox from shared
 * preferences and GETs the advisers, appending platform leaders and then advisors into a list
 * shared with AdviserAdapter. Submitting trims the text, rejects an empty one, and posts JSON with
 * the text, the selected adviser, a role taken from the package name and the contact demand type;
 * success closes the screen. onStop writes the checkbox state back and posts a TagHolder named
 * Event_On_Off_Call on the default EventBus.
 */
package com.fenrazo.common.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter2.AdviserAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.AdviserDto;
import com.fenrazo.common.domain.enumeric.ScfDemandType;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系平台
 */

public class ContactPlatformActivity extends BaseActivity {

    private Button submitButton;
    private EditText contentEdit;
    private CheckBox showCallCheckBox;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to AdviserAdapter, so loadAdvisers appends to it in place
     * and then notifies the adapter; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<AdviserDto> advisers;
    private AdviserAdapter adviserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_contact_platform);
        initViews();
        // 获得客户顾问
        this.loadAdvisers();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn);
        contentEdit = (EditText) findViewById(R.id.edit);
        showCallCheckBox = (CheckBox) findViewById(R.id.checkbox);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        advisers = new ArrayList<>();
        adviserAdapter = new AdviserAdapter(advisers);
        recyclerView.setAdapter(adviserAdapter);
        // Restored on every creation; with nothing stored the box starts checked.
        showCallCheckBox.setChecked(isShowCall());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title is reapplied each time the screen becomes visible.
        setTitleText("联系平台");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop, including after a successful submit finishes the screen, so the
        // event in setShowCall is posted even when the value did not change.
        setShowCall(showCallCheckBox.isChecked());
    }

    /**
     * 是否显示call应用
     *
     * @return
     */
    private boolean isShowCall() {
        // The store name "fenrazo" and the key "isShowCall" must match those in setShowCall.
        // Returns true when nothing is stored.
        return getSharedPreferences("fenrazo", MODE_PRIVATE).getBoolean("isShowCall", true);
    }

    /**
     * 设置是否显示Call应用
     *
     * @param showCall
     */
    private void setShowCall(boolean showCall) {
        SharedPreferences.Editor editor = getSharedPreferences("fenrazo", MODE_PRIVATE).edit();
        editor.putBoolean("isShowCall", showCall);
        // apply writes to disk in the background, while the in-memory value is visible to the next
        // read at once.
        editor.apply();
        TagHolder tagHolder = new TagHolder();
        tagHolder.setName("Event_On_Off_Call");
        // Other components subscribed on the default EventBus receive this event and tell it apart
        // by its name.
        EventBus.getDefault().post(tagHolder);
    }

    private void loadAdvisers() {
        String requestUrl = "/a/advisor/api/getServiceAdvisors";
        AuthCallback requestCallback = new AuthCallback(this, httpRequester, requestUrl) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("获取顾问列表 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData reply = new ConvertData(c);
                        if (reply.getReturnCode().equals("Success")) {
                            // Leaders are appended before advisors, and this order fixes the
                            // positions that getSelectedPosition refers to in sendDemand.
                            Map<String, Object> content = (Map<String, Object>) reply.getContent();
                            List<Map<String, Object>> leaderMaps = (List<Map<String, Object>>) content.get("platformLeaders");
                            List<Map<String, Object>> advisorMaps = (List<Map<String, Object>>) content.get("advisors");
                            if (leaderMaps != null) {
                                for (int i = 0; i < leaderMaps.size(); i++) {
                                    Map<String, Object> adviser = leaderMaps.get(i);
                                    AdviserDto adviserDto = new AdviserDto(adviser);
                                    advisers.add(adviserDto);
                                }
                            }
                            if (advisorMaps != null) {
                                for (int i = 0; i < advisorMaps.size(); i++) {
                                    Map<String, Object> adviser = advisorMaps.get(i);
                                    AdviserDto adviserDto = new AdviserDto(adviser);
                                    advisers.add(adviserDto);
                                }
                            }
                            // A single notify after both loops redraws the whole list once.
                            adviserAdapter.notifyDataSetChanged();
                        } else {
                            if (reply.getMessage() != null) {
                                Toast.makeText(ContactPlatformActivity.this, reply.getMessage(), Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(ContactPlatformActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ContactPlatformActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(requestUrl, requestCallback);
    }

    private void validateAndSubmit() {
        String content = contentEdit.getText().toString().trim();
        // Because the text is trimmed first, input of only spaces becomes "" and is rejected like
        // an empty field.
        if (content == null || content.equals("")) {
            Toast.makeText(this, "请填写您的需求，投诉及建议", Toast.LENGTH_SHORT).show();
            return;
        }
        this.sendDemand(content);
    }

    /**
     * 发送需求
     *
     * @param content
     */
    private void sendDemand(String content) {
        // The selected position indexes the same list the adapter shows.
        int position = adviserAdapter.getSelectedPosition();
        // When the list is empty, for example because loading failed or is still pending, an empty
        // AdviserDto is sent instead, so its getters supply the adviser fields.
        AdviserDto adviserDto = advisers.isEmpty() ? new AdviserDto() : advisers.get(position);
        JSONObject demandData = new JSONObject();
        try {
            demandData.put("content", content);
            demandData.put("advisorId", adviserDto.getAdvisorId());
            demandData.put("advisorName", adviserDto.getAdvisorName());
            // The adviser's mobile number is sent under the key getAdvisorMobile, spelled as the
            // server receives it.
            demandData.put("getAdvisorMobile", adviserDto.getAdvisorMobile());
            String pkName = this.getPackageName();
            // The role follows the package name. Any package containing "com.fenrazo.scfship" sends
            // ship, and every other package sends cargo.
            if (pkName.contains("com.fenrazo.scfship")) {
                demandData.put("roleCode", ScfRoleCode.ship);
            } else {
                demandData.put("roleCode", ScfRoleCode.cargo);
            }
            demandData.put("demandType", ScfDemandType.contact);
            String demandJson = demandData.toString();
            // Sent as a raw JSON body with ApiClient.jsonType rather than as form fields.
            RequestBody formBody = RequestBody.create(ApiClient.jsonType, demandJson);
            Logger.log("联系平台json:" + demandJson);
            String requestUrl = "/u/user/saveDemand";

            AuthCallback callback = new AuthCallback(this, httpRequester, requestUrl, formBody) {
                @Override
                public void onRequestStart() {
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            Logger.log("联系平台结果:" + content);
                            ConvertData confirmData = new ConvertData(content);
                            if (confirmData.getReturnCode().equals("Success")) {
                                // On success the server message is shown and the screen closes; on
                                // failure below the message is shown only when present and the
                                // screen stays open for a retry.
                                Toast.makeText(ContactPlatformActivity.this, confirmData.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                if (confirmData.getMessage() != null) {
                                    Toast.makeText(ContactPlatformActivity.this, confirmData.getMessage(), Toast.LENGTH_SHORT).show();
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
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                            if (message != null) {
                                Toast.makeText(ContactPlatformActivity.this, message, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(ContactPlatformActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            // The submit button is passed to the callback before the POST starts.
            callback.disableView(submitButton);
            this.httpRequester.postRequest(requestUrl, formBody, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
