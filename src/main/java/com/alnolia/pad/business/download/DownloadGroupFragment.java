/*
 * Lists download groups, ordered so groups whose state is not 3 come before those in state 3, and
 * lets the user open one group's tasks or start or pause every task at once. loadTasks refreshes
 * each group record, sorts the list and installs it as the adapter's items. It then posts
 * updateAllButtons to the UI thread, which decides which of the two all-task buttons to show. Both
 * button listeners walk every task that DownloadTaskManager reports, not just those of the visible
 * groups, and then swap the buttons straight away. A tap on a group passes its group_id in a
 * Bundle to a new DownloadTasksFragment.
 */
package com.alnolia.pad.business.download;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.view.DownloadGroupView;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadGroupFragment extends BaseDownloadTasksFragment {

	/**
	 * Created in loadData; loadTasks writes its items and updateAllButtons reads its count, so
	 * both depend on loadData having run first.
	 */
	private DownloadGroupAdapter groupAdapter;
	
	/**
	 * 一键开始
	 */
	private View.OnClickListener startAllListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts every task the manager reports and skips null entries; a null or empty array
			// starts nothing, but the buttons below still swap.
			TaskInfo[] array = DownloadTaskManager.getInstance().getTasks();
			if(array!=null&&array.length>0){
				for(TaskInfo item:array){
					if(item!=null){
						DownloadTaskManager.getInstance().startTask(item.id);
					}
				}
			}
			// Visibility is set at once rather than from task states; the next updateAllButtons
			// call recomputes it from the real states.
			actionView.setStartAllBtnVisibility(false);
			actionView.setPauseAllBtnVisibility(true);
		}
	};
	
	/**
	 * 一键暂停
	 */
	private View.OnClickListener pauseAllListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Mirror of the start-all loop: stops each non-null task the manager reports.
			TaskInfo[] array = DownloadTaskManager.getInstance().getTasks();
			if(array!=null&&array.length>0){
				for(TaskInfo item:array){
					if(item!=null){
						DownloadTaskManager.getInstance().stopTask(item.id);
					}
				}
			}
			
			actionView.setStartAllBtnVisibility(true);
			actionView.setPauseAllBtnVisibility(false);
		}
	};
	
	@Override
	public void initViewProperty(View view) {
		super.initViewProperty(view);
		actionView.setOnStartAllClickListener(startAllListener);
		actionView.setOnPauseAllClickListener(pauseAllListener);
	}
	
	@Override
	public void loadData() {
		super.loadData();
		
		groupAdapter = new DownloadGroupAdapter();
		attachAdapter(groupAdapter);

		scheduler.syncTasks();
	}
	
	@Override
	void loadTasks() {
		List groupList = recordManager.listGroups();
		// The raw list is cast element by element; freshData must run before the sort because
		// sortRank reads mState.
		for (DownloadGroupPo group : (List<DownloadGroupPo>) groupList) {
			group.freshData();
		}
		Collections.sort(groupList, new Comparator() {

			public int compare(Object lhs, Object rhs) {
				return compareGroups((DownloadGroupPo) lhs,
						(DownloadGroupPo) rhs);
			}

			public int compareGroups(DownloadGroupPo lhs, DownloadGroupPo rhs) {
				int lrank = sortRank(lhs);
				int rrank = sortRank(rhs);
				if (lrank != rrank)
					return rrank - lrank;
				// Ties keep ascending id order, e.g. ids 5 and 9 give -4, so group 5 is placed
				// first.
				return (int) (lhs.id - rhs.id);
			}

			// unfinished groups (state other than 3) sort first
			private int sortRank(DownloadGroupPo group) {
				if (group.mState != 3) 
					return 1;
				return 0;
			}
		});
		// Replaces the adapter's whole list; nothing is notified here.
		groupAdapter.items = groupList;

		// The button update touches views, so it is posted to the UI thread instead of running
		// wherever loadTasks runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateAllButtons();
			}
		});
	}
	
	/**
	 * 更新一键全部控制按钮的显示
	 */
	private void updateAllButtons() {
		// Both buttons hide when no group is listed or the scheduler reports every task done,
		// before any per-task state is examined.
		if (groupAdapter.getCount() <= 0 || scheduler.isAllTasksDone()) {
			// 已经没有任务了
			actionView.setStartAllBtnVisibility(false);
			actionView.setPauseAllBtnVisibility(false);
		} else {
			if (isEditMode()) {
				// 编辑模式
				actionView.setStartAllBtnVisibility(false);
				actionView.setPauseAllBtnVisibility(false);
			} else {
				TaskInfo[] tasks = DownloadTaskManager.getInstance().getTasks();
				if (tasks == null || tasks.length == 0) {
					// 已经没有任务了
					actionView.setStartAllBtnVisibility(false);
					actionView.setPauseAllBtnVisibility(false);
				} else {
					// 判断是有否有暂停的任务
					boolean isHasStopTasks = false;
					for (TaskInfo info : tasks) {
						// One task in state 2 is enough to show start-all instead of pause-all,
						// e.g. task states {1, 2} give start-all; exactly one of the two buttons
						// is shown in this branch.
						if (info.state == 2) {
							isHasStopTasks = true;
							break;
						}
					}
					if (isHasStopTasks) {
						// 有暂停的任务，启动全部可以暂停的任务
						actionView.setStartAllBtnVisibility(true);
						actionView.setPauseAllBtnVisibility(false);
					} else {
						// 没有暂停任务，暂停全部进行中的任务
						actionView.setStartAllBtnVisibility(false);
						actionView.setPauseAllBtnVisibility(true);
					}
				}
			}
		}
	}
	
	@Override
	void onTaskClicked(int pos) {
		DownloadGroupPo item = groupAdapter.getGroupAt(pos);
		String groupId = item.group_id;
		// A group without a group_id cannot be opened, so the tap is ignored.
		if (TextUtils.isEmpty(groupId)) {
			return; 
		}
		// Stops this fragment's scheduled refresh before it is replaced.
		cancelScheduledRefresh();
		Bundle bundle = new Bundle();
		// The key must match the one DownloadTasksFragment.loadData reads.
		bundle.putString("group_id", groupId);
		DownloadTasksFragment fragment = new DownloadTasksFragment();
		fragment.setArguments(bundle);

		((MainActivity) getActivity()).switchFragment(fragment, true);
	}

	@Override
	void clearTasks() {
		// For each group from getTaskList, its tasks are looked up by group_id and each is
		// destroyed with the true flag, so a group is cleared through its tasks.
		for (SelectableItem gi : this.getTaskList()) {
			DownloadGroupPo group = (DownloadGroupPo)gi;
			List<DownloadTaskPo> tasks = recordManager.listTasksByGroup(group.group_id);
			for (DownloadTaskPo item : tasks) {
				scheduler.destroyTask(item.task_id, true);
			}
		}
	}
	
	/**
	 * Items are SelectableItem entries cast to DownloadGroupPo on read; item ids are just
	 * positions, so they change whenever the list is re-sorted.
	 */
	private class DownloadGroupAdapter extends TaskAdapter {

		public DownloadGroupAdapter() {
			items = new ArrayList<SelectableItem>();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getGroupAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public DownloadGroupPo getGroupAt(int position) {
			DownloadGroupPo group = null;
			try {
				// An out-of-range position or a non-group entry is caught and logged, and null is
				// returned.
				group = (DownloadGroupPo) items.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return group;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null convertView is cast and reused; a new DownloadGroupView with imageOptions
			// is built only when none is offered.
			DownloadGroupView view = (DownloadGroupView) (convertView == null ? new DownloadGroupView(getActivity(), imageOptions)
					: convertView);
			view.bindData(getGroupAt(position), position);
			return view;
		}

	}

}
