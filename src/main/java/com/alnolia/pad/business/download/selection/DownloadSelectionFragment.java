/*
 * Screen that picks what to download and where to store it, then creates the download tasks. In
 * loadData it picks one of two SelectionStrategy implementations. KankanSelection is used when a
 * pending episode list and movie exist; otherwise YunboSelection is built from a pending play info
 * plus the type and title arguments. If neither is valid, the activity finishes. On each start the
 * strategy puts its own episode fragment in fl_episodelist and listens to it, so it can enable the
 * download button and report the required size to the StorageListController. A click creates the
 * tasks and shows a message for the returned code, and startSelection launches the Yunbo case.
 */
package com.alnolia.pad.business.download.selection;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alnolia.pad.business.download.PendingPlayHolder;
import com.alnolia.pad.business.download.StorageListController;
import com.alnolia.pad.business.download.manager.DownloadErrorMessages;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.manager.DownloadVideoInfoPo;
import com.alnolia.pad.business.download.manager.VideoDefinitions;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.kankan.pad.R;

import java.util.List;

public class DownloadSelectionFragment extends BaseFragment {

    /**
     * createTask and the button updates read the episode fragment that showEpisodes creates, so
     * showEpisodes must run first; onStart ensures this before any click.
     */
    private abstract class SelectionStrategy {

        abstract String getTitle();

        /**
         * Returns 0 when every task was created, otherwise the first error code.
         */
        abstract int createTask();

        abstract boolean isValid();

        abstract void showEpisodes();

        abstract void refresh();
    }

    private class KankanSelection extends SelectionStrategy {

        private DownloadEpisodeFragment episodeFragment;

        private EpisodeListPo episodeList;

        private MoviePo movie;

        KankanSelection(EpisodeListPo episodeList, MoviePo movie) {
            this.episodeList = episodeList;
            this.movie = movie;
        }

        @Override
        String getTitle() {
            return episodeList.title;
        }

        @Override
        int createTask() {
            List<EpisodePo> selectedEpisdoes = episodeFragment.buildYearTabs();
            int profile = episodeFragment.getSelectedProfile2();
            int errorCode = 0;
            // The storage chosen in the controller becomes the target before any task is created.
            DownloadTaskManager.getInstance().setDownloadPath(
                    downloadController.getSelectedStorage().getPath());
            for (EpisodePo episode : selectedEpisdoes) {
                // Each episode is unchecked as its task is created, which clears the selection for
                // the episodes handled.
                episode.setChecked(false);
                DownloadVideoInfoPo object = DownloadVideoInfoPo.instanceForKankan(
                        episode, episodeList, movie, profile);
                int error = DownloadTaskManager.getInstance().createDownloadTasks(object, false);
                // Stops at the first failure and returns its code; tasks created before it remain.
                if (error != 0) {
                    errorCode = error;
                    break;
                }
            }
            // Refreshes the downloaded set so the new tasks show as already downloaded.
            episodeFragment.splitEpisodes();
            return errorCode;
        }

        @Override
        boolean isValid() {
            return episodeList != null && movie != null;
        }

        @Override
        void showEpisodes() {
            // A new child fragment on each call replaces the previous one in the container.
            episodeFragment = new DownloadEpisodeFragment(episodeObserver);
            Bundle args = new Bundle();
            args.putSerializable("movie", movie);
            args.putSerializable("episodes", episodeList);
            episodeFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.fl_episodelist, episodeFragment)
                    .commit();
        }

        @Override
        void refresh() {
            if (episodeFragment != null) {
                episodeFragment.setupEpisodeViews();
            }
        }

        private DataSetObserver episodeObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                updateButtonState();
            }

        };

        private void updateButtonState() {
            List<EpisodePo> selected = episodeFragment.buildYearTabs();
            // Enabled only when at least one episode is checked; progressListener may still
            // disable it afterwards.
            downloadButton.setEnabled(selected != null && selected.size() > 0);
            long required = 0;
            int selectedProfile = episodeFragment.getSelectedProfile2();
            if (selected != null) {
                for (EpisodePo episode : selected) {
                    for (EpisodePo.PartPo part : episode.parts) {
                        // Sums file_size over every part of every checked episode at the chosen
                        // profile. Two episodes of two 100 MB parts each give 400 MB.
                        required += part.getURLByProfileSafe(selectedProfile).file_size;
                    }
                }
            }
            // The controller receives the total and reports back through progressListener.
            downloadController.setDownloadedSize(required);
        }
    }

    private class YunboSelection extends SelectionStrategy {

        private DownloadYunboEpisodeFragment episodeFragment;

        private XLYB_PLAYINFO playInfo;

        private String title;

        private int type;

        YunboSelection(XLYB_PLAYINFO info, int type, String title) {
            this.playInfo = info;
            this.title = title;
            this.type = type;
        }

        @Override
        String getTitle() {
            return title;
        }

        @Override
        int createTask() {
            // The file name is the title, the definition name in parentheses and the extension.
            // Type 1 with title "Show" gives "Show(<definition name>).mp4".
            StringBuilder filename = new StringBuilder();
            filename.append(title).append("(");
            filename.append(
                    VideoDefinitions.getDefinitionName(VideoDefinitions
                            .toDefinitionCode(episodeFragment.getSelectedProfile3())))
                    .append(")");
            filename.append(getFileExtension());
            DownloadVideoInfoPo object = DownloadVideoInfoPo.instanceForLixian(
                    episodeFragment.getSelectedPlayInfo().vod_url, filename.toString(),
                    title, playInfo.reqdata.cid + "," + playInfo.reqdata.gcid,
                    episodeFragment.getSelectedProfile3());
            return DownloadTaskManager.getInstance().createDownloadTasks(object, true);
        }

        private String getFileExtension() {
            String extension = ".flv";
            // Type 1 gives ".mp4"; type 0 and any other value keep ".flv".
            switch (type) {
            case 0:
                // 点播文件
                extension = ".flv";
                break;
            case 1:
                // 点播中的.mp4点播，设置后缀名为".mp4"
                extension = ".mp4";
                break;
            }

            return extension;
        }

        @Override
        boolean isValid() {
            // Valid only with play info and a non-empty title, since the title also starts the
            // file name.
            return playInfo != null && !TextUtils.isEmpty(title);
        }

        @Override
        void showEpisodes() {
            episodeFragment = new DownloadYunboEpisodeFragment(episodeObserver, playInfo, title);
            getFragmentManager().beginTransaction().replace(R.id.fl_episodelist, episodeFragment)
                    .commit();
        }

        @Override
        void refresh() {
            episodeFragment.reset();
        }

        private DataSetObserver episodeObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                updateButtonState();
            }

        };

        private void updateButtonState() {
            XLYB_PLAYINFO.PLAYINFO info = episodeFragment.getSelectedPlayInfo();
            // Enabled as soon as a play info entry is selected. The size is that entry's file
            // size, or 0 when none is selected.
            downloadButton.setEnabled(info != null);
            long required = info != null ? info.filesize : 0;
            downloadController.setDownloadedSize(required);
        }
    }

    private SelectionStrategy selectionStrategy;

    private StorageListController downloadController;

    ViewGroup storageContainer;

    Button downloadButton;

    /**
     * Leaves the button alone while the download figure is 0. Otherwise it enables the button only
     * when that figure does not exceed the left figure: 300 against 500 enables it, and 600
     * against 500 disables it.
     */
    private StorageListController.SizeListener progressListener =
            new StorageListController.SizeListener(0) {
                @Override
                public void onProgress(long required, long download, long left) {
                    if (download > 0) {
                        downloadButton.setEnabled(download <= left);
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_selection;
    }

    @Override
    public void initViewProperty(View rootView) {
        storageContainer = (ViewGroup) rootView.findViewById(R.id.storage_container);
        downloadButton = (Button) rootView.findViewById(R.id.bt_download);

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadSelectionFragment.this.startDownload();
            }
        });
    }

    @Override
    public void loadData() {
        // The Kankan data is tried first; the Yunbo data is read only when the Kankan data is not
        // valid.
        selectionStrategy = new KankanSelection(PendingPlayHolder.takePendingEpisodeList(),
                PendingPlayHolder.takePendingMovie());
        if (!selectionStrategy.isValid()) {
            selectionStrategy = new YunboSelection(PendingPlayHolder.takePendingPlayInfo(),
                    getArguments().getInt("type"),
                    getArguments().getString("title"));
            if (!selectionStrategy.isValid()) {
                // With neither source valid, the activity closes and downloadController stays
                // null, which onStart and onStop check.
                getActivity().finish();
                return;
            }
        }

        TransparentActivity.setFragmentTitle(DownloadSelectionFragment.this, selectionStrategy.getTitle());
        // Only startSelection sets from_offline, and that path hides the back button. A missing
        // argument bundle or a false flag shows it.
        if (getArguments() == null ||
                !getArguments().getBoolean("from_offline", false)) {
            TransparentActivity.setBackVisible(this, true);
        } else {
            TransparentActivity.setBackVisible(this, false);
        }

        // Built here, then started in onStart and stopped in onStop.
        downloadController = new StorageListController(storageContainer, 3);
        downloadController.setSizeListener(progressListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (downloadController == null) {
            return;
        }
        // Recreates the child episode fragment on every start, so the selection UI is rebuilt
        // after returning.
        selectionStrategy.showEpisodes();
        downloadController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (downloadController == null) {
            return;
        }

        downloadController.stop();
        // Lets the strategy reset its child fragment; for Kankan this unchecks every episode.
        selectionStrategy.refresh();
    }

    void startDownload() {
        int errorCode = selectionStrategy.createTask();
        // A toast is shown for every result, including 0, using the message mapped from the code.
        ToastUtil.show(getActivity(), DownloadErrorMessages.getErrorMessage(errorCode));
    }

    public static void startSelection(Activity root, XLYB_PLAYINFO info, int type,
            String title) {
        // The play info travels through PendingPlayHolder instead of the argument bundle, and
        // loadData reads it back when the Kankan data is absent.
        PendingPlayHolder.setPendingPlayInfo(info);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        // Tells loadData to hide the back button for this launch.
        args.putBoolean("from_offline", true);
        TransparentActivity.start(root, DownloadSelectionFragment.class, args);
    }
}
