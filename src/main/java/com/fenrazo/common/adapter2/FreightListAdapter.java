/*
 * Lists FreightListDto rows. Each row has text fields and a nested vertical RecyclerView of
 * operation entries driven by an OptListAdapter. Each holder creates its own OptListAdapter once,
 * from the enclosing activity and dialog. Each bind then pushes that row's opt list and order id
 * into it through update, so the nested list is reused together with its holder. Row taps go to
 * the optional OnItemClickListener with the adapter position. Recycling only runs the base hook,
 * so a nested adapter keeps its old data until its holder is bound again.
 */
package com.fenrazo.common.adapter2;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.dto.FreightListDto;

import java.util.ArrayList;
import java.util.List;

public class FreightListAdapter extends RecyclerView.Adapter {

    private List<FreightListDto> freights;
    private LayoutInflater inflater;
    private Activity activity;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * Not used directly here; every nested OptListAdapter receives this dialog when its holder is
     * constructed.
     */
    protected AlertDialog dialog;
    private OnItemClickListener itemClickListener;
    private int type;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FreightListAdapter(Activity activity, List<FreightListDto> freights, AlertDialog dialog, int type) {
        this.activity = activity;
        this.freights = freights;
        this.dialog = dialog;
        this.type = type;
        this.inflater = LayoutInflater.from(this.activity);
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the adapter_freight2 layout.
        return createFreightHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFreightHolder is the only source of holders for this
        // adapter.
        bindFreight((FreightViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Uses the same cast as binding, so a holder from any other adapter would throw
        // ClassCastException here.
        recycleHolder((FreightViewHolder) holder);
    }

    public FreightListAdapter.FreightViewHolder createFreightHolder(ViewGroup parent, int viewType) {
        return new FreightListAdapter.FreightViewHolder(this.inflater.inflate(R.layout.adapter_freight2, parent, false));
    }

    public void bindFreight(FreightListAdapter.FreightViewHolder holder, int position) {
        // 得到要显示的项目对象
        FreightListDto freight = freights.get(position);
        // The list item is read by position, so the position must lie within the list's current
        // size.
        holder.orderIdText.setText(freight.getOrderId());//运编号
        holder.cargoNameText.setText(freight.getCargoName());//货名
        // Quantity and unit are joined with no separator, e.g. 500 and "t" give "500t".
        holder.tonTeuText.setText(freight.getTonTeu() + freight.getMeasure());//数量
        // Start and end ports are joined with "~", e.g. "A~B".
        holder.routeText.setText(freight.getStartPort() + "~" + freight.getEndPort());//路线
        // The price is followed by "元/" and the unit, e.g. 30 and "t" give "30元/t".
        holder.priceText.setText(freight.getPrice() + "元/" + freight.getMeasure());//价格
        // The start and end of the lay period are joined with "-".
        holder.loadTimeText.setText(freight.getLayStartDate() + "-" + freight.getLayEndDate());//装卸时间
        //运单状态列表
        ArrayList<FreightListDto.OptDto> opts = freight.getOptList();

        //更新适配器数据
        holder.taskAdapter.update(opts, freight.getOrderId());//更新适配器数据

    }

    public void recycleHolder(FreightListAdapter.FreightViewHolder holder) {
        // Only calls the base adapter's hook; no views are cleared, and the next bind overwrites
        // every field.
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return freights.size();
    }

    public void refresh() {
    }

    class FreightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The holder's fields are filled once from the inflated layout, then rewritten on each
         * bind.
         */
        TextView orderIdText;//运编号
        TextView cargoNameText;//货名
        TextView tonTeuText;//数量
        TextView routeText;//路线
        TextView priceText;//价格
        TextView loadTimeText;//装卸时间
        RecyclerView tasksView;//运单状态列表
        OptListAdapter taskAdapter;

        public FreightViewHolder(View itemView) {
            super(itemView);
            orderIdText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_freightId);
            cargoNameText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_cargoName);
            tonTeuText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_tonTeu);
            routeText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_route);
            priceText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_price);
            loadTimeText = (TextView) itemView.findViewById(R.id.tv_adapterfreight2_loadTime);
            tasksView = (RecyclerView) itemView.findViewById(R.id.rv_adapterfreight2_tasks);

            // Built once per holder rather than per bind. It captures the outer activity and
            // dialog, so those must be set before any holder is created, which the constructor
            // ensures.
            taskAdapter = new OptListAdapter(activity, dialog);
            // Without a layout manager the nested RecyclerView would lay out no rows.
            tasksView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));//设置布局管理器
            tasksView.setAdapter(taskAdapter);

            itemView.setOnClickListener(this);
        }

        //如果item点击事件被人注册，执行自动执行它的方法
        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored; the position is read at tap time, so
            // it reflects later inserts and removals.
            if (itemClickListener == null) return;
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
