/*
 * Shows a list of BillDto records in a RecyclerView, one row per bill with its payment date, body
 * text and a status label. The status wording depends on the bill's fee item: inaccount uses the
 * payment status's remark2, outaccount uses its remark, and any other value uses its description.
 */
package com.fenrazo.common.adapter3;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.BillDto;
import com.fenrazo.common.domain.enumeric.FeeItemCode;

import java.util.ArrayList;

/**
 * 账单列表
 */
public class BillListAdapter extends RecyclerView.Adapter {

    private ArrayList<BillDto> bills;// 账单列表

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BillViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The list is held by reference, so changes made to it show only after the adapter is
     * notified.
     */
    public BillListAdapter(Activity activity, ArrayList<BillDto> bills) {
        super();
        this.bills = bills;
    }

    public BillViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View adapter_view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.scf_adapter_bill_item, parent, false);
        // 实例化viewholder
        return new BillViewHolder(adapter_view);
    }

    public void bindItem(BillViewHolder viewHolder, int position) {

        final BillDto bill = bills.get(position);

        viewHolder.dateText.setText(bill.getGmtPayment());
        viewHolder.bodyText.setText(bill.getBody());
        // Enum identity comparison; a null fee item falls through to the description branch.
        if (bill.getFeeItem() == FeeItemCode.inaccount) {
            viewHolder.statusText.setText(bill.getPaymentStatus().getRemark2());
        } else if (bill.getFeeItem() == FeeItemCode.outaccount) {
            viewHolder.statusText.setText(bill.getPaymentStatus().getRemark());
        } else {
            viewHolder.statusText.setText(bill.getPaymentStatus().getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    class BillViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per inflated row and reused on every rebind.
         */
        private TextView dateText;
        private TextView bodyText;
        private TextView statusText;

        public BillViewHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.bill_paymentStatus);
            dateText = (TextView) itemView.findViewById(R.id.bill_gmtPayment);
            bodyText = (TextView) itemView.findViewById(R.id.bill_body);
        }
    }
}
