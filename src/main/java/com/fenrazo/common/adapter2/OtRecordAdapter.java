/*
 * Lists order-taking records, each showing a time, a ship name and a "see" button. The button is
 * visible only when the record's confirm value is 1. Tapping it starts the order detail web screen
 * through openOrderDetail, which acts only in the cargo package. Rows are inflated with the
 * parent's context, while the stored context is used to start activities.
 */
package com.fenrazo.common.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.OtReadersDto;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;

import java.util.ArrayList;

/**
 * 接单记录适配器
 */
public class OtRecordAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference and read live by binds and getItemCount; it must not be null.
     */
    private ArrayList<OtReadersDto> records;
    private Context context;

    public OtRecordAdapter(Context context, ArrayList<OtReadersDto> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRecord((RecordViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @NonNull
    public RecordViewHolder createRecordHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the stored context is only used to start activities.
        return new RecordViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.adapter_ot_record_item, parent,false));
    }

    public void bindRecord(@NonNull final RecordViewHolder holder, int position) {
        final OtReadersDto record = records.get(position);
        // Each null field becomes the empty string, so a recycled row never keeps the previous
        // record's text.
        if (record.getCreateTime() != null){
            holder.timeText.setText(record.getCreateTime());
        }else {
            holder.timeText.setText("");
        }
        if (record.getShipName() != null){
            holder.shipNameText.setText(record.getShipName());
        }else {
            holder.shipNameText.setText("");
        }
        // Only a confirm value of exactly 1 shows the button. INVISIBLE still keeps its space in
        // the layout, so row height does not depend on confirm.
        if (record.getConfirm() == 1){
            holder.seeView.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, capturing this row's record, so a recycled
            // button opens the current order.
            holder.seeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrderDetail(record.getOrderId());
                }
            });
        }else {
            holder.seeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;//接单时间
        TextView shipNameText;//船名
        TextView seeView;//查看按钮
        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_adapterOtRecord_time);
            shipNameText = (TextView) itemView.findViewById(R.id.tv_adapterOtRecord_shipName);
            seeView = (TextView) itemView.findViewById(R.id.tv_adapterOtRecord_see);
        }
    }

    /**
     * Acts only in a package containing com.fenrazo.scfcargo; elsewhere the click does nothing. The
     * url is a relative path, e.g. order 88 gives /o/order/info?oid=88&role=cargo.
     */
    private void openOrderDetail(String orderId) {
        Intent intent = new Intent();
        if (context.getPackageName() != null && context.getPackageName().contains("com.fenrazo.scfcargo")) {
            intent.setClassName(context.getPackageName(), "com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity");
            intent.putExtra("title", "详细运单");
            intent.putExtra("url", "/o/order/info?oid=" + orderId + "&role=" + ScfRoleCode.cargo.name());
            context.startActivity(intent);
        }
    }
}
