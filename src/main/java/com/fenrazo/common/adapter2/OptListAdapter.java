/*
 * Shows one freight's operation entries, each with a name, a time and a link label. Data arrives
 * only through update, which replaces the list and the prefixed order id and redraws; before that,
 * getItemCount reports 0 because the list is still null. If an entry has a non-empty link URL,
 * tapping its label opens a download screen when the label is "PDF". Otherwise it opens a web
 * screen chosen by package name in openLink. Entries without a URL have their tap handler removed,
 * so recycled rows do not keep the previous entry's action.
 */
package com.fenrazo.common.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.activity.wallet.FreightDownloadActivity;
import com.fenrazo.common.domain.dto.FreightListDto;

import java.util.ArrayList;

public class OptListAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<FreightListDto.OptDto> opts;
    private Activity activity;
    /**
     * Holds the order id with an "orderId" prefix, as set by update; this prefixed form is what
     * the PDF intent carries.
     */
    private String orderId = "";
    protected AlertDialog dialog;

    public OptListAdapter(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.inflater = LayoutInflater.from(activity);
    }

    public void update(ArrayList<FreightListDto.OptDto> opts, String orderId) {
        // The list is kept by reference, so later changes by the caller show up only after another
        // notify call.
        this.opts = opts;
        // For example, update(list, "123") stores "orderId123"; a null id gives "orderIdnull".
        this.orderId = "orderId" + orderId;
        // Redraws every row, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createOptHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOpt((OptViewHolder) holder, position);
    }

    @NonNull
    public OptListAdapter.OptViewHolder createOptHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every entry uses the adapter_optlist layout.
        return new OptListAdapter.OptViewHolder(inflater.inflate(R.layout.adapter_optlist, parent, false));
    }

    public void bindOpt(@NonNull OptListAdapter.OptViewHolder holder, int position) {
        // 得到要显示的项目对象
        final FreightListDto.OptDto opt = opts.get(position);
        holder.optNameText.setText(opt.getOptName());//名称
        holder.optTimeText.setText(opt.getOptTime());//时间
        holder.linkNameText.setText(opt.getLinkName());//连接名
        // equals is called on the URL, so each entry needs a non-null URL; the empty string means
        // there is no link.
        if (!opt.getLinkUrl().equals("")) {//连接地址，如果存在，点击后跳转
            holder.linkNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is matched exactly and case-sensitively against "PDF"; any other
                    // label goes to openLink.
                    if (opt.getLinkName().equals("PDF")) {//如果是下载运单的请求
                        Intent intent = new Intent(activity, FreightDownloadActivity.class);
                        intent.putExtra("orderId", orderId);
                        // Concatenating with "" sends the op code as a String extra, whatever its
                        // declared type.
                        intent.putExtra("optCode", "" + opt.getOptCode());
                        intent.putExtra("url", opt.getLinkUrl());
                        activity.startActivity(intent);
                    } else {
                        openLink(opt);
                    }
                }
            });
        } else {
            // 复用的视图不能保留上一条的点击事件
            holder.linkNameText.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The list is null until the first update call, which gives an empty list rather than a
        // crash.
        if (opts != null) {
            return opts.size();
        }
        return 0;
    }


    /**
     * The holder has no click handling of its own; link taps are attached to the label during
     * bind.
     */
    class OptViewHolder extends RecyclerView.ViewHolder {
        TextView optNameText;//名称
        TextView optTimeText;//时间
        TextView linkNameText;//连接名
        public OptViewHolder(@NonNull View itemView) {
            super(itemView);
            optNameText = (TextView) itemView.findViewById(R.id.tv_optListAdapter_optName);
            optTimeText = (TextView) itemView.findViewById(R.id.tv_optListAdapter_optTime);
            linkNameText = (TextView) itemView.findViewById(R.id.tv_optListAdapter_linkName);
        }
    }

    /**
     * Package names containing com.fenrazo.scfship get the ship app's web activity, and every other
     * package gets the cargo one. The class is resolved in the running app's own package, so if it
     * is not there startActivity throws ActivityNotFoundException.
     */
    private void openLink(FreightListDto.OptDto opt) {

        // Both branches below assign this flag, so its initial value is never read.
        boolean isCargo = false;
        String packageName = activity.getPackageName();
        if (packageName.contains("com.fenrazo.scfship")) {
            isCargo = false;
        } else {
            isCargo = true;
        }
        // An explicit component intent, so no intent filter or action is involved in resolving it.
        Intent intent = new Intent();
        if (isCargo) {
            intent.setClassName(activity.getPackageName(), "com.fenrazo.scfcargo.activity.order.OptListWebActivity");
        } else {
            intent.setClassName(activity.getPackageName(), "com.fenrazo.scfship.activity.order.OptListWebActivity");
        }
        intent.putExtra("url", opt.getLinkUrl());//url：运单页的地址
        activity.startActivity(intent);
    }
}
