/*
 * Shows cargo cards in a list whose null entries are drawn as a load-more footer. getItemViewType
 * maps null to the footer type and any other entry to a card; onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills the card text from the CargoDTO. Card and footer
 * clicks go to listeners the caller sets, with the card's current adapter position. Each card
 * holds its own nested freight list, and building an adapter initializes the image loader
 * singleton with the application's configuration.
 */
package com.fenrazo.common.adapter2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.CargoDTO;
import com.fenrazo.common.domain.dto.SimpleFreightDTO;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreCargoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemActionListener itemClickListener;
    private OnFooterClickListener footerClickListener;
    private Context context;
    private List<CargoDTO> cargos;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    public LoadMoreCargoAdapter(Context context, List<CargoDTO> cargos) {
        this.context = context;
        this.cargos = cargos;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two types from getItemViewType reach here: 0 for the footer and 1 for a cargo
        // card.
        switch (viewType) {
            case 0:
                View footLayoutView = inflater.inflate(R.layout.adapter_item_loadmore, parent, false);
                holder = new LoadMoreViewHolder(footLayoutView);
                break;
            case 1:
                View contentView = inflater.inflate(R.layout.adapter_cargo_item_rushed, parent, false);
                holder = new CargoViewHolder(contentView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // At a footer position this reads null, which does no harm because fields are touched only
        // for a card holder.
        final CargoDTO cargo = this.cargos.get(position);
        if (holder instanceof CargoViewHolder) {
            final CargoViewHolder cargoHolder = (CargoViewHolder) holder;
            cargoHolder.idText.setText(cargo.getCargoName());
            cargoHolder.timeText.setText(cargo.getPublishTime());
            // The two lay dates are joined with a tilde into one range text.
            cargoHolder.dateText.setText(cargo.getLayStartDate() + " ~ " + cargo.getLayEndDate());
            cargoHolder.startPortText.setText(cargo.getStartPortData());
            cargoHolder.endPortText.setText(cargo.getEndPortData());
            // Counts go through String.valueOf because setText with an int would be taken as a
            // string resource id.
            cargoHolder.dispatchCountText.setText(String.valueOf(cargo.getDispatchCount()));
            cargoHolder.readCountText.setText(String.valueOf(cargo.getReadCount()));
            cargoHolder.bindCountText.setText(String.valueOf(cargo.getBindCount()));
            // The button is shown and relabelled on every bind; its clicks still reach
            // onDeleteClick through the holder's id check.
            cargoHolder.deleteButton.setVisibility(View.VISIBLE);

            cargoHolder.deleteButton.setText("\u590d\u5236");

            // The nested freight list is emptied on each bind, so a recycled card shows no rows
            // from the cargo it displayed before.
            cargoHolder.freights.clear();
            cargoHolder.freightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Footer holder; a tap anywhere on it asks the caller to load more, and the tap is ignored
     * while no footer listener is set.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (footerClickListener != null) {
                footerClickListener.onLoadMoreClick(v);
            }
        }
    }

    /**
     * Card holder that wires its click listeners once at creation and owns a nested list backed by
     * its own freights list; it forwards both card clicks and nested-row clicks to the adapter's
     * item listener.
     */
    class CargoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CargoShipAdapter.OnItemClickListener {
        TextView idText;
        TextView timeText;
        TextView dateText;
        TextView startPortText;
        TextView endPortText;
        TextView dispatchCountText;
        TextView readCountText;
        TextView bindCountText;
        Button deleteButton;
        RecyclerView freightList;
        List<SimpleFreightDTO> freights;
        CargoShipAdapter freightAdapter;

        public CargoViewHolder(View itemView) {
            super(itemView);

            idText = (TextView) itemView.findViewById(R.id.tv_id);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            startPortText = (TextView) itemView.findViewById(R.id.tv_startPort);
            endPortText = (TextView) itemView.findViewById(R.id.tv_endPort);
            dispatchCountText = (TextView) itemView.findViewById(R.id.tv_dispatchCount);
            readCountText = (TextView) itemView.findViewById(R.id.tv_readCount);
            bindCountText = (TextView) itemView.findViewById(R.id.tv_bindCount);

            itemView.setOnClickListener(this);

            deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(this);

            freightList = (RecyclerView) itemView.findViewById(R.id.rv_freight);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            freightList.setLayoutManager(layoutManager);
            freights = new ArrayList<>();
            freightAdapter = new CargoShipAdapter(context, freights);
            freightList.setAdapter(freightAdapter);
            // Registering this holder makes taps on a nested freight row come back through
            // onItemClick below.
            freightAdapter.setItemClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Clicks are dropped until setItemClickListener has been called.
            if (itemClickListener == null) {
                return;
            }

            // getAdapterPosition is read at click time, so it reflects inserts and removals made
            // since the bind; it can be RecyclerView.NO_POSITION while such a change is still
            // pending.
            if (v.getId() == R.id.btn_delete) {
                itemClickListener.onDeleteClick(v, getAdapterPosition());
            } else {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (itemClickListener != null) {
                // Passes the card's position in this list together with the row's position in the
                // nested list, for example card 2 and freight 0.
                itemClickListener.onFreightItemClick(view, getAdapterPosition(), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Null footer entries are counted too, so ten cargos plus a footer report 11.
        return cargos.size();
    }

    // A null entry stands for the "load more" footer
    @Override
    public int getItemViewType(int position) {
        if (cargos.get(position) == null){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(OnItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public interface OnFooterClickListener {
        void onLoadMoreClick(View view);
    }

    /**
     * Callbacks for card taps, nested freight taps and the delete button; positions are adapter
     * positions read at click time.
     */
    public interface OnItemActionListener {
        void onItemClick(View view, int position);

        void onFreightItemClick(View view, int cardPosition, int freightPosition);

        void onDeleteClick(View view, int position);
    }
}
