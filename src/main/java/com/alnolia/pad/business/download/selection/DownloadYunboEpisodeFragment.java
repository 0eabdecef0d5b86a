/*
 * Shows one cloud-play episode as a checkable row with a resolution picker, and reports what the
 * user picked. The constructor stores the change observer, the play info and the title. loadData
 * uses the views bound in initViewProperty, so it must run after it: it fills the picker from
 * playInfo.videoList, wires the check box, and disables selection when a download task for this
 * episode already exists. Every check or resolution change calls the observer's onChanged, so the
 * owner can re-read getSelectedPlayInfo, which maps the picked resolution code back to a PLAYINFO
 * entry.
 */
package com.alnolia.pad.business.download.selection;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.manager.VideoDefinitions;
import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示云播集数的fragment
 *
 */
@SuppressLint("ValidFragment")
public class DownloadYunboEpisodeFragment extends BaseFragment implements ProfileSelectionView.OnProfileChangedListener {

    View downloadActionView;
    Button selectAllButton;
    ProfileSelectionView profileView;
    CheckBox episodeCheckBox;
    ImageView checkedImage;

    private DataSetObserver observer;
    private XLYB_PLAYINFO playInfo;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yunbo_episode;
    }

    @Override
    public void initViewProperty(View container) {

        // 得到各视图
        downloadActionView = container.findViewById(R.id.ll_download_action);
        selectAllButton = (Button) container.findViewById(R.id.bt_select_all);
        profileView = (ProfileSelectionView) container.findViewById(R.id.bt_profile);
        episodeCheckBox = (CheckBox) container.findViewById(R.id.cb_yunbo_episode);
        checkedImage = (ImageView) container.findViewById(R.id.iv_checked);

        // 初始化视图内容
        episodeCheckBox.setText(title);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSelectAll();
            }
        });

    }

    @Override
    public void loadData() {

        // The listener is set before setProfileList because setProfileList selects the first code
        // and reports it, so the observer hears the initial choice.
        profileView.setOnProfileChangedListener(this);

        // 设置profile
        List<Integer> profiles = new ArrayList<Integer>();
        // List order is kept, so the first entry's code becomes the default selection; entries
        // whose code is 0 are dropped by the picker.
        for (XLYB_PLAYINFO.PLAYINFO p : playInfo.videoList) {
            profiles.add(VideoDefinitions.toDefinitionCode(p.resolution_type));
        }
        profileView.setProfileList(profiles);

        // 视图状态控制
        episodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The observer is notified first, then the check mark, the download action area
                // and the select-all label follow the new checked state.
                observer.onChanged();
                checkedImage.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                downloadActionView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                selectAllButton.setText(isChecked ? "取消全选" : "全选");
            }
        });

        // 状态初始化
        DownloadTaskPo task = DownloadRepository.getInstance().findTaskByEpisodeId(
                playInfo.reqdata.cid + "," + playInfo.reqdata.gcid);

        // The task key is cid and gcid joined by a comma; if a task exists, both controls are
        // disabled so the episode cannot be selected again.
        episodeCheckBox.setEnabled(task == null);
        selectAllButton.setEnabled(task == null);
    }

    

    /**
     * 设置各视图所需的监听器以及其他数据
     * 
     * @param observer 监听器
     * @param playInfo 数据
     */
    public DownloadYunboEpisodeFragment(DataSetObserver observer, XLYB_PLAYINFO playInfo, String title) {
        super();
        this.observer = observer;
        this.playInfo = playInfo;
        this.title = title;
    }

  

    /**
     * 获取下载任务选择器已选的Profile
     * 
     * @return profile3
     */
    public int getSelectedProfile3() {
        // This is -1 until the picker receives a non-empty profile list.
        return profileView.getSelectedProfile();
    }

    /**
     * 返回被选中的剧集
     * 
     * @return 选中的剧集
     */
    public XLYB_PLAYINFO.PLAYINFO getSelectedPlayInfo() {
        // Returns null when the episode is unchecked or no entry maps to the selected code; if two
        // entries share a code, the first one in videoList wins.
        if (episodeCheckBox.isChecked()) {

            int selectedProfile = getSelectedProfile3();
            for (XLYB_PLAYINFO.PLAYINFO info : this.playInfo.videoList) {
                int id = VideoDefinitions.toDefinitionCode(info.resolution_type);
                if (id == selectedProfile) {
                    return info;
                }
            }
        }

        return null;
    }
    
    public void reset(){
    	
    }

    void toggleSelectAll() {
        // toggle fires the checked-change listener, so the observer and the other views update as
        // well.
        episodeCheckBox.toggle();
        selectAllButton.setText(episodeCheckBox.isChecked() ? "取消全选" : "全选");
    }

    @Override
    public void onProfileChanged(int profile) {
        // This is forwarded even when the episode is unchecked, so the owner recomputes its
        // selection on every resolution change.
        observer.onChanged();
    }

}
