/*
 * Shows the companies listed for the user under the cargo role in a vertical RecyclerView, with a
 * title-bar button that opens CompanyInfoActivity to add one. onCreate builds the list, adapter
 * and layout once, while onStart fetches the companies by GET every time the screen becomes
 * visible. The request callbacks do their work through runOnUiThread because they touch the
 * loading dialog, toasts and the adapter. The companies list is the one store shared by the
 * adapter and the loader, and it is cleared and refilled in place.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.company.adapter.CompanyListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的公司列表
 */
public class CompanyListActivity extends BaseActivity {

    // 公司列表
    private RecyclerView recyclerView;
    /**
     * Created once in initViews and given to the adapter; loadCompanies only clears and refills
     * this same object and never reassigns it.
     */
    private List<ScfCompanyData> companies;
    private CompanyListAdapter companyAdapter;// 列表适配器

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_companylist);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("我的公司");
        // Registered again on every onStart; the listener opens CompanyInfoActivity with flag "添加"
        // and cmpId 0.
        setRightIconButton(R.drawable.nav_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyListActivity.this, CompanyInfoActivity.class);
                intent.putExtra("flag", "添加");
                // The 0l literal makes this a long extra, so the receiver has to read it with
                // getLongExtra; an int extra would not match that getter.
                intent.putExtra("cmpId", 0l);
                CompanyListActivity.this.startActivity(intent);
            }
        });
        // Loading here rather than in onCreate refreshes the list each time the activity comes
        // back to the foreground, for example after the add screen finishes.
        loadCompanies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 初始化控件
    private void initViews() {

        //查找控件
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        companies = new ArrayList<>();
        // loadingDialog comes from BaseActivity, and the adapter gets the same dialog that the
        // load callbacks show and dismiss.
        companyAdapter = new CompanyListAdapter(CompanyListActivity.this, companies, loadingDialog);
        recyclerView.setAdapter(companyAdapter);
    }

    // 加载公司
    private void loadCompanies() {

        // The role filter is the enum constant's name(), so the query is always roleCodeStr=cargo.
        String urlTemplate = "/u/user/company/companyList?roleCodeStr=" + ScfRoleCode.cargo.name();

        AuthCallback authCallback = new AuthCallback(this, httpRequester, urlTemplate) {

            @Override
            public void onRequestStart() {
                // The isShowing checks here and in the other callbacks mean show and dismiss are
                // skipped when the dialog is already in that state, so overlapping requests do
                // nothing extra.
                CompanyListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 弹出对话框
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call httpCall, IOException e) {

                CompanyListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏对话框
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(CompanyListActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String mess) {
                CompanyListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏对话框
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(CompanyListActivity.this, mess, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, String response) {
                CompanyListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏对话框
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        Logger.log("公司List:" + response);
                        // Clearing before the return code is checked means a non-Success reply
                        // leaves an empty list on screen next to the server message, rather than
                        // stale rows.
                        companies.clear();
                        ConvertData cd = new ConvertData(response);
                        if (cd.getReturnCode().equals("Success")) {
                            // Content is expected to be a map whose "companyDatas" entry is a list
                            // of maps; each map becomes one ScfCompanyData, so two entries give
                            // two rows in the order received.
                            Map contentMap = (Map) cd.getContent();
                            List<Map> contentList = (List<Map>) contentMap.get("companyDatas");
                            for (int i = 0; i < contentList.size(); i++) {
                                Map map = contentList.get(i);
                                ScfCompanyData scfCompanyData = new ScfCompanyData(map);
                                companies.add(scfCompanyData);
                            }

                            // The list was changed in place, so the RecyclerView keeps drawing the
                            // old rows until it gets this notification.
                            companyAdapter.notifyDataSetChanged();

                        } else {
                            companyAdapter.notifyDataSetChanged();
                            Toast.makeText(CompanyListActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        // 请求公司列表
        httpRequester.getRequest(urlTemplate, authCallback);
    }
}
