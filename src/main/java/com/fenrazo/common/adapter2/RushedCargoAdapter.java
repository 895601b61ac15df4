/*
 * Shows cargo cards, each with a state label, a sub-type label, underlined read and bind counts
 * that open record screens, and a nested list of the ship orders attached to the cargo. The
 * framework's callbacks forward to createItemHolder, bindViewHolder, bindPartialViewHolder and
 * releaseViewHolder. A full bind redraws the whole card and reloads its nested orders, while a
 * bind with payloads only pushes a time refresh into the nested list. Clicks on the card, its
 * operation text and its delete icon go to one listener the caller sets.
 */
package com.fenrazo.common.adapter2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.activity.OrderTakingRecordActivity;
import com.fenrazo.common.activity.VisitCargoRecordActivity;
import com.fenrazo.common.domain.dto.CargoDTO;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;

import java.util.ArrayList;
import java.util.List;

public class RushedCargoAdapter extends RecyclerView.Adapter {
    private OnCargoItemClickListener itemClickListener;
    private Context context;
    private List<CargoDTO> cargos;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RushedCargoViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Because the payload variant is overridden, every bind, with or without payloads, first
        // passes through bindPartialViewHolder.
        bindPartialViewHolder((RushedCargoViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Recycling delegates to releaseViewHolder, which only runs the base behaviour.
        releaseViewHolder((RushedCargoViewHolder) holder);
    }

    public RushedCargoAdapter(Context context, List<CargoDTO> cargos, int mode) {
        this.context = context;
        this.cargos = cargos;
        // The inflater is built once here and reused by every createItemHolder call.
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    public RushedCargoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_cargo_item_rushed, parent, false);
        return new RushedCargoViewHolder(itemView);
    }

    public void bindPartialViewHolder(@NonNull final RushedCargoViewHolder holder, int position, @NonNull List<Object> payloads) {
        final CargoDTO cargo = this.cargos.get(position);
        // Any non-empty payload sends the same "RefreshTime" payload to every nested order row.
        // The range covers the rows the nested list currently holds.
        if (payloads != null && payloads.size() > 0) {
            holder.freightAdapter.notifyItemRangeChanged(0, holder.orders.size(), "RefreshTime");
        } else {
            // With no payloads, the base implementation calls the two-argument onBindViewHolder,
            // which performs the full bindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public void bindViewHolder(final RushedCargoViewHolder holder, int position) {
        final CargoDTO cargo = this.cargos.get(position);

        // The state label and the operation link both follow the freight code: the edit code hides
        // the operation link, and any other code, null included, shows it.
        if (cargo.getScfFreightCode() == ScfFreightCode.edit) {
            holder.stateText.setText("\u6682\u505c\u53d1\u5e03\u4e2d");
            holder.operationText.setVisibility(View.GONE);
        } else {
            holder.stateText.setText("\u53d1\u5e03\u4e2d");
            holder.operationText.setVisibility(View.VISIBLE);
        }

        // Only plan cargo shows the plan icon; web cargo gets its own label, and any other sub
        // type, null included, falls through to the third label.
        if (cargo.getCargoSubType() == CargoSubType.plan) {
            holder.subTypeText.setText("\u8ba2\u5355");
            holder.planIcon.setVisibility(View.VISIBLE);
        } else if (cargo.getCargoSubType() == CargoSubType.web) {
            holder.subTypeText.setText("\u8d27\u76d8");
            holder.planIcon.setVisibility(View.GONE);
        } else {
            holder.subTypeText.setText("\u7b80\u76d8");
            holder.planIcon.setVisibility(View.GONE);
        }

        holder.idText.setText(cargo.getCargoName());
        holder.timeText.setText(cargo.getPublishTime());
        holder.dateText.setText(cargo.getLayStartDate() + " ~ " + cargo.getLayEndDate());
        holder.startPortText.setText(cargo.getStartPortData());
        holder.endPortText.setText(cargo.getEndPortData());
        // The counts are wrapped in u tags and parsed by Html.fromHtml so that they appear
        // underlined.
        holder.readCountText.setText(Html.fromHtml("<u>\u770b\u5355 " + cargo.getReadCount() + " \u8258</u>"));
        holder.bindCountText.setText(Html.fromHtml("<u>\u63a5\u5355 " + cargo.getBindCount() + " \u8258</u>"));

        // Listeners are recreated on each bind so that they capture this row's cargo, not the one
        // a recycled holder showed before.
        holder.readCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user whose VIP flag is yes opens the visit record screen; everyone else
                // gets a short toast instead.
                if (GlobalApplication.getInstance().getUserData().getIsVip() == ScfYesNoCode.yes) {
                    Intent intent = new Intent(context, VisitCargoRecordActivity.class);
                    intent.putExtra("cargoId", cargo.getCargoId());
                    // The record screen receives cargoType "1" for web cargo and "0" for every
                    // other sub type, including null.
                    if (cargo.getCargoSubType() == CargoSubType.web) {
                        intent.putExtra("cargoType", "1");
                    } else {
                        intent.putExtra("cargoType", "0");
                    }
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "VIP\u7528\u6237\u624d\u53ef\u4ee5\u67e5\u770b\u6570\u636e\u8be6\u60c5", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.bindCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderTakingRecordActivity.class);
                intent.putExtra("cargoId", cargo.getCargoId());
                // A null sub type sends no cargoType value.
                intent.putExtra("cargoType", cargo.getCargoSubType() != null ? cargo.getCargoSubType().name() : null);
                context.startActivity(intent);
            }
        });

        // The holder's orders list backs the nested adapter, so it is cleared and refilled in
        // place; a null order list leaves the nested list empty, and notifyDataSetChanged then
        // redraws it.
        holder.orders.clear();
        if (cargo.getOrderDtos() != null) {
            holder.orders.addAll(cargo.getOrderDtos());
        }
        holder.freightAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cargos.size();
    }

    public void releaseViewHolder(RushedCargoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(OnCargoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Card holder that sets its click listeners once at creation and owns the orders list behind
     * its nested OrderTakingShipAdapter; bindViewHolder refills that list for each cargo.
     */
    class RushedCargoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CargoShipAdapter.OnItemClickListener {
        TextView idText;
        TextView timeText;
        TextView dateText;
        TextView startPortText;
        TextView endPortText;
        TextView readCountText;
        TextView bindCountText;
        TextView subTypeText;
        TextView stateText;
        TextView operationText;
        View deleteButton;
        View planIcon;
        RecyclerView freightList;
        List<OrderTakingShipDto> orders;
        OrderTakingShipAdapter freightAdapter;

        public RushedCargoViewHolder(View itemView) {
            super(itemView);

            idText = (TextView) itemView.findViewById(R.id.tv_id);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            startPortText = (TextView) itemView.findViewById(R.id.tv_startPort);
            endPortText = (TextView) itemView.findViewById(R.id.tv_endPort);
            readCountText = (TextView) itemView.findViewById(R.id.tv_readCount2);
            bindCountText = (TextView) itemView.findViewById(R.id.tv_bindCount2);
            subTypeText = (TextView) itemView.findViewById(R.id.tv_cargoSubType);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
            operationText = (TextView) itemView.findViewById(R.id.tv_operation);
            deleteButton = itemView.findViewById(R.id.im_delete);
            planIcon = itemView.findViewById(R.id.im_isplan);

            operationText.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);

            freightList = (RecyclerView) itemView.findViewById(R.id.rv_freight);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            freightList.setLayoutManager(layoutManager);
            orders = new ArrayList<>();
            freightAdapter = new OrderTakingShipAdapter(context, orders);
            freightList.setAdapter(freightAdapter);
        }


        @Override
        public void onClick(View v) {
            // Clicks are ignored until setItemClickListener has been called.
            if (itemClickListener == null) {
                return;
            }

            int viewId = v.getId();
            // The tapped view's id picks the callback: the operation text, the delete icon, or
            // anything else on the card, which counts as an item click.
            if (viewId == R.id.tv_operation) {
                itemClickListener.onOperationClick(v, getAdapterPosition());
            } else if (viewId == R.id.im_delete) {
                itemClickListener.onDeleteClick(v, getAdapterPosition());
            } else {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        //货盘点击!
        @Override
        public void onItemClick(View view, int position) {
            // Reports the card's current adapter position together with the nested row's position.
            if (itemClickListener != null) {
                itemClickListener.onFreightItemClick(view, getAdapterPosition(), position);
            }
        }
    }

    /**
     * Callbacks for the caller; positions are adapter positions read at click time and can be
     * RecyclerView.NO_POSITION if the list changed after the last layout.
     */
    public interface OnCargoItemClickListener {
        void onItemClick(View view, int position);

        void onFreightItemClick(View view, int cargoPosition, int freiPosition);

        void onOperationClick(View view, int position);

        void onDeleteClick(View view, int position);
    }
}
