/*
 * Builds the settings list at load time from SETTINGS, one inflated CheckBox per pair, each
 * showing and saving its value through SettingsPrefs.
 */
package com.alnolia.pad.business.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.kankan.pad.R;

/**
 * 设置: one switch per setting, saved as it is changed.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Each row pairs a preference key with its label; the array order is the on-screen order.
     */
    private static final String[][] SETTINGS = {
            {"setting_download_background", "后台下载"},
            {"setting_auto_next", "自动播放下一集"},
            {"setting_skip_title", "跳过片头片尾"},
            {"setting_gesture_cmd", "手势控制"},
    };

    private LinearLayout itemsLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initViewProperty(View root) {
        itemsLayout = (LinearLayout) root.findViewById(R.id.content);
    }

    @Override
    public void loadData() {
        for (final String[] setting : SETTINGS) {
            CheckBox item = (CheckBox) View.inflate(getActivity(), R.layout.view_setting_item, null);
            item.setText(setting[1]);
            // The saved value is applied before the listener is attached, so showing it does not
            // write it back.
            item.setChecked(SettingsPrefs.readSetting(setting[0]));
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each listener captures its own row, so a change is saved only under that
                    // row's key.
                    SettingsPrefs.writeSetting(setting[0], isChecked);
                }
            });
            itemsLayout.addView(item);
        }
    }
}
