/*
 * Lists ten filter tiles, each with an image and a label, and marks one of them with the
 * iv_hue_choose view. onBindViewHolder reads each tile's image and label by position from two
 * parallel arrays and shows the marker only on chooseNum. A tap stores the position, sends it to
 * the device through setFilter and rebinds every row so the marker moves.
 */
package com.privavio.fyd.hornet.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.fyd.hornet.R;
import com.privavio.hnmjpeg.device.HnDevice;

public class HueAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    /**
     * Gets the chosen tile index through setFilter on every tap.
     */
    private final HnDevice hnDevice;

    public HueAdapter(Activity context, HnDevice hnDevice) {
        this.mContext = context;
        this.hnDevice = hnDevice;
        // hueList and hueTextList are parallel: index i gives tile i's image and label string.
        // getItemCount uses the length of hueList, so both arrays must stay the same size.
        hueList  = new int[] {
                R.mipmap.main_hue_1, R.mipmap.main_hue_2, R.mipmap.main_hue_3, R.mipmap.main_hue_4,
                R.mipmap.main_hue_5, R.mipmap.main_hue_6, R.mipmap.main_hue_7, R.mipmap.main_hue_8,
                R.mipmap.main_hue_9, R.mipmap.main_hue_10
        };
        hueTextList = new int[]{
                R.string.main_hue_1, R.string.main_hue_2, R.string.main_hue_3, R.string.main_hue_4,
                R.string.main_hue_5, R.string.main_hue_6, R.string.main_hue_7, R.string.main_hue_8,
                R.string.main_hue_9, R.string.main_hue_10
        };
    }
    private int[] hueList ;
    private int[] hueTextList ;
    /**
     * Position of the marked tile. It starts at 0, so the first tile is marked before any tap, and
     * the constructor does not send this value to the device.
     */
    private int chooseNum = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载item的布局文件
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_hue_item_recycler,parent,false);
        return new RecyclerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;

        recyclerViewHolder.hue_bg.setBackgroundResource(hueList[position]);
        recyclerViewHolder.tv_hue_name.setText(mContext.getString(hueTextList[position]));
        // Every other row gets GONE, so a reused holder never keeps an old marker.
        if (chooseNum ==position) {
            recyclerViewHolder.iv_hue_choose.setVisibility(View.VISIBLE);
        } else {
            recyclerViewHolder.iv_hue_choose.setVisibility(View.GONE);
        }
        // Captures the bound position. notifyDataSetChanged rebinds all ten rows, which hides the
        // old marker and shows the new one. For example, tapping tile 3 after tile 0 sets
        // chooseNum to 3 and calls setFilter(3).
        recyclerViewHolder.hue_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNum = position;
                hnDevice.setFilter(chooseNum);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return hueList.length;
    }

    /**
     * Keeps the three child views, looked up once for each inflated item layout.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView hue_bg;
        private ImageView iv_hue_choose;
        private TextView tv_hue_name;

        public RecyclerViewHolder(View view) {
            super(view);
            hue_bg                      = view.findViewById(R.id.iv_hue_bg);
            iv_hue_choose               = view.findViewById(R.id.iv_hue_choose);
            tv_hue_name                 = view.findViewById(R.id.tv_hue_name);
        }

    }
}
