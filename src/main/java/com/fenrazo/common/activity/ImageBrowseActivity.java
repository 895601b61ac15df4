/*
 * Opens a swipeable gallery. It reads a list of image URLs, a tag and a start index (default 0)
 * from the Intent, gives the URLs and tag to PhotoPagerAdapter, and jumps to the start index.
 */
package com.fenrazo.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.custom.PhotoPagerAdapter;

import java.util.List;

public class ImageBrowseActivity extends BaseActivity {
    private ViewPager viewPager;

    private String tag;
    private List<String> imageUrls;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);

        currentPosition = getIntent().getIntExtra("position", 0);
        imageUrls = getIntent().getStringArrayListExtra("imgs");
        tag = getIntent().getStringExtra("mTag");
        viewPager = (ViewPager) findViewById(R.id.imgs_viewpager);
        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
        // while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        //设置Adapter
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, imageUrls, tag);
        viewPager.setAdapter(pagerAdapter);

        // Called after setAdapter so the requested page exists when it is selected.
        viewPager.setCurrentItem(currentPosition);
    }


}
