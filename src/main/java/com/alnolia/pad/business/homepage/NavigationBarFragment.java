/*
 * Builds a navigation bar from a fetched channel list, with three fixed channels inserted. Channel
 * buttons go into a RadioGroup until their summed measured width reaches the divider's x position.
 * Every later channel goes into a four-column grid popup opened by a "more" button. Radio ids
 * encode each button's role, and channelCheckListener decodes them to open the matching fragment.
 * Selection is spread over the group's check, the more button, selectedMoreIndex and the selected
 * state of the local-video and offline views, so each handler clears the others. A count watcher
 * also drives a badge with the number of running downloads.
 */
package com.alnolia.pad.business.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.pad.business.channel.ChannelFragment;
import com.alnolia.pad.business.download.DownloadFragment;
import com.alnolia.pad.business.download.manager.DownloadCountWatcher;
import com.alnolia.pad.business.homepage.po.ChannelsPo;
import com.alnolia.pad.business.homepage.po.ChannelsPo.ChannelItemPo;
import com.alnolia.pad.business.hot.HotTabFragment;
import com.alnolia.pad.business.offline.OfflineFragment;
import com.alnolia.pad.business.topic.TopicListFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.HttpRequest.RequestListener;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 导航栏Fragment
 */
public class NavigationBarFragment extends BaseFragment {

    TextView localVideosView;
    
    TextView offlineSpaceView;
    
    /**
     * Badge with the running download count; downloadCountListener updates it.
     */
    TextView downloadingTaskNumView;
    
    ImageView dividerView;
    
    RadioGroup channelIconContainer;
    
    /**
     * Server channel list after addFixedChannels, or the default table when no data came back. Its
     * data length n fixes the ids of the recommend, more, topic and hot buttons.
     */
    private ChannelsPo channels;
    /**
     * Divider x in pixels, recorded on the first layout. buildChannelIcons stops putting channels
     * in the bar once the running width reaches it; it reads 0 until that layout happens.
     */
    private int dividerX;
    private PopupWindow morePopup;
    private RadioButton moreButton;
    /**
     * Created in initViewProperty and reset in onDestroy; reports counts through
     * downloadCountListener.
     */
    private DownloadCountWatcher downloadManager;
    private View morePopupView;
    private GridView moreGridView;
    private ChannelIconAdapter moreAdapter;
    /** 更多频道的起始索引，比起始索引小的都在分割线左边 */
    private int moreStartIndex = Integer.MAX_VALUE;

    /**
     * The badge is shown only for a count above zero. The text is updated in every case, so it is
     * current when the badge shows again.
     */
    private DownloadCountWatcher.CountListener downloadCountListener = new DownloadCountWatcher.CountListener() {
        @Override
        public void onCountChanged(int count) {
            if (downloadingTaskNumView != null) {
                downloadingTaskNumView.setVisibility((count > 0) ? View.VISIBLE : View.INVISIBLE);
                downloadingTaskNumView.setText(Integer.toString(count));
            }
        }
    };
       
    /**
     * Channels shown in the popup, copied from channels.data starting at moreStartIndex. The
     * adapter holds this same list object, so setupMorePopup clears and refills it rather than
     * replacing it.
     */
    private ArrayList<ChannelItemPo> moreChannels = new ArrayList<ChannelItemPo>();
    /** 当前选中的位于“更多”中的频道索引 */
    private int selectedMoreIndex = -1;
    
    private View.OnClickListener localOfflineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.local_videos:
                showLocalVideos();
                break;
            case R.id.offline_space:
                showOfflineSpace();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Deselects offline first; setLocalVideosSelected(true) then clears the bar, the more button
     * and any popup selection through resetSelection.
     */
    void showLocalVideos() {
        MobclickAgent.onEvent(getActivity(), "nav_local_video");
        ((MainActivity) getActivity()).showFragment(new DownloadFragment());
        setOfflineSelected(false);
        setLocalVideosSelected(true);
    }

    void showOfflineSpace() {
        MobclickAgent.onEvent(getActivity(), "nav_offline");
        ((MainActivity) getActivity()).showFragment(new OfflineFragment());
        setLocalVideosSelected(false);
        setOfflineSelected(true);
    }

    /**
     * 选中“推荐”Tab
     */
    public void selectHomeTab() {
        // buildChannelIcons gives the recommend button id 0, so it is found by that id. Checking
        // it goes through channelCheckListener and opens the home page. Nothing happens before the
        // icons exist.
        RadioButton radioBtn = (RadioButton) channelIconContainer.findViewById(0);
        if (radioBtn != null) {
            radioBtn.setChecked(true);
        }
    }
    
    /**
     * Follows the id scheme from buildChannelIcons. It is -1 when nothing in the group is checked,
     * for example while a popup channel or a local view holds the selection.
     */
    public int getCheckedChannelId() {
        return channelIconContainer.getCheckedRadioButtonId();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation_bar;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.reset();
        }
    }
    
    /**
     * Also redraws the grid, so its buttons are rebuilt unchecked.
     */
    private void clearMoreSelection() {
        selectedMoreIndex = -1;
        if (moreAdapter != null) {
            moreAdapter.notifyDataSetChanged();
        }
    }
    
    private void clearRadioChecks() {
        if (channelIconContainer != null) {
            channelIconContainer.clearCheck();
        }
    }

    /**
     * True only for an index inside the current moreChannels, so an index left over from a longer
     * list counts as no selection.
     */
    private boolean isMoreChannelSelected() {
        return selectedMoreIndex >= 0 && selectedMoreIndex < moreChannels.size();
    }
    
    /**
     * The group also reports changes when it is cleared (id -1) or when a button becomes
     * unchecked. This lets only a real, now-checked RadioButton through.
     */
    private boolean isRadioChecked(RadioGroup container, int id) {
        View radio = null;
        if (container == null) {
            return false;
        } else {
            radio = container.findViewById(id);
        }
        if (radio == null) {
            return false;
        } else if (radio instanceof RadioButton) {
            return ((RadioButton) radio).isChecked();
        } else {
            return false;
        }
    }
    
    /**
     * Unchecks the more button, the bar and the popup grid; used when a local view takes the
     * selection.
     */
    private void resetSelection() {
        if (moreButton != null) {
            moreButton.setChecked(false);
        }
        channelIconContainer.clearCheck();
        clearMoreSelection();
    }
    
    /**
     * Selecting clears all channel selection; deselecting only changes this view's state.
     */
    private void setLocalVideosSelected(boolean selected) {
        if (localVideosView != null) {
            localVideosView.setSelected(selected);
            if (selected) {
                resetSelection();
            }
        }
    }
    
    private void setOfflineSelected(boolean selected) {
        if (offlineSpaceView != null) {
            offlineSpaceView.setSelected(selected);
            if (selected) {
                resetSelection();
            }
        }
    }
    
    /**
     * Decodes the checked id with n = channels.data.length: 0 is recommend, 1..n is
     * channels.data[id - 1], n+1 is more, n+2 is topic and n+3 is hot. For example, with n = 11,
     * id 5 opens data[4], 12 opens the topic list and 13 opens hot videos. Every branch that opens
     * a screen clears the popup selection, and the topic, hot and channel branches also uncheck
     * the more button, so only one marker stays visible.
     */
    private RadioGroup.OnCheckedChangeListener channelCheckListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (isRadioChecked(group, checkedId)) {
                setLocalVideosSelected(false);
                setOfflineSelected(false);
                // Ids outside 0..n+3 are ignored, after the local views have already been
                // deselected.
                if (checkedId < 0 || checkedId > channels.data.length + 3) {
                    return;
                } else if (checkedId == 0) {
                    MobclickAgent.onEvent(getActivity(), "nav_channel_recommend");
                    openHomePage();
                    clearMoreSelection();
                } else if (checkedId == channels.data.length + 1) {
                    // “更多”按钮由它自己的点击事件处理
                } else if (checkedId == channels.data.length + 2) {
                    MobclickAgent.onEvent(getActivity(), "nav_channel_topic");
                    openTopicList();
                    clearMoreSelection();
                    moreButton.setChecked(false);
                } else if (checkedId == channels.data.length + 3) {
                    MobclickAgent.onEvent(getActivity(), "nav_hot_video");
                    openHotVideos();
                    clearMoreSelection();
                    moreButton.setChecked(false);
                } else {
                    // Before dismissing, the popup selection is cleared, so the dismiss listener
                    // finds none and leaves the more button unchecked.
                    ChannelsPo.ChannelItemPo channel = channels.data[checkedId - 1];
                    ChannelFragment.show((MainActivity) getActivity(), channel);
                    clearMoreSelection();
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    moreButton.setChecked(false);
                    MobclickAgent.onEvent(getActivity(), "nav_channel_" + channel.getChannelType());
                }
            }
        }
    };
    
    /**
     * Toggles the popup. On opening, the more button's check is set to whether a popup channel is
     * selected, which undoes the check a RadioButton takes when clicked.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (morePopup != null) {
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    MobclickAgent.onEvent(getActivity(), "nav_channel_more");
                    showMorePopup();
                    moreButton.setChecked(isMoreChannelSelected());
                }
            }
        }
    };
    
    /**
     * When the popup closes, the more button shows whether a popup channel is selected. In that
     * case the bar is cleared so two channels never look selected.
     */
    private PopupWindow.OnDismissListener morePopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            boolean moreSelected = isMoreChannelSelected();
            moreButton.setChecked(moreSelected);
            if (moreSelected) {
                // 设置为选中的时候，清除其它RadioButton
                channelIconContainer.clearCheck();
            }
        }
    };
    
    /**
     * Binds the views and their listeners and starts the download count watcher; must run before
     * onViewCreated uses dividerView and channelIconContainer.
     */
    @Override
    public void initViewProperty(View view) {
        localVideosView = (TextView) view.findViewById(R.id.local_videos);
        offlineSpaceView = (TextView) view.findViewById(R.id.offline_space);
        downloadingTaskNumView = (TextView) view.findViewById(R.id.downloading_task_num);
        dividerView = (ImageView) view.findViewById(R.id.divider);
        channelIconContainer = (RadioGroup) view.findViewById(R.id.channel_icon_container);
        localVideosView.setOnClickListener(localOfflineClickListener);
        offlineSpaceView.setOnClickListener(localOfflineClickListener);
        channelIconContainer.setOnCheckedChangeListener(channelCheckListener);
        
        downloadManager = new DownloadCountWatcher(getActivity());
        downloadManager.setCountListener(downloadCountListener);
    }

    private void openHomePage() {
        ((MainActivity) getActivity()).showFragment(new HomePageFragment());
    }
    
    private void openTopicList() {
        ((MainActivity) getActivity()).showFragment(new TopicListFragment());
    }
    
    private void openHotVideos() {
        ((MainActivity) getActivity()).showFragment(new HotTabFragment());
    }
    
    @Override
    public void loadData() {
    }
    
    /**
     * Bitmaps from loadChannelIcons, keyed by icon URL. The UI-thread runnable reads both maps to
     * build the two-state icon.
     */
    private HashMap<String, Bitmap> normalIconCache = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> checkedIconCache = new HashMap<String, Bitmap>();

    /**
     * The divider listener is registered before the channel request, so dividerX is set on the
     * first layout. Without a network, the request is delayed by 100 ms on a Timer thread instead
     * of being sent at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        observeDividerPosition(dividerView);
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            loadChannels();
        } else {
            // 网络不可用时延迟一段时间再请求频道数据
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    loadChannels();
                }
            }, 100);
        }
    }
    
    /**
     * On any response the icons are rebuilt. Fixed channels are inserted only after a 200
     * response, and buildChannelIcons falls back to the default table when no channel data is
     * present.
     */
    public void loadChannels() {
        HttpRequest httpRequest = createBinder(new RequestListener() {
            @Override
            public void onStart(HttpRequest request) {
                String url = "http://pad.video.example/pad/channel_1_2.json";
                request.setUrl(url);
            }

            @Override
            public void onResponse(int status, String msg, HttpRequest request) {
                // 处理请求响应函数的逻辑
                if (status == 200) {
                    channels = request.parseJson(ChannelsPo.class);
                    addFixedChannels();
                }
                buildChannelIcons();
            }
        });
        httpRequest.executeAsync();
    }
    
    /**
     * True when the launching intent's "fragment" extra ends with local_fragment.
     * buildChannelIcons then opens local videos instead of checking recommend.
     */
    private boolean isLocalFragmentIntent() {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                String key = "fragment";
                String fragment = intent.getStringExtra(key);
                if (fragment != null) {
                    if (fragment.endsWith("local_fragment")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds an array three longer than the old one, with the three fixed channels placed right
     * after the first channel whose type equals the englishNames entry for key 103. Example: 8
     * channels with a match at index 2. Indexes 0 to 2 are copied, the fixed channels fill 3 to 5,
     * and old 3 to 7 move to 6 to 10. Null or empty data is left unchanged.
     */
    private void addFixedChannels() {
        if (channels == null || channels.data == null || channels.data.length <= 0) {
            return;
        } else {
            ChannelItemPo[] oldChannels = channels.data;
            int size = oldChannels.length + 3; // 增加3个固定的频道位：体育、搞笑、时尚
            ChannelItemPo[] fixedChannels = new ChannelItemPo[size];

            // 查找第一个后面要插入固定频道的节目类别
            int start = -1;
            String videoCategoryKey = ChannelConstants.ChannelTable.englishNames.get(103);
            for (int i = 0; i < oldChannels.length; i++) {
                ChannelItemPo channel = oldChannels[i];
                if (videoCategoryKey.equals(channel.getChannelType())) {
                    start = i;
                    break;
                }
            }
            
            // 找不到时取频道表的最后位置
            if (start == -1) {
                // With no match, start is the table's last index. The copy loop is also bounded by
                // the old length, so when start reaches past the list the fixed channels are
                // appended at the end.
                start = ChannelConstants.ChannelTable.englishNames.size() - 1;
            }

            // 添加固定的频道项之前的数据
            int index;
            for (index = 0; index <= start && index < oldChannels.length; index++) {
                fixedChannels[index] = oldChannels[index];
            }
            
            ChannelItemPo channelItem;
            channelItem = new ChannelItemPo();
            channelItem.title = "体育";
            channelItem.url = "http://list.pad.video.example/common_mobile_list/act,1/type,sports/";
            channelItem.customChannel = "0";
            fixedChannels[index++] = channelItem;
            
            channelItem = new ChannelItemPo();
            channelItem.title = "搞笑";
            channelItem.url = "http://list.pad.video.example/common_mobile_list/act,1/type,joke/";
            channelItem.customChannel = "0";
            fixedChannels[index++] = channelItem;
            
            channelItem = new ChannelItemPo();
            channelItem.title = "时尚";
            channelItem.url = "http://list.pad.video.example/common_mobile_list/act,1/type,fashion/";
            channelItem.customChannel = "0";
            fixedChannels[index++] = channelItem;

            // 添加固定频道之后的项
            while (index < fixedChannels.length) {
                fixedChannels[index] = oldChannels[index - 3];
                index++;
            }
            channels.data = fixedChannels;
        }
    }
    
    /**
     * Rebuilds the bar from scratch. Recommend, topic, hot and the more button are measured first,
     * then channel buttons are added in order while the running width stays below dividerX. The
     * first channel that reaches the divider, and every one after it, goes to the popup, and the
     * more button is placed to the right of the group. The last channel is kept in the bar when no
     * earlier one overflowed.
     */
    private void buildChannelIcons() {
        if (channels == null || channels.data == null || channels.data.length == 0) {
            channels = buildDefaultChannels();
        }
        channelIconContainer.removeAllViews();
        boolean isLocalVideo = isLocalFragmentIntent();

        RadioButton radioButton = null;
        int width = 0;
        // Nothing is built while the fragment has no activity.
        if (getActivity() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Create recommend button
            radioButton = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
            radioButton.setText("推荐");
            setButtonIcon(radioButton, R.drawable.channel_icon_tui_jian);
            radioButton.setId(0);
            channelIconContainer.addView(radioButton);
            // Either branch shows the first screen: checking recommend fires channelCheckListener,
            // and a local-fragment intent opens the downloads screen instead.
            if (isLocalVideo) {
                showLocalVideos();
            } else {
                radioButton.setChecked(true);
            }
            width += measureView(radioButton)[0];
            
            // Create topic button
            radioButton = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
            radioButton.setText("专题");
            setButtonIcon(radioButton, R.drawable.channel_icon_topic);
            // Topic, more and hot take ids n+2, n+1 and n+3, above the channel range 1..n, so they
            // never clash with channel ids.
            radioButton.setId(channels.data.length + 2);
            channelIconContainer.addView(radioButton);
            width += measureView(radioButton)[0];
            
            // Create hot button
            radioButton = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
            radioButton.setText("热点");
            setButtonIcon(radioButton, R.drawable.channel_icon_hot);
            radioButton.setId(channels.data.length + 3);
            channelIconContainer.addView(radioButton);
            width += measureView(radioButton)[0];
            
            // A more button from an earlier build is removed from the parent layout before a new
            // one is made, so rebuilding does not leave two.
            if (moreButton != null) {
                RelativeLayout btnParent = (RelativeLayout) channelIconContainer.getParent();
                btnParent.removeView(moreButton);
                
                moreButton.setOnClickListener(null);
                moreButton = null;
            }
            moreButton = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
            moreButton.setText("更多");
            setButtonIcon(moreButton, R.drawable.channel_icon_more);
            moreButton.setId(channels.data.length + 1);
            moreButton.setOnClickListener(moreClickListener);
            // The more button's width is counted before any channel, so the bar leaves room for
            // it.
            width += measureView(moreButton)[0];
            
            for (int index = 0; index < channels.data.length; index++) {
                RadioButton channelBtn = createChannelButton(index, inflater);
                width += measureView(channelBtn)[0];
                // 调整位置，确保最后一个元素不会被放到“更多”中
                if (index == channels.data.length - 1) {
                    channelIconContainer.addView(channelBtn);
                    break;
                } else if(width >= dividerX) {
                    RelativeLayout btnParent = (RelativeLayout) channelIconContainer.getParent();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.channel_icon_container);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    btnParent.addView(moreButton, layoutParams);
                    // Channels from this index on appear only in the popup; the adapter maps grid
                    // positions back by adding this value.
                    moreStartIndex = index;
                    setupMorePopup();
                    break;
                } else {
                    channelIconContainer.addView(channelBtn);
                }
            }
        }
    }
    
    /**
     * Picks the icon in this order. A default channel whose type is in the table gets its table
     * icon, the sports, joke and fashion types get built-in icons, and anything else gets a
     * placeholder that loadChannelIcons may replace. The id index + 1 matches the decoding in
     * channelCheckListener.
     */
    private RadioButton createChannelButton(int index, LayoutInflater inflater) {
        ChannelItemPo channel = channels.data[index];
        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
        radioButton.setText(channel.title);
        final int channelIndex = findChannelIndex(channel.getChannelType());
        if (channelIndex >= 0 && channel.isDefaultChannel()) {
            setButtonIcon(radioButton, ChannelConstants.ChannelTable.iconResIds.valueAt(channelIndex));
        } else if ("sports".equals(channel.getChannelType())) {
            setButtonIcon(radioButton, R.drawable.channel_icon_sports);
        } else if ("joke".equals(channel.getChannelType())) {
            setButtonIcon(radioButton, R.drawable.channel_icon_fun);
        } else if ("fashion".equals(channel.getChannelType())) {
            setButtonIcon(radioButton, R.drawable.channel_icon_fashion);
        } else {
            setButtonIcon(radioButton, R.drawable.channel_icon_default);
            loadChannelIcons(radioButton, channel);
        }
        radioButton.setId(index + 1);
        return radioButton;
    }
    
    /**
     * Case-insensitive linear search over the table's values. It returns the position for valueAt,
     * not the key, or -1.
     */
    private int findChannelIndex(String channelType) {
        int size = ChannelConstants.ChannelTable.englishNames.size();
        for (int i = 0; i < size; i++) {
            String name = ChannelConstants.ChannelTable.englishNames.valueAt(i);
            if (name.equalsIgnoreCase(channelType)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Requires both icon URLs. The checked icon is requested only after the normal one loads, so
     * the runnable finds both bitmaps in the caches. A failure or cancel at either step leaves the
     * placeholder icon.
     */
    private void loadChannelIcons(final RadioButton button, final ChannelItemPo channel) {
        if (channel.iconChecked == null || channel.iconNormal == null) {
            return;
        }
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        loader.loadImage(channel.iconNormal, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                if (bitmap != null) {
                    normalIconCache.put(channel.iconNormal, bitmap);
                    // 如果Normal加载成功，继续加载Checked图片
                    ImageLoader loader = ImageLoaderHolder.getImageLoader();
                    loader.loadImage(channel.iconChecked, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                checkedIconCache.put(channel.iconChecked, bitmap);
                                // This loader callback may run off the main thread, so view
                                // changes are posted to the UI thread. getActivity() is null after
                                // the fragment detaches, and the icon is then dropped.
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The checked state is added before the wildcard because
                                        // StateListDrawable uses the first state that matches.
                                        StateListDrawable stateDrawable = new StateListDrawable();
                                        stateDrawable.addState(new int[] { android.R.attr.state_checked }, 
                                                new BitmapDrawable(getResources(), checkedIconCache.get(channel.iconChecked)));
                                        stateDrawable.addState(StateSet.WILD_CARD, 
                                                new BitmapDrawable(getResources(), normalIconCache.get(channel.iconNormal)));
                                        int width = getResources().getDimensionPixelSize(R.dimen.navibar_radio_btn_icon_width);
                                        // setCompoundDrawables uses the drawable's own bounds, so
                                        // they are set to the same square size as the built-in
                                        // icons.
                                        stateDrawable.setBounds(0, 0, width, width);
                                        button.setCompoundDrawables(null, stateDrawable, null, null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    
    /**
     * Called from buildChannelIcons only when a channel overflows the bar; until then morePopup
     * stays null and moreClickListener does nothing.
     */
    private void setupMorePopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        morePopupView = inflater.inflate(R.layout.fragment_pop_more_channels, null);
        moreGridView = (GridView) morePopupView.findViewById(R.id.nav_more_gridview);
        moreChannels.clear();
        for (int i = moreStartIndex; i < channels.data.length; i++) {
            moreChannels.add(channels.data[i]);
        }
        moreAdapter = new ChannelIconAdapter(inflater, moreChannels);
        moreGridView.setAdapter(moreAdapter);
        
        morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setFocusable(true);
        // An empty background and focus let touches outside the popup close it, which then runs
        // morePopupDismissListener.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOnDismissListener(morePopupDismissListener);
    }
    
    /**
     * 当没有从服务器获取到数据的情况下，构造一个默认的列表
     */
    private ChannelsPo buildDefaultChannels() {
        ChannelsPo channels = new ChannelsPo();
        // One item for each table entry, taking the title and type from the same position in names
        // and englishNames.
        int size = ChannelConstants.ChannelTable.names.size();
        channels.data = new ChannelItemPo[size];
        for (int i = 0; i < size; i++) {
            ChannelItemPo item = new ChannelItemPo();
            item.title = ChannelConstants.ChannelTable.names.valueAt(i);
            item.setChannelType(ChannelConstants.ChannelTable.englishNames.valueAt(i));
            channels.data[i] = item;
        }
        return channels;
    }
    
    /**
     * Sizes the popup as four columns of a sample button plus padding, limits the width to the
     * screen, and places it above the bar, ending at the divider. Example: a 100 x 80 px sample
     * and 9 channels give 3 rows and a 410 x 252 popup.
     */
    private void showMorePopup() {
        if (morePopup != null) {
            // Measure the size of one channel item
            int[] moreBtnSize = measureMoreButton();
            
            // Calculate popup width and height
            int[] popupSize = new int[] {
                    moreBtnSize[0] * 4 + 10,
                    moreBtnSize[1] * getMorePopupRows() + 12,
            };
            
            // Adjust popup width
            DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
            int adjustedWidth = popupSize[0];
            if (adjustedWidth > displayMetrics.widthPixels) {
                adjustedWidth = displayMetrics.widthPixels;
            }
            
            // showAsDropDown starts below the divider's left edge. The x offset moves the popup
            // its full width plus 8 px to the left, and the y offset lifts it by the bar height
            // plus its own height, less 8 px.
            morePopup.showAsDropDown(dividerView,
                    // 左侧x坐标
                    -adjustedWidth - 8,
                    // 上方y坐标
                    -channelIconContainer.getHeight() - popupSize[1] + 8);
            // The window was created with WRAP_CONTENT, so the computed size is applied here.
            morePopup.update(adjustedWidth, popupSize[1]);
        }
    }
    
    /**
     * Rows for four columns, rounded up: 9 channels give 2 full rows plus 1, so 3.
     */
    private int getMorePopupRows() {
        if (moreChannels.size() % 4 == 0) {
            return moreChannels.size() / 4;
        } else {
            return moreChannels.size() / 4 + 1;
        }
    }
    
    /**
     * A button with a four-character label and a fixed icon gives one cell size that is used for
     * every grid item.
     */
    private int[] measureMoreButton() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RadioButton moreBtn = (RadioButton) inflater.inflate(R.layout.homepage_channel_icon_radiobutton, null);
        moreBtn.setText("四个汉字");
        setButtonIcon(moreBtn, R.drawable.channel_icon_tui_jian);
        return measureView(moreBtn);
    }

    /**
     * An unspecified measure gives the view's natural size before it is attached; the result is
     * {width, height}.
     */
    private int[] measureView(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return new int[] {
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
        };
    }
    
    /**
     * 监听分割线的位置
     */
    private void observeDividerPosition(final View dividerView) {
        dividerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so dividerX is taken from the first layout
                        // only and later layout changes do not update it.
                        dividerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        dividerX = (int) dividerView.getX();
                    }
                });
    }
    
    /**
     * 设置RadioButton的Icon
     */
    private void setButtonIcon(RadioButton button, int resId) {
        // Every built-in icon is scaled to one square size from navibar_radio_btn_icon_width and
        // drawn above the text.
        Resources resources = getResources();
        int iconWidth = resources.getDimensionPixelSize(R.dimen.navibar_radio_btn_icon_width);
        Drawable drawable = resources.getDrawable(resId);
        drawable.setBounds(0, 0, iconWidth, iconWidth);
        button.setCompoundDrawables(null, drawable, null, null);
    }
    
    /**
     * Grid position p stands for channels.data[moreStartIndex + p]; getItemId, getView and the
     * check handler all rely on this mapping.
     */
    final class ChannelIconAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ChannelItemPo> moreItems;
        
        public ChannelIconAdapter(LayoutInflater inflater, ArrayList<ChannelsPo.ChannelItemPo> list) {
            this.inflater = inflater;
            this.moreItems = list;
        }
        
        @Override
        public int getCount() {
            return moreItems.size();
        }

        @Override
        public Object getItem(int position) {
            return moreItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return moreStartIndex + position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new button is built on every call, with a listener bound to this position.
            RadioButton button = createChannelButton(moreStartIndex + position, inflater);
            // The checked state is set before the listener is attached, so restoring the selection
            // does not open the channel again.
            if (selectedMoreIndex == position) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Opening a popup channel clears the bar; the group then reports -1, which
                    // isRadioChecked filters out. The popup closes and the more button stays
                    // checked as the marker.
                    if (isChecked) {
                        setLocalVideosSelected(false);
                        setOfflineSelected(false);
                        selectedMoreIndex = position;
                        ChannelsPo.ChannelItemPo channel = channels.data[moreStartIndex + position];
                        ChannelFragment.show((MainActivity) getActivity(), channel);
                        clearRadioChecks();
                        morePopup.dismiss();
                        moreButton.setChecked(true);
                    }
                }
            });
            return button;
        }
        
    }
}
