/*
 * Base for download task grids. A background HandlerThread reloads tasks through the subclass's
 * loadTasks, then posts to the main thread to swap between the grid and the empty view and to
 * refresh the adapter. Refreshes are driven by message 1: scheduleRefresh queues it,
 * cancelScheduledRefresh removes it, and refreshLock keeps the loop flag and the queue consistent.
 * Scrolling, check mode, pause and resume start or stop the repeating refresh. loadData must run
 * before onResume and attachAdapter, because it creates the adapter they use.
 */
package com.alnolia.pad.business.download;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.view.DownloadListActionView;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.support.network.DeviceUtils;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.widget.CustomDialog;
import com.alnolia.pad.support.widget.stickygridheaders.StickyGridHeadersGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyvolio.kankan.pad.R;

import java.util.List;

/**
 * 下载列表的基类
 */
abstract public class BaseDownloadTasksFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	StickyGridHeadersGridView taskGrid;
	DownloadListActionView actionView;
	View contentView;
	View emptyView;

	protected DownloadTaskManager scheduler;
	protected DownloadRepository recordManager;

	/** 刷新列表的thread */
	private HandlerThread handlerThread;

	/**
	 * Runs on handlerThread's looper, so loadTasks never blocks the UI thread; all view work is
	 * posted through mainHandler.
	 */
	protected Handler handler;
	
	private Handler mainHandler=new Handler(Looper.getMainLooper());

	/** Guards refreshLoopActive together with queuing or removing message 1. */
	private final Object refreshLock = new Object();

	/** Whether the repeating refresh may queue its next pass. */
	private boolean refreshLoopActive;

	/**
	 * Created in loadData; isEditMode checks it for null, but other callers assume it exists.
	 */
	private DownloadHeaderAdapter adapter;

	protected boolean refreshEnabled = true;

	/**
	 * Gets whether the download list is in check mode.
	 * 
	 * @return true if the download list is in check mode.
	 */
	protected boolean isEditMode() {
		return adapter == null ? false : adapter.isCheckMode();
	}

	protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
			.cacheInMemory(true).cacheOnDisc(true).build();

	protected abstract class TaskAdapter extends BaseAdapter {
		List<? extends SelectableItem> items;
	}

	/**
	 * Constructs a new BaseDownloadTasksFragment.
	 */
	public BaseDownloadTasksFragment() {
		super();
	}

	/**
	 * Called when the fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setGestureDisabled(true);

		scheduler = DownloadTaskManager.getInstance();
		recordManager = DownloadRepository.getInstance();

		handlerThread = new HandlerThread("fresh_list");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 1 carries arg1 = 1 for a one-shot refresh and arg2 = 1 to leave check
				// mode after reloading.
				case 1:
					try {
						loadTasks();
						final int flag = msg.arg2;
						// Views may only be touched on the main thread, so the visibility and
						// adapter updates are posted there.
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (adapter.getCount() == 0) {
									contentView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								} else {
									contentView.setVisibility(View.VISIBLE);
									emptyView.setVisibility(View.GONE);
								}

								if (flag == 1) {
									refreshCheckState();
								} else {
									// notifyAdapterChanged posts to the main thread again, so this
									// update runs one main-loop pass later.
									notifyAdapterChanged();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A refresh not marked one-shot queues itself again every 2000 ms while
					// refreshLoopActive holds. Checking the flag under refreshLock means a cancel
					// that ran during loadTasks stops the loop instead of being undone.
					if (msg.arg1 != 1) {
						synchronized (refreshLock) {
							if (refreshLoopActive) {
								handler.sendEmptyMessageDelayed(1, 2000);
							}
						}
					}
					break;
				default:
					break;
				}
			};

		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_download_tasks;
	}

	/**
	 * Initializes views.
	 */
	@Override
	public void initViewProperty(View container) {
		taskGrid = (StickyGridHeadersGridView) container.findViewById(R.id.task_list);
		actionView = (DownloadListActionView) container.findViewById(R.id.action_views);
		contentView = container.findViewById(R.id.download_content);
		emptyView = container.findViewById(R.id.empty_views);

		taskGrid.setAreHeadersSticky(false);
		// Seven columns on large screens, six otherwise.
		taskGrid.setNumColumns(DeviceUtils.isLargeScreen() ? 7 : 6);

		taskGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling settles outside check mode, the repeating refresh resumes after
				// 1000 ms; any other scroll state stops it, so the grid does not change while the
				// user scrolls.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !adapter.isCheckMode()) {
					scheduleRefresh(false, 1000, false);
				} else {
					cancelScheduledRefresh();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Loads download data.
	 */
	@Override
	public void loadData() {
		adapter = new DownloadHeaderAdapter(getActivity());
		// Entering check mode stops refreshing so the checked items stay in place; leaving it
		// restarts the repeating refresh at once.
		adapter.setCheckModeListener(new DownloadHeaderAdapter.CheckModeListener() {
			@Override
			public void onCheckModeChanged(boolean checkMode) {
				if (checkMode) {
					cancelScheduledRefresh();
				} else {
					requestRefresh(false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!adapter.isCheckMode()) {
			requestRefresh(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		cancelScheduledRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the background looper, and any pending refresh messages are dropped with it.
		handlerThread.quit();
	}

	protected void attachAdapter(TaskAdapter dataAdapter) {
		adapter.setDataAdapter(dataAdapter);
		taskGrid.setAdapter(adapter);
		taskGrid.setOnItemClickListener(this);
		actionView.setDownloadAdapter(adapter);
		actionView
				.setOnDeleteClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTasks();
						// Reloads with arg2 = 1 so check mode is exited once the deleted tasks are
						// gone; arg1 is 0, so the loop keeps repeating.
						scheduleRefresh(false, 0, true);
					}
				});
		actionView
				.setOnClearClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final CustomDialog customDialog = DialogUtils.createDialog(v.getContext(),
								"提醒", "是否清空下载任务", "取消", null, "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Unchecks everything before clearing, then restarts the
										// repeating refresh.
										adapter.checkAll(false);
										clearTasks();
										requestRefresh(false);
									}
								});
						customDialog.setMessageGravity(Gravity.CENTER);
						customDialog.show();

					}
				});
	}

	/** 主线程刷新列表 */
	protected void notifyAdapterChanged() {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataChanged();
			}
		});
	}

	/**
	 * 延时刷新列表
	 */
	protected void scheduleRefresh(boolean immediately, long delay, boolean refreshCheckState) {
		// Setting the flag and replacing any queued message 1 under one lock keeps at most one
		// refresh pending. Example: scheduleRefresh(false, 1000, false) sends what=1, arg1=0,
		// arg2=0 after one second, and that refresh then repeats every 2000 ms.
		synchronized (refreshLock) {
			refreshLoopActive = true;
			handler.removeMessages(1);
			final Message msg = handler.obtainMessage(1, immediately ? 1 : 0,
					refreshCheckState ? 1 : 0);
			handler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * 立即刷新列表
	 */
	protected void requestRefresh(boolean refreshCheckState) {
		// The flag is passed as the one-shot argument, so requestRefresh(true) reloads once with
		// arg2 = 0, while requestRefresh(false) starts the repeating loop.
		scheduleRefresh(refreshCheckState, 0, false);
	}

	/**
	 * 取消刷新列表
	 */
	protected void cancelScheduledRefresh() {
		synchronized (refreshLock) {
			refreshLoopActive = false;
			handler.removeMessages(1);
		}
	}

	abstract void loadTasks();

	abstract void clearTasks();

	/**
	 * Called on the main thread after a reload whose arg2 was 1.
	 */
	protected void refreshCheckState() {
		adapter.exitCheckMode();
	}

	abstract void onTaskClicked(int position);

	/**
	 * Called when an item on the grid list is clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int id,
			long arg3) {

		// In check mode a tap toggles the item's checked state; otherwise the subclass handles the
		// tap.
		if (adapter.isCheckMode()) {
			adapter.toggleItem(id);
		} else {
			onTaskClicked(id);
		}
	}

	/**
	 * Returns only the checked items, for subclasses that act on a selection.
	 */
	protected List<? extends SelectableItem> getTaskList() {
		return adapter.getCheckedItems();
	}
}
