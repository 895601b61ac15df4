/*
 * Lists the grab records for one cargo. The cargo id and type from the Intent go into a GET query
 * on /o/cargo/getRushedByCargoId. The response content becomes OtReadersDto rows, appended to the
 * readers list the adapter was built on, and a successful empty result shows the no-data layout. A
 * loading dialog is shown when the request starts and is dismissed by each of the three outcomes.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter2.OtRecordAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OtReadersDto;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 抢单记录ACT
 */
public class OrderTakingRecordActivity extends BaseActivity {
    /**
     * Made visible only when a successful response carries no records.
     */
    private View emptyView;
    private RecyclerView recordList;
    private OtRecordAdapter recordAdapter;
    /**
     * Shared by reference with recordAdapter, so rows appear by adding to this list and then
     * notifying the adapter.
     */
    private ArrayList<OtReadersDto> readers;

    private String cargoId;
    private String cargoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_ot_record);

        Intent intent = getIntent();
        cargoId = intent.getStringExtra("cargoId");
        cargoType = intent.getStringExtra("cargoType");

        // initViews must come before the load so that readers, the adapter and emptyView exist
        // when the response is handled.
        initViews();
        loadRushRecords();
    }

    private void initViews() {
        setTitleText("接单记录");

        emptyView = findViewById(R.id.layout_otRecord_nodata);
        recordList = (RecyclerView) findViewById(R.id.rv_otRecord_list);
        readers = new ArrayList<>();
        recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recordAdapter = new OtRecordAdapter(this, readers);

        recordList.setAdapter(recordAdapter);
    }

    //加载所有的抢单记录
    private void loadRushRecords() {
        // Both Intent values are placed in the query string as given.
        String loadRushRecordsUrl = "/o/cargo/getRushedByCargoId?cargoId=" + cargoId + "&cargoType=" + cargoType;

        // The callback gets the URL but no body, because this request is a GET.
        AuthCallback loadRushRecordsCallback = new AuthCallback(this, httpRequester, loadRushRecordsUrl) {

            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only if it exists and is not already on screen.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String responseText) {
                Logger.log("获取一个货盘的全部抢单记录 c=" + responseText);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the dialog closes whatever the response
                        // holds.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        ConvertData cd = new ConvertData(responseText);
                        //如果code=Success
                        if (cd.getReturnCode().equals("Success")) {
                            // Each element is cast to a Map and becomes one OtReadersDto, appended
                            // in server order.
                            ArrayList contentLst = (ArrayList) cd.getContent();
                            if (contentLst != null && contentLst.size() > 0) {
                                for (Object aContentLst : contentLst) {
                                    Map tmp = (Map) aContentLst;
                                    OtReadersDto otReaderDto = new OtReadersDto(tmp);
                                    readers.add(otReaderDto);
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            // Runs on every success, with or without records, so the list reflects
                            // the rows just added.
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            // For an error with no message the dialog is already gone and nothing
                            // else is shown.
                            if (cd.getMessage() == null) {
                                return;
                            }

                            Toast.makeText(OrderTakingRecordActivity.this, cd.getMessage(), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(OrderTakingRecordActivity.this, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                // Like the other two outcomes, this one dismisses the dialog before showing its
                // message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(OrderTakingRecordActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(loadRushRecordsUrl, loadRushRecordsCallback);
    }
}
