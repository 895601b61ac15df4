/*
 * Binds a list of OptionItem entries to bank rows in a RecyclerView, each row showing a logo
 * loaded from a remote path, a bank name and, in one mode, the last four card digits. The
 * cardStatus string given to the constructor picks that mode. onCreateViewHolder inflates a row,
 * bindItem fills it from the item at that position, and each row's click is forwarded with its
 * adapter position to the listener set through setItemClickListener.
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
 * 下拉RecyclerView的adapter
 */
public class BankCardListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OptionItem> items;
    /**
     * Display mode; only the exact value "bindedBankCard" shows the card tail, and any other
     * value, null included, hides it.
     */
    private String cardStatus;

    private LayoutInflater inflater;

    ImageLoader imageLoader;
    /**
     * Shared by all instances: a placeholder while loading, a separate image for an empty URI, the
     * app logo on failure, and RGB_565 bitmaps cached in memory and on disk.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.scf_chat_ic_cycle).showImageForEmptyUri(R.mipmap.scf_chat_search_clear_pressed)
            .showImageOnFail(R.mipmap.app_logo).bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true).cacheOnDisk(true).build();


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BankCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BankCardListAdapter(Context context, List<OptionItem> items, String cardStatus) {
        this.context = context;
        this.cardStatus = cardStatus;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // init is called on the shared ImageLoader singleton each time an adapter is constructed,
        // using the application-wide configuration.
        imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
    }

    public BankCardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View view = inflater.inflate(R.layout.scf_wallet_row_bank, parent, false);
        // 实例化viewholder
        return new BankCardViewHolder(view);
    }

    public void bindItem(BankCardViewHolder viewHolder, int position) {
        OptionItem optionItem = items.get(position);

        // The item's remark holds the logo path, which is appended to a fixed base address; a null
        // remark becomes the text "null" in the URL.
        imageLoader.displayImage("http://api.app.example:80" + optionItem.getRemark(), viewHolder.avatar,
                displayOptions);

        if ("bindedBankCard".equals(cardStatus)) {
            // Rows are recycled, so every branch sets visibility explicitly. A name longer than
            // four characters shows its last four, e.g. "1234567890" gives "尾号:7890"; a name of
            // four characters or fewer, or a null name, hides the field.
            if (optionItem.getName() != null && optionItem.getName().length() > 4) {
                viewHolder.cardNumberText.setVisibility(View.VISIBLE);

                String cardno = optionItem.getName();
                String strNum = cardno.substring(cardno.length() - 4, cardno.length());
                viewHolder.cardNumberText.setText("尾号:" + strNum);
            } else {
                viewHolder.cardNumberText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.cardNumberText.setVisibility(View.GONE);
        }

        // Setting an empty string for a null or empty code keeps a recycled row from showing the
        // previous bank name.
        if (optionItem.getCode() != null && !optionItem.getCode().equals(""))
            viewHolder.bankNameText.setText(optionItem.getCode());
        else
            viewHolder.bankNameText.setText("");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    class BankCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView bankNameText;
        TextView cardNumberText;
        ImageView avatar;

        public BankCardViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            bankNameText = (TextView) itemView.findViewById(R.id.tv_bank);
            cardNumberText = (TextView) itemView.findViewById(R.id.tv_cardNo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
            // before the click is handled, so the listener can receive -1.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Optional; row clicks are ignored until a listener is set.
     */
    private BankItemClickListener itemClickListener;

    /**
     * 设置回调接口
     */
    public void setItemClickListener(BankItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 创建一个回调接口
     */
    public interface BankItemClickListener {
        void onItemClick(View view, int position);
    }
}
