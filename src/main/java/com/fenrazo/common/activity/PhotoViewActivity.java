/*
 * Shows one image in a zoomable PhotoView, loading it with Glide from the fileUrl Intent extra.
 */
package com.fenrazo.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * 大图模式查看
 */
public class PhotoViewActivity extends BaseActivity {

    private PhotoView photoView;

    private String fileUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_photoview);

        Intent intent = getIntent();
        fileUrl = intent.getStringExtra("fileUrl");

        String title = intent.getStringExtra("title");

        initView(title);
    }

    private void initView(String title) {
        photoView = (PhotoView) findViewById(R.id.photoview_image);

        // Without a URL, Glide is never called and the view stays empty.
        if (fileUrl != null) {
            Glide.with(this)
                    .load(fileUrl)
                    .into(photoView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
