/*
 * Shows a vertical list of evaluation items for one payment and posts the user's ratings back.
 * onCreate reads the order payment id and the two user ids from the Intent and builds the list
 * around the shared evaluateDtos list. loadEvaluateItems then fetches items from /o/evaluate,
 * stamps each one with those ids and appends it. The adapter works on the same list objects, so
 * submitEvaluate later reads the star values and free text the user entered. It serializes them to
 * a JSON array, posts it to /o/evaluate/save and finishes the activity on success.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter2.EvaluateAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.EvaluateDto;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价ACT
 */
public class EvaluateActivity extends BaseActivity {

    /**
     * Shared by reference between the adapter and both requests. It starts empty and only the load
     * response fills it, so a submit before that response posts an empty array.
     */
    private List<EvaluateDto> evaluateDtos;
    private RecyclerView evaluateRecyclerView;
    private EvaluateAdapter evaluateAdapter;
    private Button submitButton;

    private String orderPayId;
    private String fromUserId;
    private String toUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_evaluate);

        Intent intent = getIntent();
        // These three ids are copied into every row, including the extra free-text row, so each
        // serialized row carries them.
        orderPayId = intent.getStringExtra("orderPayId");
        fromUserId = intent.getStringExtra("fromUserId");
        toUserId = intent.getStringExtra("toUserId");

        // initViews must run first because the load callback appends to evaluateDtos and notifies
        // evaluateAdapter, and both are created there.
        initViews();
        loadEvaluateItems();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.activity_evaluate_btn);
        evaluateDtos = new ArrayList<>();

        evaluateRecyclerView = (RecyclerView) findViewById(R.id.activity_evaluate_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        evaluateRecyclerView.setLayoutManager(linearLayoutManager);

        evaluateAdapter = new EvaluateAdapter(this, evaluateDtos);
        evaluateRecyclerView.setAdapter(evaluateAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluate();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("评价");
    }

    private void loadEvaluateItems() {
        //获取评价项目列表
        Map<String, Object> builderParams = new HashMap<>();

        // Packages whose name contains "com.fenrazo.scfship" request items for the cargo role.
        // Every other package requests items for the ship role.
        String packageName = getPackageName();
        if (packageName.contains("com.fenrazo.scfship")) {
            builderParams.put("toRole", ScfRoleCode.cargo);
        } else {
            builderParams.put("toRole", ScfRoleCode.ship);
        }

        RequestBody requestBody = httpRequester.buildFormBody(builderParams);
        AuthCallback loadEvaluateItemCallback = new AuthCallback(this, httpRequester, "/o/evaluate", requestBody) {

            @Override
            public void onResponse(Call call, final String responseText) {
                Logger.log("获取评价项目列表 c=" + responseText);

                // The response may arrive off the main thread, so list changes, adapter
                // notifications and toasts are moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData cd = new ConvertData(responseText);
                        //如果code=Success
                        if (cd.getReturnCode().equals("Success")) {
                            // Each content element is cast to a Map, and EvaluateDto builds one
                            // rated item from it; content that is not an ArrayList fails this
                            // cast.
                            ArrayList contentLst = (ArrayList) cd.getContent();
                            // With a null or empty list nothing is added, not even the "其他" row,
                            // and the screen stays blank.
                            if (contentLst != null && contentLst.size() > 0) {
                                for (int i = 0; i < contentLst.size(); i++) {
                                    Map tmp = (Map) contentLst.get(i);
                                    EvaluateDto evaluateDto = new EvaluateDto(tmp);
                                    evaluateDto.setOrderPayId(orderPayId);
                                    evaluateDto.setFromUserId(fromUserId);
                                    evaluateDto.setToUserId(toUserId);
                                    evaluateDtos.add(evaluateDto);
                                }

                                // Appends a trailing free-text row named "其他" with an empty first
                                // value and zero stars. With three server items the list ends with
                                // four rows, and submitEvaluate recognises this row only by its
                                // name.
                                EvaluateDto evaluateDto = new EvaluateDto("", "其他", orderPayId, fromUserId, toUserId);
                                evaluateDto.setStarValue(0);
                                evaluateDtos.add(evaluateDto);
                                evaluateAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failure response that has no message is dropped without any
                            // feedback.
                            if (cd.getMessage() == null) {
                                return;
                            }
                            Toast.makeText(EvaluateActivity.this, cd.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EvaluateActivity.this, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EvaluateActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRequestStart() {
            }
        };

        httpRequester.postRequest("/o/evaluate", requestBody, loadEvaluateItemCallback);
    }

    private void submitEvaluate() {
        JSONArray jsonArray = new JSONArray();
        try {
            // serializeNulls writes null fields as JSON null instead of leaving them out, so every
            // row sends the same set of keys.
            Gson gson = new GsonBuilder().serializeNulls().create();
            for (int i = 0; i < evaluateDtos.size(); i++) {
                EvaluateDto evaluateDto = evaluateDtos.get(i);
                // Any row named "其他" follows the free-text rule. It is sent only when otherEval is
                // set, and its zero star value never blocks submission.
                if (evaluateDto.getEvaluateItemName().equals("其他")) {//处理其他的情况
                    if (evaluateDto.getOtherEval() != null) {
                        String tmpStr = gson.toJson(evaluateDto);
                        jsonArray.put(new JSONObject(tmpStr));
                    }

                } else {
                    // One unrated item aborts the whole submit before any request is built. For
                    // example, with ratings 4, 0, 5 the toast shows and nothing is posted, even
                    // though the first row was already serialized.
                    if (evaluateDto.getStarValue() == 0) {
                        Toast.makeText(EvaluateActivity.this, "请输入评分值，评分最低为1星", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String tmpStr = gson.toJson(evaluateDto);
                    jsonArray.put(new JSONObject(tmpStr));
                }


            }
            String jsonStr = jsonArray.toString();

            // The array goes out as a raw JSON body of ApiClient.jsonType, not as form fields like
            // the load request.
            RequestBody body = RequestBody.create(ApiClient.jsonType, jsonStr);
            Logger.log("服务评价json:" + jsonStr);

            AuthCallback submitEvaluateCallback = new AuthCallback(this, httpRequester, "/o/evaluate/save", body) {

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
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            ConvertData cd = new ConvertData(responseText);

                            // On success the server message, if there is one, is shown and the
                            // activity closes. On failure the activity stays open, so the user can
                            // try again.
                            if (cd.getReturnCode().equals("Success")) {

                                if (cd.getMessage() != null) {
                                    Toast.makeText(EvaluateActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                finish();

                            } else {

                                if (cd.getMessage() != null) {
                                    Toast.makeText(EvaluateActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                                }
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

                            Toast.makeText(EvaluateActivity.this, m, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onNetworkFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            Toast.makeText(EvaluateActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };

            // The submit button is handed to the callback before postRequest is called.
            submitEvaluateCallback.disableView(submitButton);
            httpRequester.postRequest("/o/evaluate/save", body, submitEvaluateCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
