/*
 * List item view for one local video in a multi-choice list. It inflates local_video_list_item,
 * shows the name, the size in MB and a thumbnail, and styles the title and size text from the
 * row's status. The base class drives it through initChildView, bindData, onSelectChange and
 * onCheckModeChange. openMode remembers the last check mode so that bindData, which may run on a
 * reused view, can restore the checkbox visibility.
 */
package com.alnolia.pad.business.local.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.local.ThumbnailLoader;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseMultiChoiceHolderView;
import com.cyvolio.kankan.pad.R;

import java.text.DecimalFormat;

public class LocalVideoHolderView extends BaseMultiChoiceHolderView {

    private static final Logger logger = Logger.getLogger(LocalVideoHolderView.class);

    TextView titleView;

    TextView sizeView;

    ImageView thumbView;

    CheckBox checkBox;

    /**
     * False by default, so the checkbox stays hidden until onCheckModeChange turns it on.
     */
    private boolean openMode = false;

    private ThumbnailLoader thumbnailLoader;

    public LocalVideoHolderView(Context context) {
        super(context, R.layout.local_video_list_item);
        thumbnailLoader = new ThumbnailLoader(context);
    }

    @Override
    public void initChildView(View root) {
        titleView = (TextView) root.findViewById(R.id.tv_local_video_title);
        sizeView = (TextView) root.findViewById(R.id.tv_local_video_size);
        thumbView = (ImageView) root.findViewById(R.id.video_image);
        checkBox = (CheckBox) root.findViewById(R.id.cover_checkbox);
    }

    @Override
    protected void onSelectChange(boolean isChecked) {
        logger.debug("onCheckStateChange isChecked={}", isChecked);
        checkBox.setChecked(isChecked);
    }

    @Override
    protected void onCheckModeChange(boolean isOpenMode) {
        logger.debug("onCheckModeChange isOpenMode={}", isOpenMode);
        openMode = isOpenMode;
        setCheckBoxVisibility(openMode);
    }

    @Override
    protected void bindData(SelectableItem data, int position) {
        if (data != null) {
            // The cast requires every item bound to this holder to be a LocalVideoPo.
            LocalVideoPo video = (LocalVideoPo) data;
            logger.debug("video.id={} video.path={}", video.path);
            applyStatusStyle(titleView, video.status);
            titleView.setText(video.name);
            applyStatusStyle(sizeView, video.status);
            // "0.##" keeps at most two decimals and drops trailing zeros. For example, 1.5 gives
            // "1.5M", 2.0 gives "2M" and 0.456 gives "0.46M".
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            sizeView.setText(decimalFormat.format(video.size) + "M");
            thumbnailLoader.showThumbnail(thumbView, video.path);
            // Both the checked state and the visibility are reset from the item, because the view
            // may be showing a different item than before.
            checkBox.setChecked(video.isChecked());
            setCheckBoxVisibility(openMode);
        }
    }

    private void setCheckBoxVisibility(boolean openMode) {
        if (openMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Status 0 is enabled and selected, 1 is enabled and unselected, and 2 is disabled and
     * selected. What each looks like depends on the layout's state drawables. Any other value
     * leaves the state from the previous bind in place.
     */
    private void applyStatusStyle(TextView textView, int status) {
        switch (status) {
        case 0:
            textView.setEnabled(true);
            textView.setSelected(true);
            break;
        case 1:
            textView.setEnabled(true);
            textView.setSelected(false);
            break;
        case 2:
            textView.setEnabled(false);
            textView.setSelected(true);
            break;
        }
    }
}
