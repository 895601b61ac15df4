/*
 * Shows advisers as a single-choice list of radio-button rows and remembers which row is chosen.
 * The framework's create and bind callbacks forward to createItemHolder and bindViewHolder. Each
 * bind sets the row's text and checked state from selectedPosition, and a row click moves the
 * selection and redraws the list so the old row unchecks. Callers read the choice through
 * getSelectedPosition.
 */
package com.fenrazo.common.adapter2;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.AdviserDto;
import com.fenrazo.log.Logger;

import java.util.List;

public class AdviserAdapter extends RecyclerView.Adapter {
    private List<AdviserDto> advisers;
    /**
     * Starts at 0, so the first row is checked before any click.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AdviserViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AdviserAdapter(List<AdviserDto> advisers) {
        this.advisers = advisers;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    public AdviserViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.scf_adapter_adviser, parent, false);
        return new AdviserViewHolder(view);
    }

    public void bindViewHolder(@NonNull final AdviserViewHolder holder, final int position) {
        AdviserDto adviser = advisers.get(position);
        // Only the first row with an empty advisor name gets the fixed label and a hidden mobile
        // line; an empty name at any other position is shown as it is.
        if (position == 0 && adviser.getAdvisorName().equals("")) {
            holder.radioButton.setText("\u6682\u4e0d\u9700\u8981\u987e\u95ee\u670d\u52a1");
            holder.mobileText.setVisibility(View.GONE);
        } else {
            // Visibility is set on both branches because a recycled holder may come from a row
            // where the mobile line was hidden.
            holder.mobileText.setVisibility(View.VISIBLE);
            holder.mobileText.setText(adviser.getAdvisorMobile());
            holder.radioButton.setText(adviser.getAdvisorName());
        }

        // Checked state is rewritten on every bind, since a reused holder keeps whatever state its
        // previous row had.
        if (selectedPosition == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already checked changes nothing; otherwise
                // notifyDataSetChanged rebinds every row so the previously selected one unchecks.
                // The position used is the one captured at this holder's last bind.
                if (!holder.radioButton.isChecked()) {
                    selectedPosition = position;
                    holder.radioButton.setChecked(true);
                    notifyDataSetChanged();
                }
                Logger.log("\u987e\u95ee\u9009\u62e9 \u6700\u7ec8\u9009\u62e9\u4e3a:" + selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return advisers.size();
    }

    /**
     * Holds the clickable container, the mobile-number text and the radio button found in the
     * inflated row layout.
     */
    class AdviserViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView mobileText;
        RadioButton radioButton;

        public AdviserViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rb_layout);
            mobileText = (TextView) itemView.findViewById(R.id.tv);
            radioButton = (RadioButton) itemView.findViewById(R.id.rb);
        }
    }
}
