/*
 * Lists who has viewed a cargo record. onCreate reads cargoId and cargoType from the intent, sets
 * up an empty list bound to the adapter, then loadReaders sends one GET. Its callbacks switch to
 * the UI thread to show or dismiss the loading dialog, fill the list and toggle the empty-state
 * view. The readers list is the same object the adapter draws from, so rows appear by appending to
 * it and notifying the adapter.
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
import com.fenrazo.common.adapter2.VisitRecordAdapter;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ReadersDto;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 货物的阅读记录
 */
public class VisitCargoRecordActivity extends BaseActivity {
    /**
     * The same list recordAdapter draws from; only loadReaders' success path appends to it.
     */
    private ArrayList<ReadersDto> readers;

    private VisitRecordAdapter recordAdapter;
    private RecyclerView recordList;
    /**
     * Shown when no readers came back and hidden otherwise.
     */
    private View emptyView;
    private String cargoId;
    private String cargoType; // 货物类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_visit_record);

        Intent intent = this.getIntent();
        this.cargoId = intent.getStringExtra("cargoId"); // 货物Id
        this.cargoType = intent.getStringExtra("cargoType"); // 货物类型

        // initViews must come first, since the load callback adds to readers and refreshes
        // recordAdapter.
        this.initViews();
        this.loadReaders();
    }

    private void initViews() {
        this.setTitleText("访问记录");
        this.emptyView = this.findViewById(R.id.layout_record_nodata);
        this.recordList = (RecyclerView) this.findViewById(R.id.rv_record_list);

        this.readers = new ArrayList<>();
        this.recordList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.recordAdapter = new VisitRecordAdapter(this.readers);
        this.recordList.setAdapter(this.recordAdapter);
    }

    private void loadReaders() {
        // Both ids are placed in the query string exactly as read from the intent.
        String reqURI = "/o/cargo/readers?cargoId=" + this.cargoId + "&cargoType=" + this.cargoType;

        AuthCallback ajaxCallback = new AuthCallback(this, this.httpRequester, reqURI) {
            @Override
            public void onRequestStart() {
                // Each callback posts its work with runOnUiThread, because it touches the dialog,
                // toasts or views.
                VisitCargoRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String result) {
                Logger.log("获取货盘的阅读者信息 c=" + result);
                VisitCargoRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // On Success the content is a list of maps, and each map becomes one
                        // ReadersDto. A null or empty list still triggers the refresh, so the
                        // empty view is shown.
                        final ConvertData convertData = new ConvertData(result);
                        if (convertData.getReturnCode().equals("Success")) {
                            ArrayList<Map> rds = (ArrayList<Map>) convertData.getContent();
                            if (rds != null && rds.size() > 0) {
                                for (Map rd : rds) {
                                    ReadersDto reader = new ReadersDto((rd));
                                    VisitCargoRecordActivity.this.readers.add(reader);
                                }
                            }
                            VisitCargoRecordActivity.this.recordAdapter.notifyDataSetChanged();
                            VisitCargoRecordActivity.this.emptyView.setVisibility(VisitCargoRecordActivity.this.readers.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // Other return codes show the server message only when one is present.
                            if (convertData.getMessage() != null) {
                                Toast.makeText(VisitCargoRecordActivity.this, convertData.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String errorMsg) {
                VisitCargoRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VisitCargoRecordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException exception) {
                // A network failure shows a fixed message and also closes the dialog, so every
                // outcome dismisses it.
                VisitCargoRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VisitCargoRecordActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        this.httpRequester.getRequest(reqURI, ajaxCallback);
    }
}
