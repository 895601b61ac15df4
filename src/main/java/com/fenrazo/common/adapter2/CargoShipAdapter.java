/*
 * Shows a list of SimpleFreightDTO rows as a ship name with its cargo state in parentheses, plus
 * the quoted money. The constructor keeps the caller's list, builds an inflater from the context,
 * and initializes the process-wide image loader singleton with the application's configuration.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder fills it from the item at that
 * position. A tap on a row is passed to the optional OnItemClickListener with the holder's adapter
 * position.
 */
package com.fenrazo.common.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.SimpleFreightDTO;

import java.util.List;

public class CargoShipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and binding read its current
     * contents; it must not be null.
     */
    private List<SimpleFreightDTO> freights;
    private LayoutInflater inflater;
    private Context context;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public CargoShipAdapter(Context context, List<SimpleFreightDTO> freights) {
        this.context = context;
        this.freights = freights;
        inflater = LayoutInflater.from(this.context);
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // This runs on every construction, against the same singleton shared by the other adapters
        // that do the same.
        this.imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CargoShipAdapter.CargoShipViewHolder(inflater.inflate(R.layout.scf_adapter_cargo_ship, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleFreightDTO freight = freights.get(position);
        // onCreateViewHolder only ever returns CargoShipViewHolder, so this check passes for every
        // holder it produced.
        if (holder instanceof CargoShipViewHolder) {
            CargoShipViewHolder cargoShipHolder = ((CargoShipViewHolder) holder);
            String state = freight.getCargoState();//获取状态
            // Strips the remaining-time placeholder suffix from the state, e.g. "装货中，剩余时间{time}"
            // becomes "装货中"; a state without it is left unchanged.
            if (state != null && state.contains("，剩余时间{time}")) {
                state = state.replace("，剩余时间{time}", "");
            }
            // For example, ship "A" with state "X" shows "A(X)"; a null state is concatenated as
            // the text "null".
            cargoShipHolder.statusText.setText(freight.getShipName()+ "("+state+")");
            // toString is called directly, so quote money must be non-null for every item.
            cargoShipHolder.moneyText.setText(freight.getQuoteMoney().toString());

        }
    }

    @Override
    public int getItemCount() {
        return freights.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base, which returns 0, so all rows share a single view type.
        return super.getItemViewType(position);
    }

    class CargoShipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView statusText;
        TextView moneyText;


        public CargoShipViewHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.tv_shipName_status);
            moneyText= (TextView) itemView.findViewById(R.id.tv_quoteMoney);
            itemView.setOnClickListener(this);
        }

        //如果item点击事件被人注册，执行自动执行它的方法
        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored; getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed.
            if (itemClickListener == null) return;
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
