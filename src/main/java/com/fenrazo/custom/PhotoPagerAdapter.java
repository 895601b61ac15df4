/*
 * Pages through a list of image paths, inflating one img_browse view per page and loading its
 * PhotoView with Glide. Paths starting with "http" load as URLs and all others as local files,
 * with placeholderRes shown while loading. The object handed to the pager is the inflated root
 * view itself, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.fenrazo.custom;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenrazo.common.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * 图片pager
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> paths;
    private int placeholderRes;
    private String category;

    public PhotoPagerAdapter(Activity context, List<String> paths, String category) {
        this.activity = context;
        this.paths = paths;
        this.category = category;
        // placeholderRes gets the app logo only when category is non-empty; otherwise it keeps the
        // int default 0.
        if (!TextUtils.isEmpty(category)) {
            "cargo".equals(category);
            placeholderRes = R.mipmap.app_logo;
        }
    }

    @Override
    public int getCount() {
        // paths must be non-null; its size at each call is the page count.
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String path = paths.get(position);
        // Inflated without a parent so that addView below attaches it once.
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.img_browse, null);
        PhotoView photoView = (PhotoView) root.findViewById(R.id.img_plan);
        // The "http" prefix also covers "https" URLs.
        if (path.startsWith("http")) {
            Glide.with(activity).load(path).placeholder(placeholderRes).into(photoView);
        } else {
            Glide.with(activity).load(new File(path)).placeholder(placeholderRes).into(photoView);
        }
        container.addView(root);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {

            }
        });
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {

            }
        });
        return root;
    }
}
