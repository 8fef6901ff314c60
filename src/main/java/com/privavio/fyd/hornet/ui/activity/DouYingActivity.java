/*
 * Lists a fixed set of music tracks in a horizontal RecyclerView and lets the user switch between
 * that list and a placeholder for local music. onCreate pairs each entry of musicName with the
 * entries at the same index of musicTime and musicRaw into DouYingDate objects, then hands the
 * list to RecyclerViewAdapter. The adapter owns an audioDecoder, which this activity tears down in
 * onPause, so playback started from the list stops when the screen leaves the foreground.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.data.DouYingDate;
import com.privavio.fyd.hornet.ui.adapter.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DouYingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back, ll_music_choose;
    private TextView tv_musicsystem, tv_musiclocal, tv_comingsoon;
    private RecyclerView recyclerview;
    /**
     * Raw audio resources, matched to musicName and musicTime by index.
     */
    public static final int[] musicRaw = new int[]{
            R.raw.music_1, R.raw.music_2, R.raw.music_3, R.raw.music_4, R.raw.music_5,
            R.raw.music_6, R.raw.music_7, R.raw.music_8, R.raw.music_9, R.raw.music_10,
            R.raw.music_11, R.raw.music_12, R.raw.music_13, R.raw.music_14, R.raw.music_15
    };

    /**
     * Durations, one per track and in the same order as musicName. The loop in onCreate reads
     * musicTime[i] for every index of musicName, so this array must be at least as long.
     */
    public static final int[] musicTime = new int[]{
            27,
            20,
            33,
            28,
            13,
            45,
            20,
            19,
            20,
            33,
            19,
            20,
            20,
            19,
            24
    };
    public static final String[] musicName = new String[]{
            "我们不一样",
            "天空之城",
            "远走高飞",
            "Always Online",
            "生僻字",
            "体面",
            "曾经的你",
            "优美的小调",
            "大海",
            "Friendships",
            "Honor",
            "Just One Last Dance",
            "Song Cry Girlz",
            "The Day You Went Away",
            "Yellow",
    };
    public static int isDouYingFlag = -1;
    private RecyclerViewAdapter adapter;
    List recyclerList = new ArrayList();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dou_ying2);
        ll_back = findViewById(R.id.ll_back);
        recyclerview = findViewById(R.id.recyclerview);
        ll_music_choose = findViewById(R.id.ll_music_choose);
        tv_musicsystem = findViewById(R.id.tv_musicsystem);
        tv_musiclocal = findViewById(R.id.tv_musiclocal);
        tv_comingsoon = findViewById(R.id.tv_comingsoon);
        ll_back.setOnClickListener(this);
        tv_musicsystem.setOnClickListener(this);
        tv_musiclocal.setOnClickListener(this);
        for (int i = 0; i < musicName.length; i++) {
            DouYingDate dy = new DouYingDate();
            dy.musicName = musicName[i];
            dy.musicTime = musicTime[i];
            // musicRaw may be shorter than musicName, so entries without a resource get 0
            // instead of an index error.
            dy.rawResrc = i < musicRaw.length ? musicRaw[i] : 0;
            recyclerList.add(dy);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置布局管理器
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(manager);
        // The list is fully built before the adapter is created, so the first layout already shows
        // every track.
        adapter = new RecyclerViewAdapter(this, recyclerList);
        recyclerview.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == tv_musicsystem) {
            ll_music_choose.setBackgroundResource(R.mipmap.uav_music_title_1);
            recyclerview.setVisibility(View.VISIBLE);
            tv_comingsoon.setVisibility(View.GONE);
        } else if (v == tv_musiclocal) {
            ll_music_choose.setBackgroundResource(R.mipmap.uav_music_title_2);
            tv_comingsoon.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // There is nothing to release when no decoder has been created. Otherwise the listener is
        // cleared before the worker is released and the decoder stopped, and the field is set to
        // null so a later pause skips this block.
        if (adapter.audioDecoder != null) {
            adapter.audioDecoder.audioListener = null;
            adapter.audioDecoder.mWorker.release();
            adapter.audioDecoder.stop();
            adapter.audioDecoder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
