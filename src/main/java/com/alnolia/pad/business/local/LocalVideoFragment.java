/*
 * Shows locally scanned videos in a grid backed by the LocalVideoPo table, and lets the user
 * rescan, play and delete them. LocalVideoScanner runs the scan and calls back into scanListener.
 * That listener prunes stale rows when a scan starts, and rebuilds videoList from the database
 * through reloadVideos as results arrive and when the scan ends. The adapter's check mode serves
 * as the edit-mode flag; startEdit and exitEdit swap the title-bar buttons around it. Deletion
 * runs on a worker thread that posts back through the main-looper handler. initAdapter, called in
 * onActivityCreated, must run before anything that touches adapter, including isEditing and
 * reloadVideos.
 */
package com.alnolia.pad.business.local;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.pad.business.local.event.AddExternalVideoEvent;
import com.alnolia.pad.business.local.po.LocalPlayRecordPo;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.alnolia.pad.business.local.view.LocalVideoHolderView;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.framework.view.BaseListAdapter;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.DbHelper;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.StorageUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 本地播放模块
 */
public class LocalVideoFragment extends BaseFragment {
    private static final Logger logger = Logger.getLogger(LocalVideoFragment.class);

    Button scanButton;
    Button editButton;
    Button cancelButton;
    Button deleteButton; // 删除
    Button selectAllButton;
    GridView gridView;
    CommonEmptyView emptyView;
    ImageView arrowImage;

    /**
     * Created in onCreate with the activity; its isScanning state decides whether taps, edit
     * requests and reloadVideos are allowed to change the UI.
     */
    private LocalVideoScanner scanner;
    /**
     * Rows currently shown. reloadVideos refills it from the database, initAdapter hands it to the
     * adapter, and the scan and click handlers remove from it in place.
     */
    private ArrayList<LocalVideoPo> videoList = new ArrayList<LocalVideoPo>();
    private BaseListAdapter adapter;
    private Dialog dialog;
    private ProgressDialog progressDialog;

    /**
     * Grid position of a tapped video whose status was 1. Integer.MAX_VALUE means none, and
     * onResume resets it to that after checking for a play record.
     */
    private int playingPosition = Integer.MAX_VALUE;
    /**
     * Main-looper handler built in onCreate; the delete thread posts its UI follow-up through it.
     */
    private Handler handler;

    /**
     * Routes the five title-bar buttons by view id; initViewProperty attaches this one listener to
     * each of them.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.local_video_action_scan:
                onScanClicked();
                break;
            case R.id.local_video_action_edit:
                startEdit();
                break;
            case R.id.local_video_action_cancel:
                cancelEdit();
                break;
            case R.id.local_video_action_selectall:
                toggleSelectAll();
                break;
            case R.id.local_video_action_delete:
                deleteSelected();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Scanner callbacks that drive the empty view, progress indicator and edit button before,
     * during and after a scan.
     */
    private final LocalVideoScanner.ScanListener scanListener = new LocalVideoScanner.ScanListener() {

        @Override
        public void onScanStarted() {
            logger.debug("start to scan local video.");

            // The empty view shows its loading state for the whole scan. Editing stays disabled
            // until a finish or cancel callback finds rows.
            emptyView.show();
            arrowImage.setVisibility(View.GONE);
            emptyView.showLoading();
            emptyView.hideNotice();
            emptyView.invalidate();

            editButton.setEnabled(false);
            getActivity().setProgressBarIndeterminateVisibility(true);

            // Drops rows whose file is gone or whose folder holds a .nomedia file from the
            // database, videoList and play records. Iterator.remove is used so removing during the
            // walk does not throw ConcurrentModificationException.
            Iterator<LocalVideoPo> iterator = videoList.iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    LocalVideoPo lvp = iterator.next();
                    if (!new File(lvp.path).exists()
                            || hasNoMediaFile(lvp.path)) {
                        LocalVideoPo.deleteByPath(lvp.path);
                        iterator.remove();
                        deleteRecordByPath(lvp.path);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScanFinished() {
            logger.debug("stop to scan local video.");

            // Callbacks can arrive after the fragment has left its activity; getActivity then
            // returns null and the toasts below would get no context.
            if (getActivity() == null) {
                return;
            }

            // Rebuilds from the database before choosing the toast, so the message reflects every
            // stored row, not only this scan's finds.
            reloadVideos();
            if (videoList.size() > 0) {
                ToastUtil.show(getActivity(), R.string.scan_complete_tip,
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(getActivity(), R.string.scan_no_file_tip,
                        Toast.LENGTH_SHORT);
            }

            // 保存扫描时间
            recordScanTime();

            // Sets the final empty or filled layout explicitly, because reloadVideos leaves the
            // empty view and edit button alone whenever scanner.isScanning() is true.
            if (adapter.getCount() <= 0) {
                emptyView.show();
                arrowImage.setVisibility(View.VISIBLE);
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.invalidate();

                editButton.setVisibility(View.GONE);// 没有数据的情况
            } else {
                emptyView.hide();
                arrowImage.setVisibility(View.GONE);
                editButton.setVisibility(android.view.View.VISIBLE);
                editButton.setEnabled(true);
            }
        }

        @Override
        public void onVideosFound(final List<LocalVideoPo> videos) {
            // Only the batch size is used here; the grid is refilled from the database rather than
            // from this list.
            logger.debug("scanning... size={}", videos.size());
            if (getActivity() == null) {
                return;
            }

            reloadVideos();
        }

        @Override
        public void onScanCancelled() {
            // Restores the idle layout from the current videoList without reloading: edit is
            // available if rows exist, otherwise the empty notice and arrow are shown.
            if (videoList.size() > 0) {
                emptyView.hide();
                arrowImage.setVisibility(View.GONE);
                editButton.setVisibility(android.view.View.VISIBLE);
                editButton.setEnabled(true);
            } else {
                emptyView.show();
                arrowImage.setVisibility(View.VISIBLE);
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.invalidate();

                editButton.setVisibility(View.GONE);// 没有数据的情况
            }
        }
    };

    /**
     * Grid taps either stop a running scan, toggle selection in edit mode, or play the file.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // While a scan runs, any tap only stops it and opens nothing.
            if (scanner.isScanning()) {
                scanner.stopScan();
            } else {
                LocalVideoPo lvp = (LocalVideoPo) adapter
                        .getItemAt(position);
                if (isEditing()) {
                    // Toggles the row's check state and relabels the delete button with the new
                    // checked count.
                    adapter.toggleItem(position);
                    updateDeleteButton(adapter.getCheckedItems().size());
                } else {
                    // 判断存储设备是否存在
                    if (StorageUtils.isStorageAvailable(getActivity(), lvp.path)) {
                        // Reached only when StorageUtils reports the storage holding lvp.path as
                        // available; a missing file there means the row is stale.
                        File file = new File(lvp.path);
                        FragmentActivity context = getActivity();
                        if (file.exists()) {
                            PlayerLauncher.playLocalFile(getActivity(),
                                    file.getName(), lvp.path);
                            // Remembers the position so onResume can move this row from status 1
                            // to 2 once a play record exists for its path.
                            if (lvp.status == 1) {
                                // 正在播放中的影片
                                playingPosition = position;
                            }
                        } else {
                            // Removes the missing file's row from the database, its play records
                            // and videoList, then tells the user.
                            LocalVideoPo.deleteByPath(lvp.path);
                            deleteRecordByPath(lvp.path);

                            // 从videoList中删除该条目
                            videoList.remove(position);
                            adapter.notifyDataSetChanged();
                            ToastUtil.show(context, context
                                    .getString(R.string.local_file_not_exist),
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        // Storage unavailable: the row is kept and only a toast is shown.
                        ToastUtil.show(
                                getActivity(),
                                getString(R.string.local_sdcard_not_exist_play_failure),
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        }

    };

    /**
     * Leaves edit mode before scanning, so check mode is not active while rows are pruned and
     * reloaded.
     */
    void onScanClicked() {
        if (isEditing()) {
            exitEdit();
        }
        startScanIfMounted();
    }

    void startEdit() {
        // Editing is refused while scanning, matching onScanStarted disabling the edit button.
        if (scanner.isScanning()) {
            Toast.makeText(getActivity(), "正在扫描,请稍后编辑...", Toast.LENGTH_SHORT).show();
        } else {
            showEditButtons();
        }
    }

    void cancelEdit() {
        exitEdit();
    }

    void deleteSelected() {
        List<SelectableItem> selectedVideos = adapter.getCheckedItems();
        // With no checked rows nothing happens; otherwise confirmation and deletion are handled by
        // showDeleteDialog.
        if (selectedVideos == null || selectedVideos.size() <= 0) {
            return;
        }
        showDeleteDialog();
    }

    /**
     * Flips between checking every row and none, updating the delete count and the button label
     * together.
     */
    void toggleSelectAll() {
        if (isAllSelected()) {
            adapter.uncheckAll();
            updateDeleteButton(0);
            selectAllButton.setText("全选");
        } else {
            adapter.checkAll();
            updateDeleteButton(videoList.size());
            selectAllButton.setText("取消全选");
        }
    }

    /**
     * Walks to the first unchecked row; reaching count means none was found. With 3 rows and the
     * second unchecked it stops at index 1, and 1 >= 3 is false. An empty list returns true, so
     * toggleSelectAll then takes the uncheck branch.
     */
    private boolean isAllSelected() {
        int count = videoList.size();

        int index = 0;
        for (; index < count; index++) {
            if (!videoList.get(index).isChecked()) {
                break;
            }
        }

        return index >= count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for event-bus events such as AddExternalVideoEvent; onDestroy unregisters.
        EventBusHelper.register(this);

        scanner = new LocalVideoScanner(getActivity());
        // The listener touches views and the adapter, which exist only after initViewProperty and
        // initAdapter have run.
        scanner.setListener(scanListener);

        // Posts through this handler always run on the UI thread, whichever thread posts them.
        handler = new Handler(getActivity().getMainLooper());

        videoList.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_video;
    }

    /**
     * Binds the title-bar buttons and empty view. Every action button except scan starts hidden,
     * and the edit button appears once rows exist.
     */
    @Override
    public void initViewProperty(View rootView) {
        scanButton = (Button) rootView.findViewById(R.id.local_video_action_scan);
        editButton = (Button) rootView.findViewById(R.id.local_video_action_edit);
        cancelButton = (Button) rootView.findViewById(R.id.local_video_action_cancel);
        deleteButton = (Button) rootView.findViewById(R.id.local_video_action_delete);
        selectAllButton = (Button) rootView
                .findViewById(R.id.local_video_action_selectall);
        gridView = (GridView) rootView.findViewById(R.id.local_gridview);
        emptyView = (CommonEmptyView) rootView.findViewById(R.id.empty_view);
        // 指向箭头图片
        arrowImage = (ImageView) rootView.findViewById(R.id.empty_arrow);

        // 初始化标题栏按钮
        editButton.setVisibility(View.GONE);// 没有数据的情况
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);

        scanButton.setOnClickListener(actionListener);
        editButton.setOnClickListener(actionListener);
        cancelButton.setOnClickListener(actionListener);
        deleteButton.setOnClickListener(actionListener);
        selectAllButton.setOnClickListener(actionListener);
    }

    @Override
    public void loadData() {
        // Stores dataObserver in the public observer field; the adapter receives it separately in
        // initAdapter.
        setObserver(dataObserver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after the views are bound and before onResume calls
        // reloadVideos.
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // 更新状态
            if (playingPosition != Integer.MAX_VALUE) {
                LocalVideoPo lvp = videoList.get(playingPosition);
                if (null != lvp) {
                    if (null != lvp && lvp.status == 1
                            && null != LocalPlayRecordPo.findByPath(lvp.path)) {
                        lvp.status = 2;
                        lvp.save();
                    }
                }
                playingPosition = Integer.MAX_VALUE;
            }
            // Reloads on every resume, so changes made while away, such as deletions or new rows,
            // appear.
            reloadVideos();
        } catch (Exception e) {
            // Any exception from the status update or the reload is printed and swallowed, and the
            // rest of the try block is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
    }

    private void startScanIfMounted() {
        // Scans only when external storage is mounted, and never starts a second scan while one is
        // running.
        if (StorageUtils.isExternalStorageMounted(getActivity())) {
            if (!scanner.isScanning()) {
                scanner.startScan();
            }
        } else {
            ToastUtil.show(getActivity(),
                    getActivity().getString(R.string.local_sdcard_not_exist_scan_failure),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Swaps scan and edit for cancel, delete and select-all, resets the delete count to zero, and
     * switches the adapter into check mode, which is what isEditing reads.
     */
    private void showEditButtons() {
        if (!isEditing()) {
            scanButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);

            updateDeleteButton(0);

            adapter.enterCheckMode();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses showEditButtons; the edit button and empty view follow whether videoList has rows.
     * It is also called after deleting and on back, and the guard makes it a no-op outside edit
     * mode.
     */
    public void exitEdit() {
        if (isEditing()) {
            scanButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);

            if (videoList.size() > 0) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setEnabled(true);
                emptyView.hide();
                arrowImage.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.GONE);
                emptyView.show();
                arrowImage.setVisibility(View.VISIBLE);
            }
            adapter.exitCheckMode();
        }
    }

    protected void updateDeleteButton(int size) {
        // Formats size into the local_video_delete string and disables the button at zero, so a
        // zero count cannot be submitted.
        deleteButton.setText(String.format(
                getString(R.string.local_video_delete), "" + size));
        if (size > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setClickable(true);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setClickable(false);
        }
    }

    /**
     * Runs on every adapter data change and keeps the select-all label in sync: all rows checked
     * shows "取消全选", otherwise "全选". With 0 rows, 0 == 0 picks "取消全选".
     */
    private DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            int total = adapter.getCount();
            int checked = adapter.getCheckedItems().size();
            if (total == checked) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
        }

    };

    private void initAdapter() {
        // The empty view starts shown with its arrow until reloadVideos finds rows; its bottom
        // hint depends on whether the player is supported.
        if (AppInfo.isPlayerSupported()) {
            emptyView.setBottomText(R.string.local_no_scan_video_tip4);
        } else {
            emptyView.setBottomText("");

        }

        emptyView.show();
        arrowImage.setVisibility(View.VISIBLE);

        emptyView.invalidate();

        gridView.setOnItemClickListener(itemClickListener);
        adapter = new BaseListAdapter(getActivity());
        adapter.setData(videoList);// set shared data
        adapter.registerViewTypes(LocalVideoHolderView.class);
        // Registered here so the select-all label follows every data change.
        adapter.registerDataSetObserver(dataObserver);
        gridView.setAdapter(adapter);
    }

    /**
     * Confirmation dialog with a radio choice. Cancel leaves edit mode; delete shows a
     * non-cancelable progress dialog and deletes on a background thread.
     */
    public void showDeleteDialog() {
        View view = View.inflate(getActivity(), R.layout.local_video_delete_dialog_layout,
                null);
        final RadioGroup radioGroup = (RadioGroup) view
                .findViewById(R.id.local_video_del_dialog_rg);
        dialog = DialogUtils.createDialog(
                getActivity(),
                getString(R.string.local_video_delete_msg),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitEdit();
                    }
                },
                getString(R.string.delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        final Context context = getActivity();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage(context
                                .getString(R.string.waiting));
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                        // Database and file deletion run off the UI thread. The rb_delete_forever
                        // choice decides whether the files themselves are removed too.
                        new Thread() {
                            @Override
                            public void run() {
                                final int id = radioGroup
                                        .getCheckedRadioButtonId();
                                deleteVideoFiles(id == R.id.rb_delete_forever);
                                // UI work returns to the main thread: leave edit mode, reload from
                                // the database, then dismiss the progress dialog.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitEdit();
                                        reloadVideos();
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }.start();
                    }
                }, view);
        dialog.show();
    }

    /**
     * Runs on the delete worker thread. For each checked row it removes the database row and play
     * records, and when isAlsoDeleteFile is set, also the file on disk if it exists.
     */
    private void deleteVideoFiles(boolean isAlsoDeleteFile) {
        List<SelectableItem> selectedItems = adapter.getCheckedItems();
        if (selectedItems != null && selectedItems.size() > 0) {
            for (SelectableItem item : selectedItems) {
                LocalVideoPo po = (LocalVideoPo) item;
                LocalVideoPo.deleteByPath(po.path);

                // 删除播放信息
                deleteRecordByPath(po.path);
                if (isAlsoDeleteFile) {
                    File file = new File(po.path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Clears the list first, so an empty query leaves the list empty; the grid is told either way.
     */
    private void reloadVideos() {
        videoList.clear();

        List<LocalVideoPo> videos = DbHelper
                .queryAll(LocalVideoPo.class);
        if (videos != null && videos.size() > 0) {
            videoList.addAll(videos);
        }
        adapter.notifyDataSetChanged();
        // While a scan runs, the empty view and edit button are left to the scan callbacks.
        // Otherwise the layout follows whether rows exist, with the edit button hidden during edit
        // mode.
        if (adapter.getCount() > 0) {
            if (scanner.isScanning()) {
                // ignor
            } else {
                emptyView.hide();
                arrowImage.setVisibility(View.GONE);
                if (!isEditing()) {
                    editButton.setVisibility(android.view.View.VISIBLE);
                    editButton.setEnabled(true);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (scanner.isScanning()) {
                // ignor
            } else {
                emptyView.show();
                arrowImage.setVisibility(View.VISIBLE);
                emptyView.hideLoading();
                emptyView.showNotice();
                emptyView.invalidate();

                editButton.setVisibility(View.GONE);// 没有数据的情况
            }
        }
    }

    private void deleteRecordByPath(String path) {
        // .xv 文件的播放记录按媒体服务器的播放地址删除
        if (path.toLowerCase(Locale.US).endsWith(".xv")) {
            path = MediaServerProxy.instance().getPlayURI(new File(path)).toString();
        }
        LocalPlayRecordPo.deleteByPath(path);
    }

    // 保存扫描时间
    private void recordScanTime() {
        Date now = new Date();
        // Stores month/day and 24-hour time without a year, as text, through LocalVideoScanTimes.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd HH:mm");// 设置日期格式
        String localTime = df.format(now);
        LocalVideoScanTimes.saveScanTime(localTime);
    }

    /**
     * 判断当前文件所在的目录中是否有.nomedia文件
     */
    private boolean hasNoMediaFile(String path) {
        boolean hasNoMediaFile = false;
        // Checks beside the file: for /sdcard/Movies/a.mp4 the parent is /sdcard/Movies/, so
        // /sdcard/Movies/.nomedia is tested. Empty paths and paths without a slash return false.
        if (!TextUtils.isEmpty(path) && path.contains("/")) {
            String parentPath = path.substring(0, path.lastIndexOf("/") + 1);
            String fileName = parentPath + ".nomedia";
            File file = new File(fileName);
            if (file.exists()) {
                hasNoMediaFile = true;
            }
        }
        return hasNoMediaFile;
    }

    public boolean isEditing() {
        // Edit mode is the adapter's check mode, so this needs initAdapter to have run.
        return adapter.isCheckMode();
    }

    @Override
    public boolean handleBackPressed() {
        boolean consumed = false;
        // In edit mode, back leaves edit mode and is consumed; otherwise the base fragment
        // decides.
        if (isEditing()) {
            exitEdit();
            consumed = true;
        } else {
            consumed = super.handleBackPressed();
        }
        return consumed;
    }

    /**
     * Event-bus handler. Only data equal to add_external_video triggers a reload, and nothing
     * happens once the fragment is detached.
     */
    public void onEvent(AddExternalVideoEvent event) {
        if (getActivity() == null) {
            return;
        }

        if ("add_external_video".equals(event.data)) {
            reloadVideos();
        }

    }

    private void setObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    public DataSetObserver observer;
}
