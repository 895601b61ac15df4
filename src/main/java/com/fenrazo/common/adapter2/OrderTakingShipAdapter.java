/*
 * Lists ships with a countdown to each ship's end time. A full bind sets the ship name, the
 * remaining time and a tap handler. The payload overload lets a caller refresh only the countdown
 * by notifying items with any non-empty payload. An empty payload falls back to the base overload,
 * which calls the two-argument full bind. In a package containing com.fenrazo.scfcargo, a tap
 * opens either a plan screen or a ship info screen, depending on the ship's cargo sub type, and
 * passes the ship object whole.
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
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.util.TimeUtils;
import com.fenrazo.log.Logger;

import java.util.List;

/**
 * 待规划的，抢单和接单船舶列表
 */
public class OrderTakingShipAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference and read live by binds and getItemCount; it must not be null.
     */
    private List<OrderTakingShipDto> ships;
    private LayoutInflater inflater;
    private Context context;

    public OrderTakingShipAdapter(Context context, List<OrderTakingShipDto> ships) {
        this.context = context;
        this.ships = ships;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindShip((ShipViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // RecyclerView calls this overload for every bind, so full binds also pass through
        // updateCountdown first.
        updateCountdown((ShipViewHolder) holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createShipHolder(parent, viewType);
    }

    @NonNull
    public ShipViewHolder createShipHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShipViewHolder(inflater.inflate(R.layout.scf_adapter_order_taking_ship, parent, false));
    }

    public void updateCountdown(@NonNull ShipViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the presence of a payload matters; its contents are never read.
        if (payloads == null || payloads.size() <= 0){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            OrderTakingShipDto ship = ships.get(position);
            long currentTime = System.currentTimeMillis();
            // End time and current time are both in epoch milliseconds, e.g. an end 90000 ms from
            // now gives 90000, which is then formatted as a duration.
            long time = ship.getEndTime() - currentTime;
            // Positive time is written as a duration; an expired row is cleared, as in a full bind.
            if (time > 0L){
                holder.timeText.setText(TimeUtils.formatDuration(time));
            }else {
                holder.timeText.setText("");
            }
        }
    }

    public void bindShip(@NonNull ShipViewHolder holder, final int position) {
        final OrderTakingShipDto ship = ships.get(position);
        // A null name is cleared rather than skipped, so a recycled row never shows the previous
        // ship's name.
        if (ship.getShipName() != null){
            holder.shipNameText.setText(ship.getShipName());
        }else {
            holder.shipNameText.setText("");
        }

        long currentTime = System.currentTimeMillis();
        long time = ship.getEndTime() - currentTime;
        // This is the same rule as the payload path, so a full bind and a countdown refresh show
        // the same text.
        if (time > 0L){
            holder.timeText.setText(TimeUtils.formatDuration(time));
        }else {
            holder.timeText.setText("");
        }


        // The listener is replaced on every bind. The captured position is used only for the log;
        // the intent uses the captured ship object.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("选定船舶 position=" + position);
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                // In any other package, or with a null package name, the tap only logs.
                if (packageName != null && packageName.contains("com.fenrazo.scfcargo")) {
                    CargoSubType subType = ship.getCargoSubType();
                    // Only CargoSubType.plan opens the plan screen; every other value, including
                    // null, opens ship info.
                    if (subType == CargoSubType.plan){
                        intent.setClassName(context.getPackageName(), "com.fenrazo.scfcargo.activity.cargo.PlanSelectedShipActivity");
                        // The ship travels as an extra, so OrderTakingShipDto must be a type that
                        // putExtra accepts, such as Serializable or Parcelable.
                        intent.putExtra("dto", ship);
                        context.startActivity(intent);
                    }else {
                        intent.setClassName(context.getPackageName(), "com.fenrazo.scfcargo.activity.cargo.ShipInfoActivity");
                        intent.putExtra("isAddCargo", false);//是否新增货盘，
                        intent.putExtra("dto", ship);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ships.size();
    }

    class ShipViewHolder extends RecyclerView.ViewHolder{

        TextView shipNameText;
        TextView timeText;

        public ShipViewHolder(@NonNull View itemView) {
            super(itemView);
            shipNameText = itemView.findViewById(R.id.tv_adapterOrderTaking_shipName);
            timeText = itemView.findViewById(R.id.tv_adapterOrderTaking_time);
        }
    }
}
