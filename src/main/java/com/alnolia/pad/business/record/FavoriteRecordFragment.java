/*
 * Shows the user's favorite records in a pull-to-refresh grid, with an edit mode for deleting
 * checked records or clearing them all. Requests go through RecordPresenter, and the results come
 * back as QueryFavoriteRecordEvent, DelRecordEvent and ClearRecordEvent, handled by the onEvent
 * methods. Bus registration is tied to onResume and onPause. The empty view acts as a loading,
 * no-network, no-data or error panel selected by showEmptyState, and the grid area replaces it
 * once records arrive. records and controller are created in loadData and are used by loadRecords
 * and the event handlers, so they must exist before the first onResume.
 */
package com.alnolia.pad.business.record;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.download.DownloadHeaderAdapter;
import com.alnolia.pad.business.record.event.ClearRecordEvent;
import com.alnolia.pad.business.record.event.DelRecordEvent;
import com.alnolia.pad.business.record.event.QueryFavoriteRecordEvent;
import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.alnolia.pad.business.record.view.FavoriteRecordHView;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.framework.view.BaseListAdapter;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.pad.support.widget.GridViewPullToRefresh;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRecordFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    GridViewPullToRefresh pullToRefreshGrid;

    CommonEmptyView emptyView;

    LinearLayout gridArea;

    RelativeLayout topLayout;

    Button editBtn;

    LinearLayout topTools;

    Button delBtn;

    Button clearBtn;

    Button okBtn;

    GridView gridView;

    /**
     * Single adapter for the grid; it also holds check-mode state and the selection that the
     * delete button works from.
     */
    private BaseListAdapter             adapter;

    /**
     * Created on first use in showProgress and reused for both delete and clear.
     */
    private ProgressDialog              progressDialog;

    /**
     * Backing list given to the adapter; it is emptied and refilled on each non-empty query
     * result.
     */
    private List<FavoriteRecordPo>      records;

    private RecordPresenter             controller;

    /**
     * Passed to refreshFavorites and reset to false after each request, so a true value affects
     * only the next request.
     */
    private boolean                     loadingRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.createView(inflater, container, savedInstanceState,
                R.layout.record_favorite);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before loadRecords so the query's reply event can reach onEvent.
        EventBusHelper.register(this);
        // Only a logged-in user sets the flag here; otherwise the earlier reset leaves it false.
        if (UserManager.getInstance().isLoggedIn()) {
            loadingRequested = true;
        }
        loadRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
     }

    /**
     * The lint suppression covers passing color resource ids to the empty view's text-color
     * setters below.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void initViewProperty(View view) {
       pullToRefreshGrid = (GridViewPullToRefresh) view.findViewById(R.id.record_favorite_grd);
        emptyView = (CommonEmptyView) view.findViewById(R.id.record_favorite_empty_view);
          gridArea = (LinearLayout) view.findViewById(R.id.FavRecord_gridView_area);
          topLayout = (RelativeLayout) view.findViewById(R.id.record_favorite_rlt_top);
          editBtn = (Button) view.findViewById(R.id.record_favorite_btn_edit);
          topTools = (LinearLayout) view.findViewById(R.id.record_favorite_lin_top_tools);
          delBtn = (Button) view.findViewById(R.id.record_favorite_btn_del);
          clearBtn = (Button) view.findViewById(R.id.record_favorite_btn_clear);
          okBtn = (Button) view.findViewById(R.id.record_favorite_btn_ok);
        editBtn.setOnClickListener(clickListener);
        delBtn.setOnClickListener(clickListener);
        clearBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
        // Chinese labels for the three pull states: pull down to refresh, release to refresh, and
        // loading.
        pullToRefreshGrid.setLabels("下拉刷新...", "释放可以刷新...", "加载中...");
        pullToRefreshGrid.setRefreshingDrawable(this.getResources().getDrawable(
                R.drawable.pull_to_refresh_flip));

        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                refreshRecords();
            }

            // Pull-up is left empty, so only pull-down reloads the list.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        adapter = new BaseListAdapter(getActivity());
        adapter.setCheckModeListener(new DownloadHeaderAdapter.CheckModeListener() {
            @Override
            public void onCheckModeChanged(boolean checkMode) {
                // Pulling is turned off while items are checked so a gesture can't start a reload
                // during selection, and it is turned back on when check mode ends.
                if (checkMode) {
                    pullToRefreshGrid.setPullToRefreshEnabled(false);
                } else {
                    pullToRefreshGrid.setPullToRefreshEnabled(true);
                }
            }
        });
        gridView = pullToRefreshGrid.getGridView();
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);
        // The retry button forces the flag true and goes through loadRecords, which shows the
        // loading panel first.
        emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingRequested = true;
                loadRecords();
            }
        });
        emptyView.setTopTextColor(R.color.record_favorite_empty_top_color);
        emptyView.setBottomTextColor(R.color.record_play_color_gray);

    }

    @Override
    public void loadData() {
        records = new ArrayList<FavoriteRecordPo>();
        controller = new RecordPresenter(this.createBinder(null));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.record_favorite_btn_del:
                    onDeleteClick(view);
                    break;
                case R.id.record_favorite_btn_clear:
                    onClearClick(view);
                    break;
                case R.id.record_favorite_btn_ok:
                    onOkClick(view);
                    break;
                case R.id.record_favorite_btn_edit:
                    onEditClick(view);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In check mode a tap toggles that cell's selection and updates the delete count;
        // otherwise the tap opens the detail page.
        if (adapter.isCheckMode()) {
            adapter.toggleItem(position);
            updateDeleteCount();
        } else {
            FavoriteRecordPo record = (FavoriteRecordPo) adapter.getItemAt(position);
            // Records of a special channel type don't open a detail page.
            if (!ChannelConstants.ChannelTable.isSpecialChannel(record.type)) {
                DetailFragment.launch(getActivity(), (int) record.movieid, record.type,
                        record.movietitle, record.productid, "", 0);
            }
        }

    }

    /**
     * onRefreshComplete is called on every reply so the pull header stops spinning. A null payload
     * is treated as a load error (state 3), and an empty or null list as no data (state 2).
     */
    public void onEvent(QueryFavoriteRecordEvent event) {

        pullToRefreshGrid.onRefreshComplete();
        if (event.data != null) {
            if (event.data.records != null && event.data.records.size() > 0) {
                showListView();
                records.clear();
                // Contents are replaced rather than appended, so a refresh never duplicates
                // entries.
                records.addAll(event.data.records);
                showRecords();
            } else {
                showEmptyState(2);
            }
        } else {
            showEmptyState(3);
        }
    }

    /**
     * Handles the reply to deleteFavoriteRecords. Code 0 means success and triggers a reload,
     * which shows the loading panel until the new query event arrives. Any other code, or a null
     * payload, only shows the failure toast.
     */
    public void onEvent(DelRecordEvent event) {
        pullToRefreshGrid.onRefreshComplete();
        dismissProgress();
        if (event.data != null) {
            if (event.data.code == 0) {
                this.showToastById(R.string.record_delete_msg_suc);
                loadRecords();
            } else {
                this.showToastById(R.string.record_delete_msg_fail);
            }
        } else {
            this.showToastById(R.string.record_delete_msg_fail);
        }

    }

    /**
     * Same flow as the delete reply, but for clearFavoriteRecords, using the clear messages.
     */
    public void onEvent(ClearRecordEvent event) {
        pullToRefreshGrid.onRefreshComplete();
        dismissProgress();
        if (event.data != null) {
            if (event.data.code == 0) {
                this.showToastById(R.string.record_clear_msg_suc);
                loadRecords();
            } else {
                this.showToastById(R.string.record_clear_msg_fail);
            }
        } else {
            this.showToastById(R.string.record_clear_msg_fail);
        }

    }

    public void onEditClick(View view) {
        enterEditMode();
    }

    /**
     * The checked items are read before exitEditMode runs, so the request is built from the
     * selection made in edit mode.
     */
    public void onDeleteClick(View view) {
        deleteRecords(adapter.getCheckedItems());
        exitEditMode();
    }

    /**
     * Edit mode is left even when the clear isn't sent because there is no network.
     */
    public void onClearClick(View view) {
        clearAllRecords();
        exitEditMode();
    }

    public void onOkClick(View view) {
        exitEditMode();
    }

    /**
     * Pull-down path: it always sends the flag as true and skips the loading panel, because the
     * pull header already shows progress.
     */
    private void refreshRecords() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showEmptyState(1);
        } else {
            loadingRequested = true;
            controller.refreshFavorites(loadingRequested);
            loadingRequested = false;
        }

    }

    /**
     * Hides the grid behind the loading panel (state 4) until the query reply event. With no
     * network it shows state 1 and sends nothing.
     */
    private void loadRecords() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showEmptyState(1);
        } else {
            showEmptyState(4);
            controller.refreshFavorites(loadingRequested);
            loadingRequested = false;
        }
    }

    /**
     * Registers FavoriteRecordHView as the cell view type before handing over the refreshed list.
     */
    private void showRecords() {

        adapter.registerViewTypes(FavoriteRecordHView.class);
        adapter.setData(records);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverses the tail of showEmptyState by hiding the notice panel and showing the toolbar and
     * grid.
     */
    private void showListView() {
        emptyView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        gridArea.setVisibility(View.VISIBLE);
    }

    /**
     * status: 1 no network, 2 no data, 3 load error, 4 loading
     */
    private void showEmptyState(int status) {
        // Example: a logged-out user whose query returns an empty list gets state 2 with the
        // refresh button hidden, while a logged-in user gets the button.
        switch (status) {
            case 1:
                emptyView.showNotice();
                emptyView.showRefreshButton();
                emptyView.setTopText(R.string.net_error_top_empty_notice);
                emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
                break;
            case 2:
                emptyView.showNotice();
                if (UserManager.getInstance().isLoggedIn()) {
                    emptyView.showRefreshButton();
                } else {
                    emptyView.hideRefreshButton();
                }
                emptyView.setTopText(R.string.record_favorite_emptyview_msg_nodata_top);
                emptyView.setBottomText(R.string.record_favorite_emptyview_msg_nodata_bottom);
                break;
            case 3:
                emptyView.showNotice();
                emptyView.showRefreshButton();
                emptyView.setTopText(R.string.record_play_emptyview_msg_error_top);
                emptyView.setBottomText(R.string.record_play_emptyview_msg_error_bottom);
                break;
            case 4:
                emptyView.showLoading();
                break;
            default:
                break;
        }

        // Every status, including an unknown one, ends by hiding the toolbar and grid and showing
        // the empty view.
        topLayout.setVisibility(View.GONE);
        gridArea.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showProgress(String message) {
        // The dialog is built once with the first message; later calls only change its text.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(getActivity(), null, message, null);
        }

        // An already showing dialog is dismissed and shown again with the new message.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.setMessage(message);

        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void enterEditMode() {
        // Starting at 0 leaves delete disabled until the first item is checked.
        updateDeleteButton(0);
        editBtn.setVisibility(View.GONE);
        topTools.setVisibility(View.VISIBLE);
        adapter.enterCheckMode();
    }

    private void exitEditMode() {
        topTools.setVisibility(View.GONE);
        editBtn.setVisibility(View.VISIBLE);
        // Leaving check mode re-enables pull-to-refresh through the CheckModeListener set in
        // initViewProperty.
        adapter.exitCheckMode();
    }

    /**
     * 更新删除数目
     */
    private void updateDeleteCount() {
        // The count is read from the adapter after each toggle rather than tracked here.
        List<SelectableItem> items = adapter.getCheckedItems();
        updateDeleteButton(items.size());
    }

    private void updateDeleteButton(int number) {
        // The checked count is formatted into the delete label. For example, 3 checked items give
        // the label with 3 and an enabled button, and 0 gives a disabled one.
        String txt = String.format(getActivity().getResources().getString(R.string.record_play_txt_delete), number);
        delBtn.setEnabled(number == 0 ? false : true);
        delBtn.setText(txt);
    }

    private void deleteRecords(List<SelectableItem> records) {
        // Checks the network before the selection; with no connection a toast saying the network
        // is not connected is shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.showToast("网络未连接");
        } else {
            // With a non-empty selection the progress dialog is shown and stays up until the
            // DelRecordEvent handler dismisses it.
            if (records != null && records.size() > 0) {
                showProgress(getActivity().getResources().getString(R.string.record_delete_msg));
                controller.deleteFavoriteRecords(records);
            } else {
                this.showToastById(R.string.record_delete_msg_no_checked);
            }
        }
    }

    /**
     * Sends the clear request straight away with no confirmation step. The progress dialog stays
     * up until the ClearRecordEvent handler dismisses it.
     */
    private void clearAllRecords() {
        if (!NetworkUtils.isNetworkAvailable()) {
            this.showToast("网络未连接");
        } else {
            showProgress(getActivity().getResources().getString(R.string.record_clear_msg));
            controller.clearFavoriteRecords();
        }
    }
}
