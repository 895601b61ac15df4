/*
 * Lists companies as checkbox rows where at most one is checked, tracking the choice in
 * selectedPosition. The framework's callbacks forward to createItemHolder and bindViewHolder. Each
 * bind draws the checked state from selectedPosition, and a click toggles that row and redraws the
 * whole list so the checkboxes match the stored choice.
 */
package com.fenrazo.common.adapter2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.log.Logger;

import java.util.List;

//付款界面公司选择！
public class CompanyAdapter extends RecyclerView.Adapter {
    /**
     * Begins at the first row; -1 means no company is chosen, which callers of getSelectedPosition
     * have to handle.
     */
    private int selectedPosition = 0;
    private List<ScfCompanyData> companies;
    private Activity activity;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CompanyViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public CompanyAdapter(Activity activity, List<ScfCompanyData> companies) {
        this.companies = companies;
        this.activity = activity;
        // The inflater is built once from the activity and reused by every createItemHolder call.
        this.inflater = LayoutInflater.from(activity);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    public CompanyViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_company_pay, parent, false);
        return new CompanyViewHolder(view);
    }

    public void bindViewHolder(@NonNull final CompanyViewHolder holder, final int position) {
        ScfCompanyData companyData = companies.get(position);

        holder.nameText.setText(companyData.getCompName());
        // Set on every bind because a reused holder keeps the previous row's checkbox state.
        if (selectedPosition == position) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the checked row clears the choice to -1, and tapping any other row moves
                // the choice there. With row 2 selected, a tap on row 2 gives -1 and a tap on row
                // 0 gives 0; the redraw then unchecks the old row.
                if(holder.checkBox.isChecked()){
                    selectedPosition = -1;
                    holder.checkBox.setChecked(false);
                }else{
                    selectedPosition = position;
                    holder.checkBox.setChecked(true);
                }

                Logger.log("\u516c\u53f8\u652f\u4ed8 \u6700\u7ec8\u9009\u62e9\u4e3a:" + selectedPosition);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;

        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.adapter_cp_companyName);
            checkBox = (CheckBox) itemView.findViewById(R.id.adapter_cp_checkBox);
        }
    }
}
