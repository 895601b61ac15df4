/*
 * Adapter for a popup list of OptionItem entries, where each row shows a remotely loaded icon and
 * three text fields taken from the item. It follows the same flow as the bank card list:
 * createItemViewHolder inflates a row, bindItem fills it, and row clicks pass their adapter
 * position to an optional listener.
 */
package com.fenrazo.common.adapter3;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.custom.OptionItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 弹出的下拉RecyclerView的adapter
 */
public class PopupListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OptionItem> items;

    private LayoutInflater inflater;

    ImageLoader imageLoader;
    /**
     * These match the bank list's options except for the failure image; being static, they are
     * built once and shared by all instances.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.scf_chat_ic_cycle).showImageForEmptyUri(R.mipmap.scf_chat_search_clear_pressed)
            .showImageOnFail(R.mipmap.img_load_failed).bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PopupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PopupListAdapter(Context context, List<OptionItem> items) {
        this.context = context;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Runs on every construction, against the same ImageLoader singleton that the bank card
        // adapter also initialises.
        imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    public PopupViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View view = inflater.inflate(R.layout.scf_popup_item2, parent,false);
        // 实例化viewholder
        return new PopupViewHolder(view);
    }

    public void bindItem(PopupViewHolder viewHolder, int position) {
        OptionItem optionItem = items.get(position);

        // The item's remark supplies the icon path, which is appended to a fixed base address.
        imageLoader.displayImage("http://api.app.example:80" + optionItem.getRemark(), viewHolder.avatar,
                displayOptions);

        // The mapping does not follow the names: the item's name goes to the spinnerValue view,
        // its id to spinnerCid and its code to spinnerId, as wired in PopupViewHolder.
        viewHolder.titleText.setText(optionItem.getName());
        viewHolder.detailText.setText(optionItem.getId());
        viewHolder.subtitleText.setText(optionItem.getCode());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class PopupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView detailText;
        TextView subtitleText;
        ImageView avatar;

        public PopupViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            titleText = (TextView) itemView.findViewById(R.id.spinnerValue);
            subtitleText = (TextView) itemView.findViewById(R.id.spinnerId);
            detailText = (TextView) itemView.findViewById(R.id.spinnerCid);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are dropped; the position passed may be
            // NO_POSITION (-1) if the row has left the adapter in the meantime.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    private PopupItemClickListener itemClickListener;

    /**
     * 设置回调接口
     */
    public void setItemClickListener(PopupItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 创建一个回调接口
     */
    public interface PopupItemClickListener {
        void onItemClick(View view, int position);
    }
}
