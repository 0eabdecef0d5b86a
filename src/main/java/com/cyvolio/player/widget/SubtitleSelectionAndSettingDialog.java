package com.cyvolio.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.caption.data.CaptionListPo;
import com.cyvolio.player.caption.manager.CaptionManager;

import java.util.List;

/**
 * SubtitleSelectionAndSettingDialog is a compound view used to provide subtitle related actions for user, including:
 * selection, auto-sync, font size, position etc.<br/>
 * Selection view provides the capability to select or unselect subtitles: <br/>
 * <li>Select a subtitle from title list.</li>
 * <li>Unselect by selecting the header item at the head of title list.</li><br/>
 *
 * Setting view provides the following capabilities: <br/>
 * <li>Auto-sync: move to backward or forward one step each time.</li>
 * <li>Font size: larger or smaller one step each time.</li>
 * <li>Position: move up or down by 10 each time.</li>
 * <br/>
 */
public class SubtitleSelectionAndSettingDialog {
    /** The context. */
    private Context context;
    /** Instance of {@link SubtitleSelectionAndSettingDialog.SubtitleActionListener} used to handle actions. **/
    private SubtitleActionListener listener;
    /** Root view which the compound dialog inflated. **/
    private View contentView;
    /** Container for selection view and setting view. **/
    RelativeLayout contentLayout;
    /** Switcher between selection view and setting view. **/
    RadioGroup radioGroup;
    /** Wrapper view for selection view. **/
    private SubtitleSelection selectionView;
    /** Wrapper view for setting view. **/
    private SubtitleSetting settingView;
    /** The subtitle list. **/
    private List<SubtitleItem> subtitles;
    /** The downloader used to download subtitle file. **/
    private CaptionManager captionLoader;
    /** {@link android.app.Dialog} instance which used to help to show or hide the dialog. **/
    private Dialog dialog;

    /**
     * Constructor
     *
     * @param context The context.
     * @param listener The instance of {@link SubtitleSelectionAndSettingDialog.SubtitleActionListener} used to handle
     *                 actions.
     */
    public SubtitleSelectionAndSettingDialog(Context context, List<SubtitleItem> subtitles, SubtitleActionListener listener) {
        this.context = context;
        this.subtitles = subtitles;
        this.listener = listener;

        // Inflated without a parent. The Dialog becomes its parent through setContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.player_subtitle_selection_and_setting, null);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.subtitle_content);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);

        dialog = new Dialog(context, R.style.subtitle_setting_style);
        dialog.setContentView(contentView);

        // Child views must exist before the listeners that reference them are bound.
        initChildViews();
        bindListeners();

        // Checked after the change listener is bound, so the selection panel opens first with the
        // setting panel hidden.
        radioGroup.check(R.id.subtitle_selection_radiobutton);
    }

    /**
     * Change the visible state of subtitle setting dialog
     *
     * @param visible True, making the dialog visible; False, making the dialog hidden.
     */
    public void setDialogVisible(boolean visible) {
        if (visible) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Get the selected subtitle item.
     *
     * @return The selected subtitle item.
     */
    public SubtitleItem getSelectedSubtitle() {
        return selectionView.getSelectedSubtitle();
    }

    /**
     * Clear subtitle selection state.
     */
    public void clearSelection() {
        selectionView.clearSelection();
    }

    private void initChildViews() {
        captionLoader = new CaptionManager();
        // settingView has to be created before selectionView, because the SubtitleSelection
        // constructor calls settingView.setSettingBtnEnabled.
        settingView = new SubtitleSetting(context);
        selectionView = new SubtitleSelection(context);

        // Both panels are added to the same container. Only their visibility decides which one
        // shows.
        contentLayout.removeAllViews();
        contentLayout.addView(selectionView);
        contentLayout.addView(settingView);
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.subtitle_selection_radiobutton) {
                    selectionView.setVisibility(View.VISIBLE);
                    settingView.setVisibility(View.GONE);
                } else if (checkedId == R.id.subtitle_setting_radiobutton) {
                    selectionView.setVisibility(View.GONE);
                    settingView.setVisibility(View.VISIBLE);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Called without a null check, so the constructor's listener must not be null.
                listener.onDialogDismissed();
            }
        });
    }

    /**
     * The interface which defines the connections between subtitle setting logic and subtitle dialog which has been
     * constructed. Using this interface, subtitle setting can perform action (Eg: loading subtitle, setting font size)
     * by dialog interactions (Eg: user hits some button).
     */
    public interface SubtitleActionListener {
        /**
         * Triggered when user select a subtitle by hit a subtitle title.
         *
         * @param item The subtitle which the user selected just now.
         */
        public void onSubtitleSelected(SubtitleItem item);

        /**
         * Triggered when the selected subtitle is set to unselected.
         *
         * @param item The subtitle which the user selected just now.
         * @param unselectAll If true, all subtitle items will be set to unselected.
         */
        public void onSubtitleDeselected(SubtitleItem item, boolean unselectAll);

        public void onDialogDismissed();

        /**
         * Triggered when the player begins to load subtitle.
         *
         * @param item The subtitle item which is going to be loaded.
         */
        public void onSubtitleLoading(SubtitleItem item);

        /**
         * Triggered when the specified subtitle is successfully loaded.
         *
         * @param item The subtitle item which has been loaded.
         */
        public void onSubtitleLoaded(SubtitleItem item);

        /**
         * Triggered when the specified subtitle is failed to load.
         *
         * @param item The subtitle item which we're failed to load.
         */
        public void onSubtitleLoadFailed(SubtitleItem item);

        /**
         * Called when the subtitle adjust its position.
         *
         * @param offset The offset which the subtitle is going to adjust.
         * @param reset Reset subtitle position to its default position or not; true to reset.
         */
        public void onPositionChanged(int offset, boolean reset);

        /**
         * Called when the subtitle adjust its font size.
         *
         * @param change positive to add, negative to sub, zero to reset to default size;
         * @param reset   Reset subtitle font size to its default font size or not; true to reset.
         */
        public void onFontSizeChanged(int change, boolean reset);

        /**
         * Called when the subtitle adjust its time offset.
         *
         * @param offset The offset which the subtitle is going to adjust.
         */
        public void onTimeOffsetChanged(int offset);
    }

    /**
     * This class is responsible for subtitle setting.
     */
    public class SubtitleSetting extends LinearLayout {
        private static final int positionStep = 10;
        private static final int fontSizeStep = 1;

        /**
         * Cumulative time offset that each forward or back press sends as an absolute value. For
         * example, three forward presses then one back press send 1, 2, 3, then 2. Only the reset
         * button returns it to 0.
         */
        private int timeOffset = 0;

        /**
         * The order only needs to match the buttons array. All of these buttons share one click
         * listener and are enabled or disabled together.
         */
        int[] buttonIds = {
                R.id.font_size_reset,
                R.id.subtitle_time_reset,
                R.id.subtitle_pos_reset,
                R.id.subtitle_pos_up,
                R.id.subtitle_pos_down,
                R.id.font_size_add,
                R.id.font_size_sub,
                R.id.subtitle_forward,
                R.id.subtitle_back,
        };
        Button[] buttons;

        /**
         * Constructor
         *
         * @param context The context.
         */
        public SubtitleSetting(Context context) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.player_subtitle_adjust_popup_view, this);

            buttons = new Button[buttonIds.length];
            for (int i = 0; i < buttonIds.length; i++) {
                buttons[i] = (Button) view.findViewById(buttonIds[i]);
                buttons[i].setOnClickListener(clickListener);
            }
        }

        public void setSettingBtnEnabled(boolean enabled) {
            // Disabled buttons use white at alpha 76 of 255, about 30% opacity.
            int color = enabled ? Color.rgb(255, 255, 255) : Color.argb(76, 255, 255, 255);
            for (Button button : buttons) {
                button.setEnabled(enabled);
                button.setTextColor(color);
            }
        }

        /**
         * Assigned as a field initializer, which runs before the constructor body that attaches it
         * to the buttons.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        };


        public void onButtonClick(View view) {
            if (listener == null) {
                return;
            }

            switch (view.getId()) {
                case R.id.font_size_add:
                    // Font size and position send relative steps (+1/-1 and +10/-10). Reset sends
                    // 0 with reset=true.
                    listener.onFontSizeChanged(fontSizeStep, false);
                    break;
                case R.id.font_size_sub:
                    listener.onFontSizeChanged(-fontSizeStep, false);
                    break;
                case R.id.font_size_reset:
                    listener.onFontSizeChanged(0, true);
                    break;

                case R.id.subtitle_forward:
                    listener.onTimeOffsetChanged(++timeOffset);
                    break;
                case R.id.subtitle_back:
                    listener.onTimeOffsetChanged(--timeOffset);
                    break;
                case R.id.subtitle_time_reset:
                    // The listener gets 0 before the local counter is cleared, so later presses
                    // start again from ±1.
                    listener.onTimeOffsetChanged(0);
                    timeOffset = 0;
                    break;

                case R.id.subtitle_pos_up:
                    listener.onPositionChanged(positionStep, false);
                    break;
                case R.id.subtitle_pos_down:
                    listener.onPositionChanged(-positionStep, false);
                    break;
                case R.id.subtitle_pos_reset:
                    listener.onPositionChanged(0, true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * This class is responsible for subtitle selection.
     */
    public class SubtitleSelection extends LinearLayout {
        private SubtitleHeaderItem headerItem;
        ListView listView;
        private SubtitleItem selectedSubtitle;
        private SubtitleListAdapter adapter;

        /**
         * Constructor
         *
         * @param context The context.
         */
        public SubtitleSelection(Context context) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.player_subtitle_selection, this);

            listView = (ListView) view.findViewById(R.id.listview_subtitle_selection);

            // The header sits at list position 0 and stands for "no subtitle". It must be added
            // before setAdapter.
            addHeader(true);

            // selectedSubtitle is still null at this point, so setting buttons start out disabled
            // and the header starts out highlighted.
            settingView.setSettingBtnEnabled(selectedSubtitle != null
                    && selectedSubtitle.caption.downLoadStatus == 2);

            headerItem.setItemHighlight(getSelectedSubtitle() == null);

            adapter = new SubtitleListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Download status: 0 not loaded, 1 loading, 2 loaded, 3 failed
                    if (subtitles != null && subtitles.size() > 0 && id >= 0) {
                        final SubtitleItem item = subtitles.get((int)id);
                        // Statuses 0 and 3 start a new download. The item is marked loading first
                        // so that a second click while the download runs takes the "loading"
                        // branch instead of starting another download.
                        if (item.caption.downLoadStatus == 3 || item.caption.downLoadStatus == 0) { //Begin to load subtitle and notify the listener.
                            item.caption.downLoadStatus = 1;

                            if (selectedSubtitle != null) {
                                selectedSubtitle.selected = false;
                            }
                            // Called even when nothing was selected before, in which case the item
                            // is null.
                            listener.onSubtitleDeselected(selectedSubtitle, false);

                            item.selected = true;

                            selectedSubtitle = item;

                            adapter.notifyDataSetChanged();

                            headerItem.setItemHighlight(false);
                            settingView.setSettingBtnEnabled(false);
                            listener.onSubtitleLoading(item);
                            // The callbacks capture this item. If the user has switched to another
                            // subtitle by the time one fires, the status is still updated, but a
                            // successful load reports onSubtitleSelected and enables the settings
                            // only while this item is still selected.
                            captionLoader.downloadCaption(item.caption, new CaptionManager.OnLoadCaptionListener() {
                                @Override
                                public void onCaptionDownloadFailed(CaptionListPo caption) {
                                    listener.onSubtitleLoadFailed(item);
                                    // The listener is notified before the status changes to
                                    // failed. The adapter refresh then shows the reload state.
                                    item.caption.downLoadStatus = 3;

                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCaptionDownloaded(CaptionListPo caption) {
                                    listener.onSubtitleLoaded(item);
                                    item.caption.downLoadStatus = 2;

                                    adapter.notifyDataSetChanged();

                                    if (selectedSubtitle == item) {
                                        listener.onSubtitleSelected(item);
                                        settingView.setSettingBtnEnabled(true);
                                    }
                                }
                            });
                        } else if (item.caption.downLoadStatus == 2 && selectedSubtitle != item) {
                            if (selectedSubtitle != null) {
                                selectedSubtitle.selected = false;
                            }

                            item.selected = true;

                            adapter.notifyDataSetChanged();

                            listener.onSubtitleSelected(item);
                            selectedSubtitle = item;

                            headerItem.setItemHighlight(false);
                            settingView.setSettingBtnEnabled(true);
                        } else if (item.caption.downLoadStatus == 1 && selectedSubtitle != item) {
                            if (selectedSubtitle != null) {
                                selectedSubtitle.selected = false;
                            }
                            listener.onSubtitleDeselected(selectedSubtitle, false);

                            item.selected = true;

                            adapter.notifyDataSetChanged();

                            selectedSubtitle = item;

                            headerItem.setItemHighlight(false);
                            settingView.setSettingBtnEnabled(false);
                        }
                    } else {
                        // Header click when subtitles exist: clears the selection and reports a
                        // deselect-all. With an empty list the header click is ignored.
                        if (subtitles != null && subtitles.size() > 0 && position == 0) {
                            if (selectedSubtitle != null) {
                                selectedSubtitle.selected = false;
                            }

                            adapter.notifyDataSetChanged();

                            listener.onSubtitleDeselected(selectedSubtitle, true);
                            selectedSubtitle = null;
                            headerItem.setItemHighlight(true);
                            settingView.setSettingBtnEnabled(false);
                        }
                    }
                }
            });
        }

        public SubtitleItem getSelectedSubtitle() {
            return selectedSubtitle;
        }

        /**
         * Clear subtitle selection state.
         */
        public void clearSelection() {
            selectedSubtitle = null;
        }

        /**
         * Re-adds the header with the given clickability. The same header view instance is kept
         * across calls.
         */
        public void addHeader(boolean selectable) {
            if (headerItem == null) {
                headerItem = new SubtitleHeaderItem(context);
            } else {
                listView.removeHeaderView(headerItem);
            }

            if (selectable) {
                // The third argument controls whether the header row can be clicked and fire
                // onItemClick.
                listView.addHeaderView(headerItem, null, true);
            } else {
                listView.addHeaderView(headerItem, null, false);
            }
        }

        public class SubtitleHeaderItem extends LinearLayout {
            TextView titleView;

            public SubtitleHeaderItem(Context context) {
                super(context);

                View view = LayoutInflater.from(context).inflate(R.layout.player_subtitle_selection_head_view, this);
                titleView = (TextView) view.findViewById(R.id.subtitle_list_head_item);
            }

            public void setItemHighlight(boolean highlight) {
                if (highlight) {
                    titleView.setTextColor(Color.rgb(18, 162, 245));
                } else {
                    titleView.setTextColor(Color.rgb(255, 255, 255));
                }
            }
        }

        private class SubtitleListAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                // Assumes subtitles is non-null. The constructor's list is used and never
                // replaced.
                return subtitles.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // The row index returned here is the id that the click handler uses to look up the
                // subtitle.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SubtitleSelectionItem itemView = null;
                if (convertView == null) {
                    itemView = new SubtitleSelectionItem(context);
                } else {
                    itemView = (SubtitleSelectionItem) convertView;
                }
                SubtitleItem item = subtitles.get(position);
                itemView.setState(item.caption.downLoadStatus, item.selected);
                // The label shows a 1-based number. For example, row 0 reads "【字幕 1 】" followed by
                // the name.
                itemView.setTitle("【字幕 " + (position + 1) + " 】" + item.caption.sname);

                return itemView;
            }
        }

        public class SubtitleSelectionItem extends LinearLayout {
            private Context context;
            TextView titleView;
            LinearLayout stateGroup;
            ImageView refreshIcon;
            ImageView loadingIcon;
            TextView reloadText;
            LinearLayout refreshLayout;

            private Animation loadingAnimation;

            public SubtitleSelectionItem(Context context) {
                super(context);

                this.context = context;
                View view = LayoutInflater.from(context).inflate(R.layout.player_subtitle_selection_item_view, this);
                titleView = (TextView) view.findViewById(R.id.subtitle_title);
                stateGroup = (LinearLayout) view.findViewById(R.id.subtitle_state_group);
                refreshIcon = (ImageView) view.findViewById(R.id.subtitle_state_image_refresh);
                loadingIcon = (ImageView) view.findViewById(R.id.subtitle_state_image_loading);
                reloadText = (TextView) view.findViewById(R.id.subtitle_state_text_reload);
                refreshLayout = (LinearLayout) view.findViewById(R.id.subtitle_state_layout_refresh);
            }

            public void setTitle(String title) {
                titleView.setText(title);
            }
            /**
             * Status codes: 0 not loaded, 1 loading, 2 loaded, 3 failed. Only the selected row
             * shows the loading spinner or the reload hint. Unselected rows show a plain white
             * title.
             */
            public void setState(int status, boolean selected) {
                switch (status) {
                    case 0: // not loaded
                        titleView.setTextColor(Color.rgb(255, 255, 255));
                        stateGroup.setVisibility(GONE);

                        break;
                    case 2: // loaded
                        if (selected) {
                            titleView.setTextColor(Color.rgb(18, 162, 245));
                        } else {
                            titleView.setTextColor(Color.rgb(255, 255, 255));
                        }

                        stateGroup.setVisibility(GONE);

                        break;
                    case 1: // loading
                        if (selected) {
                            titleView.setTextColor(Color.argb(51, 255, 255, 255));

                            stateGroup.setVisibility(VISIBLE);
                            refreshLayout.setVisibility(GONE);
                            loadingIcon.setVisibility(VISIBLE);
                            // A new spinner is created on each bind of a selected loading row,
                            // replacing any earlier one on this recycled view.
                            loadingAnimation = createLoadingAnimation();
                            loadingIcon.startAnimation(loadingAnimation);
                        } else {
                            loadingIcon.clearAnimation();
                            loadingAnimation = null;
                            titleView.setTextColor(Color.rgb(255, 255, 255));
                            stateGroup.setVisibility(GONE);
                        }

                        break;
                    case 3: // failed
                        // Stops any spinner left on a recycled view that last showed a loading
                        // row.
                        loadingIcon.clearAnimation();
                        if (selected) {
                            titleView.setTextColor(Color.rgb(255, 45, 85));

                            stateGroup.setVisibility(VISIBLE);
                            refreshLayout.setVisibility(VISIBLE);
                            loadingIcon.setVisibility(GONE);
                        } else {
                            titleView.setTextColor(Color.rgb(255, 255, 255));
                            stateGroup.setVisibility(GONE);
                        }

                        break;
                    default:
                        break;
                }
            }

            private AnimationSet createLoadingAnimation() {
                AnimationSet animSet = new AnimationSet(true);
                // Rotates about the icon's centre, 0.5 of its own width and height.
                RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f);
                // One full turn per second, repeated until clearAnimation is called.
                rotateAnim.setDuration(1000);
                rotateAnim.setRepeatCount(Animation.INFINITE);

                animSet.setInterpolator(new LinearInterpolator());
                animSet.setFillAfter(true);
                animSet.addAnimation(rotateAnim);

                return animSet;
            }
        }
    }

    /**
     * This class declares entity item which used in subtitle list view.
     */
    public static class SubtitleItem {
        /** The caption remote item. **/
        public CaptionListPo caption;

        /** Indicates this subtitle is currently being selected returns false otherwise.  **/
        public boolean selected = false;

        /**
         * Constructor
         */
        public SubtitleItem() {}

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            if (caption != null) {
                sb.append("name >> " + caption.sname);
            }

            return sb.toString();
        }
    }

}
