/*
 * Shows the startup image saved by an earlier launch. loadData reads the URL stored by
 * StartupImageCache, decodes the matching cached file and puts it in the image view. When there is
 * no image, it leaves the layout's own content untouched.
 */
package com.alnolia.pad.business.startup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.kankan.pad.R;

public class LoadingFragment extends BaseFragment {

    ImageView startupImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState,
                R.layout.activity_startup);
    }

    @Override
    public void initViewProperty(View parentView) {
        // loadData uses this view, so it depends on initViewProperty having run first.
        startupImageView = (ImageView) parentView.findViewById(R.id.iv_start_up);
        
    }

    @Override
    public void loadData() {
        String startUpImageUrl = StartupImageCache.getStoredImageUrl();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(startUpImageUrl)) {
            bitmap = StartupImageCache.loadCachedBitmap(getActivity(), startUpImageUrl);
        }
        // A null bitmap means there was no stored URL, no cached file, or a failed decode.
        if (bitmap != null) {
            startupImageView.setImageBitmap(bitmap);
        }
    }
    
}
