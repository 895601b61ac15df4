/*
 * Lists companies in a RecyclerView, one row each with a name plus edit, delete and verify
 * controls. Edit and verify open other screens with the company id or code string. Delete asks for
 * confirmation in a CommonDialog, then sends a GET to the delete endpoint through the adapter's
 * ApiClient. The AlertDialog passed in acts as a progress indicator: it is shown when the request
 * starts and dismissed on each outcome. Every callback switches to the UI thread first, and a
 * "Success" reply removes the company from the list and refreshes all rows.
 */
package com.fenrazo.scfcargo.company.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.activity.AuthCompanyActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.VerifyStatusCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.CompanyInfoActivity;

import java.io.IOException;
import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter<CompanyListAdapter.CompanyViewHolder> {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference as given, so a removal after a delete also changes the
     * caller's list.
     */
    private List<ScfCompanyData> companies;
    private Activity activity;
    private ApiClient httpClient;//构造的httpClient
    /**
     * Progress dialog shown during the delete request; when it is null, every show and dismiss is
     * skipped.
     */
    private AlertDialog dialog;

    //有参数的构造函数传入需要的数据
    public CompanyListAdapter(Activity activity, List<ScfCompanyData> companies, AlertDialog dialog) {
        this.activity = activity;
        this.companies = companies;
        inflater = LayoutInflater.from(activity);
        httpClient = new ApiClient();//初始化httpClient
        this.dialog = dialog;
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        bindItem(holder, position);
    }


    @Override
    public int getItemCount() {
        return companies.size();
    }

    public CompanyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.scf_adapter_user_itemmain, parent, false);
        CompanyViewHolder viewHolder = new CompanyViewHolder(view);
        return viewHolder;
    }

    /**
     * Each listener captures the position at bind time; after a deletion, notifyDataSetChanged
     * rebinds every row, so the captured positions match the list again.
     */
    public void bindItem(CompanyViewHolder holder, final int position) {
        holder.nameView.setText(companies.get(position).getCompName());
        // 编辑
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CompanyInfoActivity.class);
                intent.putExtra("flag", "编辑");
                intent.putExtra("cmpId", companies.get(position).getId());
                activity.startActivity(intent);
            }
        });

        // 删除
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        // 设置是否认证
        if (companies.get(position).getVerifyStatus() != null &&
                companies.get(position).getVerifyStatus() == VerifyStatusCode.pass) {
            holder.authStatusView.setVisibility(View.VISIBLE);
            holder.authView.setVisibility(View.GONE);
        } else {
            holder.authStatusView.setVisibility(View.GONE);
            holder.authView.setVisibility(View.VISIBLE);
        }
        // 认证
        holder.authView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AuthCompanyActivity.class);
                // The verify screen receives only the company's code string, not its id.
                intent.putExtra("ctCodeStr", companies.get(position).getCtCodeStr());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holds each row's views, looked up once per inflated item, so binding does not search the
     * layout again.
     */
    class CompanyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View deleteView;
        View editView;
        View authView;
        View authStatusView;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv);
            deleteView = itemView.findViewById(R.id.delete);
            editView = itemView.findViewById(R.id.edit);
            authView = itemView.findViewById(R.id.auth);
            authStatusView = itemView.findViewById(R.id.tv_isAuth);
        }

    }

    private void confirmDelete(final int position) {
        // Inside the listener, the dialog parameter is the confirmation dialog itself and shadows
        // the progress dialog field; both branches dismiss it, and confirm starts the delete
        // before dismissing.
        CommonDialog commonDialog = new CommonDialog(activity, 2, "删除" + companies.get(position).getCompName() + "?", new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(final Dialog dialog, boolean confirm) {
                if (confirm) {
                    deleteCompany(position);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } else {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }
        });
        commonDialog.show();
    }

    // 删除公司
    private void deleteCompany(final int position) {

        // 分配地址和回调接口
        final ScfCompanyData company = companies.get(position);
        // Example: a company with id 42 gives "/u/user/company/delete?compId=42"; a null id would
        // throw when longValue is called on it.
        String url = "/u/user/company/delete?compId=" + company.getId().longValue();

        // The callback receives the same client and url; each override posts its work through
        // runOnUiThread before touching dialogs or toasts.
        AuthCallback callback = new AuthCallback(activity, httpClient, url) {
            @Override
            public void onRequestStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checking isShowing keeps the progress dialog from being shown a second
                        // time.
                        if (dialog != null && !dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                // 请求失败
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A network failure logs the exception message, but the user sees only a
                        // generic toast asking them to check the network.
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String originalMsg) {
                // 返回失败消息
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The server's failure text is shown exactly as received.
                        Toast.makeText(activity, originalMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String response) {
                // 请求成功
                Logger.log("删除公司:" + response);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // 解析返回数据
                        ConvertData convertData = new ConvertData(response);
                        // The comparison is exact and case-sensitive; any other return code leaves
                        // the list unchanged and only shows the server message.
                        if (convertData.getReturnCode().equals("Success")) {
                            //成功
                            companies.remove(company);
                            notifyDataSetChanged();
                            Toast.makeText(activity, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        // The request goes out only after confirmation, and the list does not change until a
        // Success reply arrives.
        httpClient.getRequest(url, callback);
    }
}
