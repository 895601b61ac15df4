/*
 * Lists visit records as read-only rows of time, user name and phone, with no tap handling. The
 * constructor keeps the caller's list by reference, and getItemCount reads its size live, so the
 * list must not be null. Rows are inflated with the parent's context.
 */
package com.fenrazo.common.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.ReadersDto;

import java.util.ArrayList;

/**
 * 访问记录
 */
public class VisitRecordAdapter extends RecyclerView.Adapter {

    private ArrayList<ReadersDto> records;

    /**
     * No context is needed here, because inflation uses the parent's context.
     */
    public VisitRecordAdapter(ArrayList<ReadersDto> records) {
        this.records = records;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createVisitHolder is the only source of holders for this adapter.
        bindRecord((VisitViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createVisitHolder(parent, viewType);
    }

    @NonNull
    public VisitViewHolder createVisitHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the adapter_visit_record_item layout.
        return new VisitViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.adapter_visit_record_item, parent,false));
    }

    public void bindRecord(@NonNull final VisitViewHolder holder, int position) {
        final ReadersDto record = records.get(position);
        // Each null field becomes the empty string, so a recycled row never keeps the previous
        // visitor's text.
        if (record.getCreateTime() != null){
            holder.timeText.setText(record.getCreateTime());
        }else {
            holder.timeText.setText("");
        }
        if (record.getUserName() != null){
            holder.userNameText.setText(record.getUserName());
        }else {
            holder.userNameText.setText("");
        }
        if (record.getUserPhone() != null){
            holder.phoneText.setText(record.getUserPhone());
        }else {
            holder.phoneText.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * The holder's views are looked up once at creation and rewritten on each bind.
     */
    class VisitViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;//访问时间
        TextView userNameText;//联系人
        TextView phoneText;//电话
        public VisitViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_adapterVisitRecord_time);
            userNameText = (TextView) itemView.findViewById(R.id.tv_adapterVisitRecord_shipName);
            phoneText = (TextView) itemView.findViewById(R.id.tv_adapterVisitRecord_phone);
        }
    }
}
