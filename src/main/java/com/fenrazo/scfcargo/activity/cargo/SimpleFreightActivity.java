/*
 * Lets a cargo owner send a free-text demand to a chosen service adviser. onCreate sets up a
 * RecyclerView over the shared advisers list and starts loadAdvisers, which fills that list from
 * the server with an empty entry in front. The submit button runs submitContent, which refuses
 * blank text and hands the text to saveDemand. saveDemand builds a JSON body from the text and the
 * adviser at the adapter's selected position, posts it to /u/user/saveDemand and closes the screen
 * on success.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.adapter2.AdviserAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.AdviserDto;
import com.fenrazo.common.domain.enumeric.ScfDemandType;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货方发简盘
 */

public class SimpleFreightActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EditText contentEdit;
    private Button submitButton;

    /**
     * advisers is handed to the adapter once, in initViews. After that, loadAdvisers only appends
     * to the list and calls notifyDataSetChanged.
     */
    private AdviserAdapter adapter;
    private List<AdviserDto> advisers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_simple_freight);

        initViews();
        // This is called once from onCreate. The list is appended to and never cleared, so a
        // second call would add every entry again.
        loadAdvisers();//加载顾问列表
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn);
        contentEdit = (EditText) findViewById(R.id.edit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        advisers = new ArrayList<>();
        adapter = new AdviserAdapter(advisers);
        recyclerView.setAdapter(adapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContent();//提交简盘内容
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("发需求");
    }

    private void loadAdvisers() {
        AuthCallback callback = new AuthCallback(this, httpRequester, "/a/advisor/api/getServiceAdvisors") {
            // No loading dialog is shown for this request; the list simply fills in when the reply
            // arrives.
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("获取顾问列表 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData resultData = new ConvertData(c);
                        if (resultData.getReturnCode().equals("Success")) {
                            Map<String, Object> extraDataMap = (Map<String, Object>) resultData.getContent();
                            // The adviser array sits under the advisors key of the content map. If
                            // the key is missing, only the leading empty entry is added.
                            List<Map<String, Object>> adviserMapList = (List<Map<String, Object>>) extraDataMap.get("advisors");
                            // An empty AdviserDto always goes first, so server advisers start at
                            // position 1. For example, two advisers from the server make three
                            // entries, and selecting position 2 sends the second server adviser.
                            advisers.add(new AdviserDto());

                            if (adviserMapList != null) {
                                for (int i = 0; i < adviserMapList.size(); i++) {
                                    AdviserDto adviser = new AdviserDto(adviserMapList.get(i));
                                    advisers.add(adviser);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        } else if (resultData.getMessage() != null) {
                            Toast.makeText(SimpleFreightActivity.this, resultData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String returnMessage) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only null is filtered here, so an empty message still raises a toast.
                        if (returnMessage != null) {
                            Toast.makeText(SimpleFreightActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(final Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SimpleFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest("/a/advisor/api/getServiceAdvisors", callback);
    }

    private void submitContent() {
        // The text is trimmed first, so input made only of spaces counts as blank and is refused
        // with a toast.
        String content = contentEdit.getText().toString().trim();
        if (content == null || content.equals("")) {
            Toast.makeText(this, "请填写您的货盘信息", Toast.LENGTH_SHORT).show();
            return;
        }
        saveDemand(content); //保存需求
    }

    private void saveDemand(String content) {
        // The selected position indexes advisers directly, which counts the leading empty entry.
        // Position 0 therefore sends empty adviser fields.
        int adviserPosition = adapter.getSelectedPosition();
        // If the list is still empty, for example because the adviser request has not answered or
        // has failed, a fresh AdviserDto is used so the body can still be built.
        AdviserDto adviser = advisers.isEmpty() ? new AdviserDto() : advisers.get(adviserPosition);

        JSONObject adviserObject = new JSONObject();
        try {
            adviserObject.put("content", content);
            adviserObject.put("advisorId", adviser.getAdvisorId());
            adviserObject.put("advisorName", adviser.getAdvisorName());
            adviserObject.put("getAdvisorMobile", adviser.getAdvisorMobile());
            // The role and demand type are fixed: this screen always sends a cargo role and a
            // cargo demand.
            adviserObject.put("roleCode", ScfRoleCode.cargo);
            adviserObject.put("demandType", ScfDemandType.cargoDemand);

            final String json = adviserObject.toString();
            // The JSON text is wrapped as the request body with ApiClient.jsonType. The same body
            // is passed to both the AuthCallback and postRequest.
            RequestBody rq = RequestBody.create(ApiClient.jsonType, json);
            Logger.log("货方发简盘json:" + json);
            AuthCallback callback = new AuthCallback(this, httpRequester, "/u/user/saveDemand", rq) {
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            Logger.log("发简盘结果:" + c);
                            ConvertData resultData = new ConvertData(c);
                            // On Success the server message is toasted and the activity finishes.
                            // Any other code keeps the screen open with the typed text, so it can
                            // be sent again.
                            if (resultData.getReturnCode().equals("Success")) {
                                Toast.makeText(SimpleFreightActivity.this, resultData.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (resultData.getMessage() != null) {
                                Toast.makeText(SimpleFreightActivity.this, resultData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onFailureMessage(final String returnMessage) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (returnMessage != null) {
                                Toast.makeText(SimpleFreightActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onNetworkFailure(final Call call, final IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(SimpleFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            // The submit button is handed to the callback before the post is sent.
            callback.disableView(submitButton);
            httpRequester.postRequest("/u/user/saveDemand", rq, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
