/*
 * Binds a list of evaluation items, each shown either as a star rating or, for one specially named
 * item, as a free-text field. Every user change is written straight back into the matching
 * EvaluateDto in the caller's list, so reading that list after editing yields the entered ratings
 * and text. The framework's callbacks forward to createItemHolder and bindViewHolder.
 */
package com.fenrazo.common.adapter2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.EvaluateDto;
import com.fenrazo.log.Logger;

import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<EvaluateDto> evaluates;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EvaluateViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public EvaluateAdapter(Context context, List<EvaluateDto> evaluates) {
        this.context = context;
        this.evaluates = evaluates;
    }

    @NonNull
    public EvaluateViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.scf_adapter_evaluate, parent, false);
        return new EvaluateViewHolder(view);
    }

    public void bindViewHolder(@NonNull EvaluateViewHolder holder, final int position) {
        final EvaluateDto dto = evaluates.get(position);

        holder.itemText.setText(dto.getEvaluateItemName());

        // The row kind depends only on an exact match of the item name against the fixed string.
        if (dto.getEvaluateItemName().equals("\u5176\u4ed6")) {
            holder.ratingBar.setVisibility(View.GONE);
            holder.otherEdit.setVisibility(View.VISIBLE);
            // The watcher from this holder's previous bind must come off before setText, or
            // setText would fire it and copy this row's text into the dto of the row bound
            // earlier.
            if (holder.otherWatcher != null) {
                holder.otherEdit.removeTextChangedListener(holder.otherWatcher);
            }
            holder.otherEdit.setText(dto.getOtherEval());
            // The watcher is stored on the holder so the next bind can remove it; it writes to the
            // position captured at this bind.
            holder.otherEdit.addTextChangedListener(holder.otherWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    evaluates.get(position).setOtherEval(s.toString());
                    Logger.log("\u5176\u4ed6\u8bc4\u4ef7\u76d1\u542c p=" + position +"  s=" + s.toString());
                }
            });
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.otherEdit.setVisibility(View.GONE);
            // The listener is replaced before setRating, so the change that setRating reports
            // lands on this row's dto, not on one bound earlier; it also fires for this
            // programmatic change and writes the same value back.
            holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The float rating is truncated, so 3.5 stars is stored as 3.
                    evaluates.get(position).setStarValue((int)rating);
                    Logger.log("\u8bc4\u4ef7\u76d1\u542c p=" + position +"  rating=" + rating);
                }
            });
            holder.ratingBar.setRating(dto.getStarValue());
        }
    }

    @Override
    public int getItemCount() {
        return evaluates.size();
    }

    class EvaluateViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        RatingBar ratingBar;
        EditText otherEdit;
        /**
         * The last text watcher attached to otherEdit, kept so it can be detached when the holder
         * is rebound.
         */
        TextWatcher otherWatcher;

        public EvaluateViewHolder(@NonNull View itemView) {
            super(itemView);
            itemText = (TextView) itemView.findViewById(R.id.adapter_evaluate_item);
            ratingBar = (RatingBar) itemView.findViewById(R.id.adapter_evaluate_rating);
            otherEdit = (EditText) itemView.findViewById(R.id.adapter_evaluate_edit);
        }
    }
}
