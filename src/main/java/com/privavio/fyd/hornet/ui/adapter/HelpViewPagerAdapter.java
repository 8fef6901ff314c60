/*
 * Pages through three help images in a ViewPager, using the zh image set when the language of the
 * first default locale is "zh". The constructor settles the image array and then calls update,
 * which creates one full-size ImageView per image. instantiateItem puts the image on the matching
 * view and adds that view to the container, and destroyItem removes it again.
 */
package com.privavio.fyd.hornet.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privavio.fyd.hornet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ImageView> imageViewList = new ArrayList<>();
    private int[] images = {R.mipmap.aihelp1, R.mipmap.aihelp2,
            R.mipmap.aihelp3};

    /**
     * Taken from the first LocaleList entry on API 24 and later, otherwise from
     * Locale.getDefault().
     */
    private final Locale locale;

    public HelpViewPagerAdapter(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        if (locale.getLanguage().equals("zh")){
            images = new int[]{R.mipmap.aihelpz1, R.mipmap.aihelpz2,
                    R.mipmap.aihelpz3};
        }
        // Must run before any page is instantiated, because instantiateItem and destroyItem index
        // into imageViewList. The constructor sends no notify.
        update(false);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is its ImageView itself, so the key returned by instantiateItem is compared by
        // identity.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView(imageViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The drawable is set each time the page is instantiated, not when update creates the
        // view.
        imageViewList.get(position).setBackgroundResource(images[position]);
        container.addView(imageViewList.get(position));
        return imageViewList.get(position);
    }


    /**
     * Replaces every view with a new ImageView (CENTER_CROP, MATCH_PARENT in both directions), one
     * for each entry in images. Pass true to make the pager query its pages again.
     */
    public void update(boolean isNotify) {
        imageViewList.clear();
        for (int i = 0; i < images.length; i++) {
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(layoutParams);
            imageViewList.add(img);
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }
}
