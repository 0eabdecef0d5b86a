/*
 * A row of four resolution buttons that works as a collapsible single-choice picker. Codes 1 to 4
 * are bound to the 360p, 480p, 720p and 1080p buttons through a map and each button's tag.
 * setProfileList shows the buttons for the given codes and selects the first one. After that,
 * clicks alternate: a click while expanded selects that button and collapses the row to show only
 * the selection, and a click while collapsed expands the list again. Each selection is reported to
 * the registered OnProfileChangedListener.
 */
package com.alnolia.pad.business.download.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分辨率选择控件
 * 
 */
public class ProfileSelectionView extends LinearLayout implements View.OnClickListener {

    Button button360p;
    Button button480p;
    Button button720p;
    Button button1080p;

    private OnProfileChangedListener listener;
    private boolean expanded = true;
    private HashMap<Integer, View> profileViews = new HashMap<Integer, View>();
    private List<View> expandedViews = new ArrayList<View>();
    private List<Integer> profiles = new ArrayList<Integer>();
    /**
     * -1 means nothing is selected; no button is registered under it.
     */
    private int selectedProfile = -1;

    /**
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public ProfileSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * 初始化各种视图
     * 
     * @param context
     */
    private void initViews(Context context) {

        View container = inflate(context, R.layout.view_profile_selection, this);

        button360p = (Button) container.findViewById(R.id.bt_360p);
        button480p = (Button) container.findViewById(R.id.bt_480p);
        button720p = (Button) container.findViewById(R.id.bt_720p);
        button1080p = (Button) container.findViewById(R.id.bt_1080p);

        registerProfile(1, button360p);
        registerProfile(2, button480p);
        registerProfile(3, button720p);
        registerProfile(4, button1080p);

        for (View profileView : profileViews.values()) {
            profileView.setOnClickListener(this);
        }
    }

    /**
     * @param profile
     *            分辨率
     * @param profileView
     *            分辨率对应的视图
     */
    private void registerProfile(int profile, View profileView) {
        profileViews.put(profile, profileView);
        // The tag holds the code so onClick can read it back from the clicked view.
        profileView.setTag(profile);
    }

    /**
     * 显示指定的profile列表中的分辨率所对应的按钮<br>
     * 这些按钮在收缩时都不可见 <li>480P 360P <li>1080P 720P <li>720P 1080P 480P 360P<br>
     * 
     * @param profiles
     *            分辨率列表
     */
    public void setProfileList(List<Integer> profiles) {
        // The caller's list is kept by reference, so dropping the 0 code also changes that list.
        this.profiles = profiles;

        // 如果含0，移除之
        if (this.profiles.contains(0)) {
            this.profiles.remove(Integer.valueOf(0));
        }

        if (this.profiles == null || this.profiles.size() == 0) {
            return;
        }

        // Example: [2, 0, 4] becomes [2, 4], so 480p is selected and the 480p and 1080p buttons
        // are shown.
        selectedProfile = this.profiles.get(0);
        for (Integer profile : this.profiles) {
            // A code with no registered button adds a null entry, which setExpand skips.
            expandedViews.add(this.profileViews.get(profile));
        }

        setExpand(true);
        setSelectedProfile(selectedProfile);
    }

    /**
     * 设置分辨率选中的监听器
     */
    public void setOnProfileChangedListener(OnProfileChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 获取已选中的分辨率(Profile3)
     * 
     * @return selectedProfile
     */
    public int getSelectedProfile() {
        return selectedProfile;
    }

    // 展开或缩小profileViews
    private void setExpand(boolean newExpand) {

        expanded = newExpand;
        // When collapsing, every listed button is hidden first and the selected one is then shown
        // again, so it alone stays visible.
        View currentSelectedView = profileViews.get(selectedProfile);

        // 展开或缩小其他View
        for (View profileView : expandedViews) {
            
            if (profileView != null)
                profileView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        if (!expanded) {
            currentSelectedView.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedProfile(int newProfile) {
        
        // selected->unselected
        View oldSelectedView = profileViews.get(selectedProfile);
        if (oldSelectedView != null) {
            oldSelectedView.setSelected(false);
        }

        // unselected->selected
        this.selectedProfile = newProfile;
        View newSelectedView = profileViews.get(selectedProfile);
        // newProfile must be one of the registered codes 1 to 4, because its button is used
        // without a null check.
        newSelectedView.setSelected(true);

        // 通知监听器
        if (listener != null) {
            listener.onProfileChanged(newProfile);
        }
    }

    public void onClick(View v) {

        int profile = (Integer) v.getTag();
        
        // A click while collapsed can only hit the visible selected button, so it just reopens the
        // list and leaves the selection unchanged.
        if (expanded) {

            // unselected->selected
            setSelectedProfile(profile);
        }

        setExpand(!expanded);
    }

    /**
     * 分辨率选择项改变时的监听器
     */
    public static interface OnProfileChangedListener {

        /**
         * @param profile
         *            选中项的分辨率(profile3)
         */
        public void onProfileChanged(int profile);
    }
}
