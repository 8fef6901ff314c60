/*
 * Shows a ListView filled by DaTouTieAdapter and closes when the back layout is tapped. The
 * activity holds no data of its own and only wires up the adapter and the single click handler in
 * onCreate.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.ui.adapter.DaTouTieAdapter;

/**
 * @desc 大头贴
 */
public class DaTouTieActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv_datoutie;
    private LinearLayout ll_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_da_tou_tie);
        ll_back = findViewById(R.id.ll_back);
        lv_datoutie = findViewById(R.id.lv_datoutie);
        ll_back.setOnClickListener(this);
        DaTouTieAdapter adapter = new DaTouTieAdapter(this);
        lv_datoutie.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, so any other view that reaches
        // here is ignored.
        if(v == ll_back){
            finish();
        }
    }
}
