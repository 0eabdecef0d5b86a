/*
 * Episode grid for choosing which episodes of one movie to download, built on
 * BaseEpisodeFragment's adapter and lists. On each resume it loads from DownloadRepository the
 * episodes that already have a task in the movie's group and keeps them as string ids. Tapping one
 * of those shows a message instead of checking it, and they are left out of the select-all count.
 * Selection changes reach an inner observer, which relabels the select-all button, and the
 * parent's observer, which is also told when the quality profile changes. The parent reads the
 * result through buildYearTabs and getSelectedProfile2.
 */
package com.alnolia.pad.business.download.selection;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.detail.BaseEpisodeFragment;
import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ValidFragment")
public class DownloadEpisodeFragment extends BaseEpisodeFragment
        implements ProfileSelectionView.OnProfileChangedListener {

    Logger logger = Logger.getLogger(DownloadEpisodeFragment.class);

    View downloadActionView;

    Button selectAllButton;

    ProfileSelectionView profileSelection;

    /**
     * Part ids, as strings, of episodes that already have a download task; rebuilt by
     * splitEpisodes.
     */
    private List<String> downloadedEpisodeIds = new ArrayList<String>();

    private Set<SelectableItem> selectedEpisodes = new HashSet<SelectableItem>();

    /**
     * Refreshes the select-all button when the episode selection changes.
     */
    private DataSetObserver innerObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            refreshSelectAllButton(null);
        }
    };

    /**
     * Observer of select button status change.
     */
    private DataSetObserver observer;

    /**
     * The observer is registered on the adapter in loadData and unregistered in onDestroy, so it
     * must not be null.
     */
    public DownloadEpisodeFragment(DataSetObserver observer) {
        this.observer = observer;
        setWideScreen(true);
    }

    @Override
    public void loadData() {
        super.loadData();

        profileSelection.setOnProfileChangedListener(this);

        List<Integer> list = new ArrayList<Integer>();
        // Profile choices come from the URLs of the first part of the first episode, so the list
        // needs at least one episode with one part.
        EpisodePo.PartPo.UrlPo[] urls = episodeList.episodes[0].parts[0].urls;
        for (EpisodePo.PartPo.UrlPo url : urls) {
            list.add(url.profile);
        }

        profileSelection.setProfileList(list);
        previewListLayout.setVisibility(View.GONE);
        downloadActionView.setVisibility(View.VISIBLE);

        // Registered here and removed in onDestroy; both observers fire on every
        // notifyDataSetChanged.
        episodeAdapter.registerDataSetObserver(observer);
        episodeAdapter.registerDataSetObserver(innerObserver);
    }

    @Override
    public void initViewProperty(View rootView) {
        super.initViewProperty(rootView);
        downloadActionView = rootView.findViewById(R.id.ll_download_action);
        selectAllButton = (Button) rootView.findViewById(R.id.bt_select_all);
        profileSelection = (ProfileSelectionView) rootView.findViewById(R.id.bt_profile);

        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSelectAllClicked(view);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up tasks created while the screen was away.
        splitEpisodes();
    }

    public void splitEpisodes() {
        // Clears earlier checks before marking downloaded episodes, so a returning user starts
        // with an empty selection.
        selectedEpisodes.clear();
        episodeAdapter.uncheckAll();

        List<DownloadTaskPo> list = DownloadRepository.getInstance().listTasksByGroup(
                movie.id + "");
        downloadedEpisodeIds.clear();
        for (DownloadTaskPo taskObj : list) {
            downloadedEpisodeIds.add(taskObj.episode_id);
        }

        episodeAdapter.setSelectedIds(downloadedEpisodeIds);
        refreshSelectAllButton(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        episodeAdapter.uncheckAll();
        episodeAdapter.unregisterDataSetObserver(observer);
        episodeAdapter.unregisterDataSetObserver(innerObserver);
    }

    public void setupEpisodeViews() {
        episodeAdapter.uncheckAll();
    }

    @Override
    protected void onEpisodeSelected(EpisodePo episodeObj) {
        // The part id is made a string to match the stored episode_id values.
        if (downloadedEpisodeIds.contains(episodeObj.parts[0].id + "")) {
            ToastUtil.show(getActivity(), "该剧集已下载");
        } else {
            episodeObj.setChecked(!episodeObj.isChecked());
            // Fires both observers, so the select-all label and the parent's size total both
            // update.
            episodeAdapter.notifyDataSetChanged();
        }
    }

    void onSelectAllClicked(View view) {
        // The direction follows the button label, which reads "choose all" unless every selectable
        // episode is checked.
        if (((Button) view).getText().equals(getString(R.string.choose_all))) {
            episodeAdapter.checkAll();

        } else {
            episodeAdapter.uncheckAll();
        }

        refreshSelectAllButton(null);
    }

    private void refreshSelectAllButton(SelectableItem changedItem) {
        // When every episode is already downloaded there is nothing to select, so the button is
        // disabled.
        if (bindPreview()) {
            selectAllButton.setText(R.string.choose_all);
            selectAllButton.setEnabled(false);

        } else {
            selectAllButton.setEnabled(true);

            // The selectable count is the total minus the downloaded ones. With 10 episodes, 3
            // downloaded and 7 checked, 7 equals 7 and the button offers to unselect all; with 6
            // checked it offers to select all.
            int count = episodeAdapter.getCount() - buildRangeTabs();
            selectAllButton.setText(count == episodeAdapter.getCheckedItems().size() ?
                    R.string.unchoose_all : R.string.choose_all);
        }
    }

    /**
     * Counts the adapter items whose first part id is in the downloaded list.
     */
    private int buildRangeTabs() {
        int count = episodeAdapter.getCount();
        int cachedCount = 0;
        for (int i = 0; i < count; i++) {
            EpisodePo episodeObj = (EpisodePo) episodeAdapter.getItemAt(i);
            if (downloadedEpisodeIds.contains(Integer.toString(episodeObj.parts[0].id))) {
                cachedCount++;
            }
        }

        return cachedCount;
    }

    private boolean bindPreview() {
        return buildRangeTabs() == episodeAdapter.getCount();
    }

    /**
     * Returns the checked episodes in list order, or null before the episode list is loaded.
     */
    public List<EpisodePo> buildYearTabs() {
        if (episodeList == null) {
            return null;
        }

        List<EpisodePo> selectedEpisodes = new ArrayList<EpisodePo>();
        for (EpisodePo episode : episodeList.episodes) {
            if (episode.isChecked()) {
                selectedEpisodes.add(episode);
            }
        }

        return selectedEpisodes;
    }

    public int getSelectedProfile2() {
        // Returns 0 when the profile view is not bound yet.
        if (profileSelection == null) {
            return 0;
        }
        return profileSelection.getSelectedProfile();
    }

    @Override
    public void onProfileChanged(int newProfile) {
        // A new profile changes every file size, so the parent recomputes even though no check
        // changed.
        observer.onChanged();
    }

}
