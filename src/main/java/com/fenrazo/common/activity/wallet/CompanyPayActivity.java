/*
 * Lets the user pick one of their verified companies and ask it to pay for the task named by the
 * taskId intent extra. Each onStart reloads the company list with a GET, keeps only entries whose
 * verify status is pass, and switches between the data and no-data layouts. The pay button posts
 * the selected company's code and the taskId to /f/api/pay_apply, and the activity finishes when
 * the server answers Success. Both requests share loadingDialog and do all dialog, list and toast
 * work inside runOnUiThread.
 */
package com.fenrazo.common.activity.wallet;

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
import com.fenrazo.common.adapter2.CompanyAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.VerifyStatusCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyPayActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The activity owns this list and hands it to CompanyAdapter. It is changed in place and
     * followed by notifyDataSetChanged, so the adapter keeps reading the same object.
     */
    private List<ScfCompanyData> companies;
    private CompanyAdapter adapter;
    private Button payButton;

    private View noDataLayout;
    private View dataLayout;
    private String taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_companypay);

        // taskId is read once here and sent unchanged with every pay request; getStringExtra
        // yields null if the caller left the extra out.
        taskId = getIntent().getStringExtra("taskId");

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        setTitleText("公司支付");
        // Loading in onStart rather than onCreate refreshes the list each time the activity
        // becomes visible again, such as after returning from another screen.
        loadCompanies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        noDataLayout = findViewById(R.id.activity_cp_nodata_ll);
        dataLayout = findViewById(R.id.activity_cp_data_ll);
        recyclerView = (RecyclerView) findViewById(R.id.activity_cp_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        companies = new ArrayList<>();
        adapter = new CompanyAdapter(this, companies);
        recyclerView.setAdapter(adapter);
        payButton = (Button) findViewById(R.id.activity_cp_btn);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative position means nothing is selected.
                int position = adapter.getSelectedPosition();
                // The bounds check rejects no selection and any index past the end of the list,
                // such as position 3 when only 2 companies are loaded.
                if (position < 0 || position >= companies.size()) {
                    Toast.makeText(CompanyPayActivity.this, "请选择支付公司", Toast.LENGTH_SHORT).show();
                } else {// 申请公司支付
                    requestPay(position);
                }
            }
        });
    }

    /* 获取用户公司列表 */
    private void loadCompanies() {
        String c;
        // Builds whose package name contains com.fenrazo.scfship list companies with the ship role.
        // Every other package gets the cargo role.
        if (getPackageName().contains("com.fenrazo.scfship")) {
            c = "/u/user/company/companyList?roleCodeStr=" + ScfRoleCode.ship.name();
        } else {
            c = "/u/user/company/companyList?roleCodeStr=" + ScfRoleCode.cargo.name();
        }

        AuthCallback responseHandler = new AuthCallback(this, httpRequester, c) {

            @Override
            public void onRequestStart() {
                // Every callback switches to the UI thread before it touches the dialog, views or
                // toasts. The show is skipped when the dialog is already visible, so it is not
                // shown twice.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null && !loadingDialog.isShowing())) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("网络失败:" + exception.getMessage());
                        Toast.makeText(CompanyPayActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String c) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(CompanyPayActivity.this, c, Toast.LENGTH_SHORT).show();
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

                        Logger.log("公司List:" + c);
                        // The list is cleared before the return code is checked. A failed reply
                        // therefore leaves an empty list, while the layout visibility stays as it
                        // was.
                        companies.clear();
                        ConvertData convert = new ConvertData(c);
                        if (convert.getReturnCode().equals("Success")) {
                            Map<String, Object> result = (Map<String, Object>) convert.getContent();
                            // A Success reply is expected to carry companyDatas. Each map becomes
                            // a ScfCompanyData, and only those with VerifyStatusCode.pass are
                            // kept, so 5 returned companies with 2 passed show 2 rows.
                            List<Map<String, Object>> datas = (List<Map<String, Object>>) result.get("companyDatas");
                            for (Map<String, Object> obj : datas) {
                                ScfCompanyData companyData = new ScfCompanyData(obj);
                                if (companyData.getVerifyStatus() == VerifyStatusCode.pass) {
                                    companies.add(companyData);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // After filtering, the data layout shows only when at least one
                            // verified company remains; otherwise the no-data layout takes its
                            // place.
                            if (companies.size() > 0) {
                                dataLayout.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                dataLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                            Toast.makeText(CompanyPayActivity.this, convert.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        httpRequester.getRequest(c, responseHandler);
    }

    /**
     * 申请企业支付
     */
    private void requestPay(int position) {
        Map<String, Object> params = new HashMap<>();
        // The chosen company is identified by its ctCodeStr under the form key compCodeStr, paired
        // with the taskId from the intent.
        params.put("compCodeStr", companies.get(position).getCtCodeStr());
        params.put("taskId", taskId);
        RequestBody postBody = httpRequester.buildFormBody(params);

        // AuthCallback receives the same path and form body that postRequest sends below.
        AuthCallback responseHandler = new AuthCallback(this, httpRequester, "/f/api/pay_apply", postBody) {

            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null && !loadingDialog.isShowing())) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                // The raw reply is logged on the callback's own thread before the UI work is
                // posted.
                Logger.log("申请公司支付 c=" + c);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        ConvertData convert = new ConvertData(c);
                        // On Success the server message is toasted and the activity finishes. On
                        // any other code the user stays on the list to retry, with a toast only
                        // when a message is present.
                        if (convert.getReturnCode().equals("Success")) {
                            Toast.makeText(CompanyPayActivity.this, convert.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        } else if (convert.getMessage() != null) {
                            Toast.makeText(CompanyPayActivity.this, convert.getMessage(), Toast.LENGTH_LONG).show();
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
                        // This failure path shows a fixed text and, unlike the company-list
                        // request, does not log the exception.
                        Toast.makeText(CompanyPayActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String c) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The server's failure text is shown as given, and the adapter selection
                        // is left untouched, so the user can press pay again.
                        Toast.makeText(CompanyPayActivity.this, c, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.postRequest("/f/api/pay_apply", postBody, responseHandler);
    }
}
