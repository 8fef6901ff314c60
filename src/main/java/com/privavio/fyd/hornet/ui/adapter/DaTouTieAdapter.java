/*
 * Shows a grid of image choices as seven list rows with five cells each, so row p covers indexes
 * p*5 through p*5+4 of AppData.datoutieList. getView builds each row, fills the cells that have an
 * entry and hides the rest, then highlights the cell whose index equals the static chooseNum.
 * Tapping a filled cell switches chooseNum between that index and -1 and then finishes the hosting
 * activity. Because chooseNum is static, its value outlives both the adapter and the finished
 * activity.
 */
package com.privavio.fyd.hornet.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.data.AppData;

public class DaTouTieAdapter extends BaseAdapter {
    /**
     * Index of the chosen entry in AppData.datoutieList, or -1 when none is chosen. It is static,
     * so every instance of the adapter shares it and it keeps its value after the activity
     * finishes.
     */
    public static int chooseNum = -1;
    /**
     * Used both to inflate rows and to be finished once a cell is tapped.
     */
    final Activity context;
    public DaTouTieAdapter(Activity context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // Fixed row count: seven rows of five cells give 35 slots. When datoutieList is shorter,
        // getView hides the unused cells, and entries past index 34 are never shown.
        return 7;
    }

    @Override
    public Object getItem(int i) {
        // The row position serves as both the item and the id; no data object is looked up.
        return i;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Inflates a new row on every call and ignores the recycled view, so each call rebuilds all
     * five cells and their listeners from the current list and chooseNum.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.d("ccc", "getView: position="+position);
        View   convertView = LayoutInflater.from(context).inflate(R.layout.layout_listview_datoutie,viewGroup,false);
        final ImageView ivDatoutie_1 = convertView.findViewById(R.id.iv_datoutie_1);
        final ImageView ivDatoutie_2 = convertView.findViewById(R.id.iv_datoutie_2);
        final ImageView ivDatoutie_3 = convertView.findViewById(R.id.iv_datoutie_3);
        final ImageView ivDatoutie_4 = convertView.findViewById(R.id.iv_datoutie_4);
        final ImageView ivDatoutie_5 = convertView.findViewById(R.id.iv_datoutie_5);
        final LinearLayout ll_1 = convertView.findViewById(R.id.ll_datoutie_bg_1);
        final LinearLayout ll_2 = convertView.findViewById(R.id.ll_datoutie_bg_2);
        final LinearLayout ll_3 = convertView.findViewById(R.id.ll_datoutie_bg_3);
        final LinearLayout ll_4 = convertView.findViewById(R.id.ll_datoutie_bg_4);
        final LinearLayout ll_5 = convertView.findViewById(R.id.ll_datoutie_bg_5);
        // Cell k of row p maps to list index p*5+k. For example, with 12 entries row 2 fills only
        // cells 1 and 2 (indexes 10 and 11) and makes cells 3 to 5 invisible, while rows 3 to 6
        // show no cells at all.
        if (AppData.datoutieList.length>position*5) {
            ivDatoutie_1.setBackgroundResource(AppData.datoutieList[position*5]);
        } else {
            // INVISIBLE, not GONE, keeps the empty cell's space in the row layout.
            ll_1.setVisibility(View.INVISIBLE);
        }
        if (AppData.datoutieList.length>position*5+1) {
            ivDatoutie_2.setBackgroundResource(AppData.datoutieList[position*5+1]);
        } else {
            ll_2.setVisibility(View.INVISIBLE);
        }
        if (AppData.datoutieList.length>position*5+2) {
            ivDatoutie_3.setBackgroundResource(AppData.datoutieList[position*5+2]);
        } else {
            ll_3.setVisibility(View.INVISIBLE);
        }
        if (AppData.datoutieList.length>position*5+3) {
            ivDatoutie_4.setBackgroundResource(AppData.datoutieList[position*5+3]);
        } else {
            ll_4.setVisibility(View.INVISIBLE);
        }
        if (AppData.datoutieList.length>position*5+4) {
            ivDatoutie_5.setBackgroundResource(AppData.datoutieList[position*5+4]);
        } else {
            ll_5.setVisibility(View.INVISIBLE);
        }

        // The chosen cell gets the _n background and every other cell the _f one. This runs for
        // hidden cells too, so each rebuilt row matches the current chooseNum.
        if (DaTouTieAdapter.chooseNum==position*5 ) {
            ll_1.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
        } else {
            ll_1.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
        }
        if (DaTouTieAdapter.chooseNum==position*5+1 ) {
            ll_2.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
        } else {
            ll_2.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
        }
        if (DaTouTieAdapter.chooseNum==position*5+2 ) {
            ll_3.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
        } else {
            ll_3.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
        }
        if (DaTouTieAdapter.chooseNum==position*5+3 ) {
            ll_4.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
        } else {
            ll_4.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
        }
        if (DaTouTieAdapter.chooseNum==position*5+4 ) {
            ll_5.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
        } else {
            ll_5.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
        }

        // The length check makes taps on hidden cells do nothing. A tap on the already chosen cell
        // clears chooseNum to -1, and a tap on any other filled cell sets chooseNum to that cell's
        // index. Both cases finish the activity at once.
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.datoutieList.length>position*5) {
                    if (DaTouTieAdapter.chooseNum==position*5) {
                        ll_1.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
                        DaTouTieAdapter.chooseNum = -1;
                        context.finish();
                    } else {
                        ll_1.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
                        DaTouTieAdapter.chooseNum = position*5;
                        context.finish();
                    }

                }
            }
        });
        // Same toggle as the first cell, for index p*5+1.
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.datoutieList.length>position*5+1) {
                    if (DaTouTieAdapter.chooseNum==position*5+1) {
                        ll_2.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
                        DaTouTieAdapter.chooseNum = -1;
                        context.finish();
                    } else {
                        ll_2.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
                        DaTouTieAdapter.chooseNum = position*5+1;
                        context.finish();
                    }
                }
            }
        });
        // Same toggle for index p*5+2.
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.datoutieList.length>position*5+2) {
                    if (DaTouTieAdapter.chooseNum==position*5+2) {
                        ll_3.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
                        DaTouTieAdapter.chooseNum = -1;
                        context.finish();
                    } else {
                        ll_3.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
                        DaTouTieAdapter.chooseNum = position*5+2;
                        context.finish();
                    }
                }
            }
        });
        // Same toggle for index p*5+3.
        ll_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.datoutieList.length>position*5+3) {
                    if (DaTouTieAdapter.chooseNum==position*5+3) {
                        ll_4.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
                        DaTouTieAdapter.chooseNum = -1;
                        context.finish();
                    } else {
                        ll_4.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
                        DaTouTieAdapter.chooseNum = position*5+3;
                        context.finish();
                    }
                }
            }
        });
        // Same toggle for index p*5+4.
        ll_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppData.datoutieList.length>position*5+4) {
                    if (DaTouTieAdapter.chooseNum==position*5+4) {
                        ll_5.setBackgroundResource(R.mipmap.uav_datoutie_choose_f);
                        DaTouTieAdapter.chooseNum = -1;
                        context.finish();
                    } else {
                        ll_5.setBackgroundResource(R.mipmap.uav_datoutie_choose_n);
                        DaTouTieAdapter.chooseNum = position*5+4;
                        context.finish();
                    }
                }
            }
        });
        return convertView;
    }
}
