/*
 * Shows the user's offline tasks in a pull-to-refresh grid, either the top-level list or the
 * contents of one BT task when opened with isBt and taskId arguments. Loading goes through
 * LixianManager's TaskGroup for taskId: loadPage makes this fragment the group's callback and
 * requests a page, and onTasksLoaded replaces or appends adapter items depending on paging.
 * Pull-down restarts from page zero, and scrolling to the last item requests the next page.
 * Deletion and play-info fetching show a shared progress dialog; cancelling it sets cancelled so
 * later results are ignored.
 */
package com.alnolia.pad.business.offline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alnolia.logging.Logger;
import com.alnolia.pad.business.download.DownloadHeaderAdapter;
import com.alnolia.pad.business.download.selection.DownloadSelectionFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.usercenter.UserCenterFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.network.DeviceUtils;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.pad.support.widget.GridViewPullToRefresh;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.NetworkHelper;
import com.cyvolio.player.helper.PlayerLauncher;

import java.util.ArrayList;
import java.util.List;

public class OfflineFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, LixianManager.LoginListener, TaskGroup.TaskListCallback,
		PlayInfoLoader.PlayInfoCallback {
	private static final Logger logger = Logger.getLogger(OfflineFragment.class);

	CommonEmptyView emptyView;
	GridViewPullToRefresh pullRefreshView;
	RelativeLayout noLoginLayout;
	LinearLayout gridViewArea;
	GridViewActionView actionView;

	private GridView gridView;
	private OfflineAdapter adapter;
	/**
	 * Set once the "all loaded" toast has shown at the bottom, so further idle scrolls there do
	 * not repeat it; resetAndLoad clears it.
	 */
	private boolean scrollLoading;
	private boolean isBt;
	/**
	 * Read from arguments only in onCreate; initArguments does not reset it. When true the delete
	 * action view is hidden.
	 */
	private boolean clickFromBt;
	private String urlBt;
	private String taskName;
	private int pageIndex;
	private long taskId;
	/**
	 * loading blocks a second scroll-triggered request while one is pending; paging selects append
	 * over replace and a nonzero offset; refreshing is handed to one reloadTasks call and then
	 * cleared.
	 */
	private boolean loading, paging, refreshing;
	/**
	 * allLoaded stops further paging; cancelled makes onTasksLoaded and onPlayUrl drop their
	 * results after the progress dialog was cancelled.
	 */
	private boolean allLoaded, cancelled;

	private BackStackListener backStackListener;

	private int widescreenHorizontalSpacing, widescreenVerticalSpacing;
	private int normalHorizontalSpacing, normalVerticalSpacing;
	private ProgressDialog progressDialog;
	/**
	 * Tells the next onTasksLoaded to clear the adapter selection after a delete.
	 */
	private boolean deleting;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_offline;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			clickFromBt = getArguments().getBoolean("clickFromBT");
		}
		initArguments();
	}

	@Override
	public void onResume() {
		logger.debug("OfflineFragment onResume");
		super.onResume();
		// Accept callbacks again. This expects LixianManager to exist already, as peekInstance
		// does not create it.
		cancelled = false;
		if (isBt) {
			((MainActivity) getActivity()).getTitleBar().showTitle();
		}
		if (LixianManager.peekInstance().isLixianReady()) {
			refreshData();
		} else {
			if (UserManager.getInstance().isLoggingIn()) {
				// While a login is still running, register for its outcome so onLoginSuccess can
				// refresh once the library is ready.
				LixianManager.peekInstance().setLoginListener(this);
				showInitToast();
			} else {
				showNoLogin();
			}
		}
	}

	@Override
	public void initViewProperty(View view) {
		emptyView = (CommonEmptyView) view
				.findViewById(R.id.fragment_offlint_no_video);
		pullRefreshView = (GridViewPullToRefresh) view
				.findViewById(R.id.pull_refresh_gridveiew);
		noLoginLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_offline_no_login);
		gridViewArea = (LinearLayout) view
				.findViewById(R.id.offline_gridView_area);
		actionView = (GridViewActionView) view.findViewById(R.id.action_views);

		View loginBtn = view.findViewById(R.id.fragment_offline_nologin_login);
		if (loginBtn != null) {
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TransparentActivity.start(getActivity(),
							UserCenterFragment.class, null);
				}
			});
		}
		updateTitle();
	}

	private void updateTitle() {
		if (isBt) {
			((MainActivity) getActivity()).getTitleBar().setTitle2(taskName);
		} else {
			((MainActivity) getActivity()).getTitleBar().setTitle2("离线空间");
		}
	}

	@Override
	public void loadData() {

		// Spacings are read before setupGridView, which applies them to the grid.
		Resources res = getResources();
		widescreenHorizontalSpacing = res
				.getDimensionPixelSize(R.dimen.offline_fragment_widescreen_griditem_space_h);
		widescreenVerticalSpacing = res
				.getDimensionPixelSize(R.dimen.offline_fragment_widescreen_griditem_space_v);
		normalHorizontalSpacing = res
				.getDimensionPixelSize(R.dimen.offline_fragment_normalscreen_griditem_space_h);
		normalVerticalSpacing = res
				.getDimensionPixelSize(R.dimen.offline_fragment_normalscreen_griditem_space_v);
		setupGridView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the listener keeps a login finishing while paused from calling back into this
		// fragment.
		LixianManager.peekInstance().setLoginListener(null);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBackStackListener();
	}

	private void refreshData() {
		hideAll();
		// When logged out and offline, isNetworkAvailable has already switched to the network
		// error view, so nothing more is shown.
		if (UserManager.getInstance().isLoggedIn()) {
			resetAndLoad();
		} else if (isNetworkAvailable()) {
			showNoLogin();
		}
	}

	/**
	 * Starts again from the first page. paging=false makes onTasksLoaded replace the items and
	 * loadPage request offset 0.
	 */
	private void resetAndLoad() {
		pageIndex = 0;
		allLoaded = false;
		scrollLoading = false;
		loading = true;
		paging = false;
		loadPage();
	}

	private void initArguments() {
		// Defaults first, then argument values; Bundle.getString yields null for a missing key, so
		// urlBt and taskName can be null for the top-level list.
		isBt = false;
		urlBt = "";
		pageIndex = 0;
		taskId = 0;
		loading = paging = refreshing = allLoaded = false;
		scrollLoading = false;
		if (getArguments() != null) {
			taskId = getArguments().getLong("taskId", 0);
			isBt = getArguments().getBoolean("isBt", false);
			urlBt = getArguments().getString("urlBt");
			taskName = getArguments().getString("taskName");
		}
		registerBackStackListener();
	}

	private void registerBackStackListener() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager()
					.addOnBackStackChangedListener(getBackStackListener());
		}
	}

	private void unregisterBackStackListener() {
		if (getActivity() != null && getBackStackListener() != null) {
			getActivity().getSupportFragmentManager()
					.removeOnBackStackChangedListener(getBackStackListener());
		}
	}

	private BackStackListener getBackStackListener() {
		if (backStackListener == null) {
			backStackListener = new BackStackListener();
		}
		return backStackListener;
	}

	/**
	 * Restores this fragment's title once it is visible again after a back stack change, since a
	 * nested BT OfflineFragment sets its own title.
	 */
	class BackStackListener implements
			FragmentManager.OnBackStackChangedListener {

		@Override
		public void onBackStackChanged() {
			if (isVisible()) {
				updateTitle();
			}
		}
	}

	private void loadPage() {
		cancelled = false;
		if (isNetworkAvailable()) {
			if (LixianManager.peekInstance().isLixianReady()) {
				// Offset is pageIndex times pageSize; for example on a widescreen with pageIndex 2
				// the request is offset 70, size 35.
				int pageSize = 30;
				if (isBt) {
					// A BT view tells its group which BT task to list before each request.
					LixianManager.peekInstance().getTaskState(taskId)
							.setBtTaskId(taskId);
				}
				LixianManager.peekInstance().getTaskState(taskId)
						.setCallback(this);
				if (DeviceUtils.isWidescreen()) {
					pageSize = 35;
				}
				if (!paging) {
					LixianManager.peekInstance().getTaskState(taskId)
							.reloadTasks(0, pageSize, refreshing);
				} else {
					LixianManager
							.peekInstance()
							.getTaskState(taskId)
							.reloadTasks(pageIndex * pageSize, pageSize,
									refreshing);
				}
				// Cleared after one request, so only the pull-down or retry request carries the
				// refresh flag.
				refreshing = false;
			} else {
				// Reached only with network but the library not ready; without network,
				// isNetworkAvailable has already shown the error view.
				ToastUtil.show(getActivity(), "离线空间初始化失败");
			}
		}
	}

	private void setupGridView() {
		gridView = pullRefreshView.getGridView();

		pullRefreshView.setLabels("下拉刷新...", "释放可以刷新...", "加载中...");
		pullRefreshView.setRefreshingDrawable(getResources().getDrawable(
				R.drawable.pull_to_refresh_flip));

		if (DeviceUtils.isWidescreen()) {
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(widescreenHorizontalSpacing);
			gridView.setVerticalSpacing(widescreenVerticalSpacing);
		} else {
			gridView.setNumColumns(6);
			gridView.setHorizontalSpacing(normalHorizontalSpacing);
			gridView.setVerticalSpacing(normalVerticalSpacing);
		}
		pullRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						// Set before resetAndLoad so loadPage passes it to reloadTasks.
						refreshing = true;
						resetAndLoad();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

					}

				});
		adapter = new OfflineAdapter(getActivity(), this, urlBt);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(this);
		// Inside a BT folder the delete bar is hidden.
		if (clickFromBt) {
			actionView.setVisibility(View.GONE);
		} else {
			actionView.setOfflineAdapter(adapter);
			actionView.setOnDeleteClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancelled is reset so the reload callback after the delete is accepted, and
					// deleting makes that callback clear the selection.
					cancelled = false;
					deleting = true;
					showProgressDialog("正在删除...", true).show();
					final OfflineAdapter.SelectionResult checkedIds = adapter.takeSelectionResult(false);
					LixianManager.peekInstance()
							.deleteTasks(checkedIds.groupId, checkedIds.taskIds,
									null);
				}
			});
		}

		adapter.setSelectionListener(new DownloadHeaderAdapter.CheckModeListener() {

			@Override
			public void onCheckModeChanged(boolean isInCheckMode) {
				// Pull-to-refresh is off in check mode so a reload cannot replace the list while
				// items are selected.
				if (isInCheckMode) {
					pullRefreshView.setPullToRefreshEnabled(false);
				} else {
					pullRefreshView.setPullToRefreshEnabled(true);
				}
			}
		});
	}

	/**
	 * One dialog is reused: the first call builds it with a cancel listener that sets cancelled,
	 * and later calls only update the message and the touch-outside rule. Back always cancels it.
	 */
	private ProgressDialog showProgressDialog(String message, boolean canCancel) {
		if (progressDialog == null) {
			progressDialog = DialogUtils.createProgressDialog(getActivity(),
					"", message, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancelled = true;
						}
					});
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(canCancel);
		}
		else {
			progressDialog.setCanceledOnTouchOutside(canCancel);
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onTasksLoaded(List<XLLixianTask> tasks) {
		// A result arriving after the dialog was cancelled is dropped whole, including the spinner
		// and selection updates.
		if (!cancelled) {
			pullRefreshView.onRefreshComplete();
			dismissProgressDialog();
			if (deleting) {
				adapter.clearSelectedItems();
				deleting = false;
			}
			if (tasks != null && tasks.size() > 0) {
				if (paging) {
					// The cast requires the group to deliver an ArrayList, otherwise a
					// ClassCastException is thrown.
					adapter.appendTasks((ArrayList<XLLixianTask>) tasks, taskId);
				} else {
					adapter.setTasks((ArrayList<XLLixianTask>) tasks, taskId);
				}
				adapter.notifyDataSetChanged();
				// A short page marks the end: for example 12 tasks set allLoaded, while exactly 30
				// leaves it false and the next bottom scroll requests another page.
				if (tasks.size() < 30) {
					allLoaded = true;
				}
				showList();
			} else {
				// An empty page with items already shown means the end was reached, so the list
				// stays; with no items at all the empty view appears.
				if (adapter.getCount() > 0) {
					allLoaded = true;
					emptyView.hide();
				} else {
					showEmpty();
				}
			}
			finishLoading();
		}
	}

	@Override
	public void onError(int err) {
		// Error -99 only closes the dialog and shows a toast, keeping the list and the loading
		// flag unchanged; every other code shows the empty view and ends loading.
		if (err == -99) {
			dismissProgressDialog();
			ToastUtil.show(getActivity(), "删除离线任务失败");
		}
		else {
			showEmpty();
			finishLoading();
		}
	}

	private void finishLoading() {
		loading = false;
	}

	/**
	 * Has a side effect: when offline it switches to the network error view. Without an attached
	 * activity it returns false and shows nothing.
	 */
	private boolean isNetworkAvailable() {
		boolean result = false;
		if (getActivity() != null) {
			if (!NetworkHelper.isNetworkAvailable(getActivity())) {
				showNetworkError();
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is AbsListView's idle state; the check runs once scrolling stops with the last item
		// visible and selection mode off.
		if (scrollState == 0) {
			int visiblePos = view.getLastVisiblePosition();
			if (!adapter.isSelectionMode() && visiblePos == view.getCount() - 1
					&& !scrollLoading) {
				if (allLoaded) {
					scrollLoading = true;
					ToastUtil.show(getActivity(), "已加载完全部视频", 0);
				} else {
					scrollLoading = false;
					if (!loading) {
						if (!isNetworkAvailable()) {
							pullRefreshView.onRefreshComplete();
						} else {
							// pageIndex advances before the request so loadPage computes the next
							// offset, and loading blocks another request until onTasksLoaded or
							// onError ends it.
							pageIndex++;
							loading = true;
							paging = true;
							emptyView.show();
							emptyView.showLoading();
							LixianManager.peekInstance().getTaskState(taskId)
									.setHasMore(false);
							// The page request starts after a one-second delay, with the empty
							// view's loading indicator shown meanwhile.
							view.postDelayed(new Runnable() {

								@Override
								public void run() {
									loadPage();
								}
							}, 1000);
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Play-info failures only close the dialog and toast the message; the grid is left as it is.
	 */
	@Override
	public void onError(String errMsg) {
		dismissProgressDialog();
		ToastUtil.show(getActivity(), errMsg);
	}

	@Override
	public void onPlayUrl(XLYB_PLAYINFO yb_playinfo,
			String downloadSavePath, int action,
			String title) {
		// Results arriving after the fetching dialog was cancelled are ignored.
		if (!cancelled) {
			dismissProgressDialog();
			// The action codes match those passed to DownloadManager.requestPlayUrl by OfflineItemView:
			// 1 plays, 2 opens download selection.
			switch (action) {
			case 1:
				PlayerLauncher.playOfflineTask(getActivity(), downloadSavePath,
						yb_playinfo, isBt);
				break;
			case 2:
				openDownloadSelection(yb_playinfo, downloadSavePath);
				break;
			}
		}
	}

	public void showFetchingDialog(boolean canCancel) {
		// Reset so the coming onPlayUrl is accepted even after an earlier cancel.
		cancelled = false;
		showProgressDialog("正在获取视频信息...", canCancel).show();
	}

	private void openDownloadSelection(XLYB_PLAYINFO yb_playinfo, String savePath) {
		DownloadSelectionFragment.startSelection(getActivity(), yb_playinfo,
				yb_playinfo.reqdata.vod_type, savePath);
	}

	@Override
	public void onLoginSuccess() {
		refreshData();
	}

	@Override
	public void onLoginFailed() {
		showNoLogin();
	}

	private void showList() {
		emptyView.hide();
		noLoginLayout.setVisibility(View.GONE);
		gridViewArea.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		gridViewArea.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.GONE);
		emptyView.hideLoading();
		// The reload button is offered only to a logged-in user.
		if(UserManager.getInstance().isLoggedIn()){
			emptyView.showRefreshButton();
			emptyView.setBottomText(R.string.offline_text_reload);
		}
		else {
			emptyView.hideRefreshButton();
		}
		emptyView.show();
		emptyView.showNotice();
		emptyView.setNoticeImg(R.drawable.icon_local_logo);
		if (isBt) {
			emptyView.setTopText(R.string.offline_text_no_btvideo);
		} else {
			emptyView.setTopText(R.string.offline_text_no_video);
		}
	}

	private void showNoLogin() {
		emptyView.hide();
		gridViewArea.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.VISIBLE);
	}

	private void hideAll() {
		gridViewArea.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.GONE);
		emptyView.show();
		emptyView.showLoading();
	}

	private void showInitToast() {
		ToastUtil.show(getActivity(), "正在初始化离线空间");
	}

	public void showNetworkError() {
		gridViewArea.setVisibility(View.GONE);
		noLoginLayout.setVisibility(View.GONE);
		emptyView.hideLoading();
		emptyView.show();
		emptyView.showNotice();
		emptyView.showRefreshButton();

		emptyView.setNoticeImg(R.drawable.icon_index_nowifi);
		emptyView.setTopText(R.string.net_error_top_empty_notice);
		emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
		emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If refreshData reaches loadPage the flag is already cleared there; the reset
				// below covers paths that stop earlier, such as a logged-out user.
				refreshing = true;
				refreshData();
				refreshing = false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside selection mode taps are handled by the item view's own poster and download
		// listeners.
		if (adapter.isSelectionMode()) {
			adapter.toggleItemChecked(view, position);
		}
	}

	/**
	 * Returns true when the tap was taken by selection mode; OfflineItemView acts on the click
	 * only when this is false.
	 */
	public Boolean toggleItemCheck(View view, int position) {
		return adapter.toggleItemChecked(view, position);
	}
}
