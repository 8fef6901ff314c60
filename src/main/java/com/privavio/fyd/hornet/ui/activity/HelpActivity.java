/*
 * Shows pages from HelpViewPagerAdapter in a ViewPager and closes when the back layout is tapped.
 * onCreate builds the adapter from this activity and registers the single click handler.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.privavio.fyd.hornet.R;
import com.privavio.fyd.hornet.ui.adapter.HelpViewPagerAdapter;

public class HelpActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_back;
    private ViewPager vp_bg_big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        rl_back = findViewById(R.id.rl_back);
        vp_bg_big = findViewById(R.id.vp_bg_big);
        HelpViewPagerAdapter adapter = new HelpViewPagerAdapter(this);
        vp_bg_big.setAdapter(adapter);
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back layout is the only view using this listener; anything else falls through
        // without effect.
        if(v == rl_back){
            finish();
        }
    }
}
