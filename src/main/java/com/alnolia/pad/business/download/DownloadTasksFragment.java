/*
 * Shows the download tasks of one group, named by the "group_id" argument, in a five-column grid,
 * sorted so tasks not in state 3 come first. A tap on a task stops, starts or plays it depending
 * on its TaskInfo state. When the group's id is longer than three characters, the add button runs
 * LoadVideoInfoTask. That task fetches the movie details and then the episode list on a background
 * thread, stores both in PendingPlayHolder and opens DownloadSelectionFragment in a
 * TransparentActivity. onPause cancels a pending load and closes its progress dialog.
 */
package com.alnolia.pad.business.download;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.detail.request.EpisodeListRequest;
import com.alnolia.pad.business.detail.request.MovieDetailRequest;
import com.alnolia.pad.business.download.manager.DownloadGroupPo;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.selection.DownloadSelectionFragment;
import com.alnolia.pad.business.download.view.DownloadListActionView;
import com.alnolia.pad.business.download.view.DownloadTaskView;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.DialogUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.player.helper.PlayerLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadTasksFragment extends BaseDownloadTasksFragment {
	Logger logger = Logger.getLogger(DownloadTasksFragment.class);
	private DownloadTaskAdapter taskAdapter;
	private String groupId;
	private DownloadGroupPo groupPo;
	/**
	 * Kept so onPause can cancel the running load; showResult sets it back to null.
	 */
	private LoadVideoInfoTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The add action is wired only when the group record exists and its id is longer than
		// three characters; that id is later parsed as an int for the requests.
		if (groupPo != null && groupPo.group_id.length() > 3) {
			actionView.setOnAddClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh task is made for each click, because an AsyncTask can execute only
					// once.
					loadTask = new LoadVideoInfoTask();
					loadTask.execute();
				}
			});
		}
		// The title is skipped if groupPo is null, for example when the group record is missing.
		super.onResume();
		if (groupPo != null) {
			((MainActivity) getActivity()).getTitleBar().setTitle2(groupPo.getGroupName()).showTitle();
		}
	}
	
	@Override
	public void initViewProperty(View view) {
		super.initViewProperty(view);
		taskGrid.setNumColumns(5);
	}

	@Override
	public void loadData() {
		super.loadData();

		groupId = getArguments().getString("group_id");
		// groupId comes from the Bundle that DownloadGroupFragment.onTaskClicked builds.
		groupPo = recordManager.findGroup(groupId);
		taskAdapter = new DownloadTaskAdapter();
		attachAdapter(taskAdapter);
		actionView
				.setOnCheckModeChangedListener(new DownloadListActionView.OnCheckModeChangedListener() {

					@Override
					public void onCheckModeChanged(boolean isCheckMode) {
						// A check-mode change from the action view is turned into a refresh
						// request carrying the new mode.
						requestRefresh(isCheckMode);
					}
				});
	}

	@Override
	void loadTasks() {
		List list = recordManager.listTasksByGroup(groupId);
		if (null==list||list.size() == 0) {
			// An empty group pops back to the group list and the method stops there.
			getFragmentManager().popBackStack();
			return;
		}
		for (DownloadTaskPo item : (List<DownloadTaskPo>) list) {
			// Refreshed before sorting because sortRank reads mTaskInfo.state.
			item.freshData();
		}
		Collections.sort(list, new Comparator() {

			public int compare(Object lhs, Object rhs) {
				return compareTasks((DownloadTaskPo) lhs, (DownloadTaskPo) rhs);
			}

			public int compareTasks(DownloadTaskPo lhs, DownloadTaskPo rhs) {
				int lrank = sortRank(lhs);
				int rrank = sortRank(rhs);
				// An unfinished lhs (2) against a finished rhs (0) gives 0 - 2 = -2, so lhs sorts
				// first; ties fall back to ascending task_id.
				if (lrank != rrank)
					return rrank - lrank;
				return (int) (lhs.task_id - rhs.task_id);
			}

			// finished tasks (state 3) sort last
			private int sortRank(DownloadTaskPo taskPo) {
				if (taskPo.mTaskInfo.state == 3) {
					return 0;
				}
				return 2;
			}
		});
		taskAdapter.items = list;
	}

	@Override
	void onTaskClicked(int pos) {
		DownloadTaskPo taskPo = taskAdapter.getTaskAt(pos);
		if (null==taskPo||null==taskPo.mTaskInfo) {
			return;
		}
		// States 0 and 1 stop the task, 2 and 4 start it, 3 plays the downloaded file with its
		// episode name and profile, and any other state does nothing.
		switch (taskPo.mTaskInfo.state) {
		case 0: {
			scheduler.stopTask(taskPo.task_id);
			break;
		}
		case 1: {
			scheduler.stopTask(taskPo.task_id);
			break;
		}
		case 2:
		case 4: {
			scheduler.startTask(taskPo.task_id);
			break;
		}
		case 3: {
			PlayerLauncher.playDownloadTask(taskPo.mTaskInfo, taskPo.episode_name,taskPo.profile);
			break;
		}
		default:
			break;
		}
	}

	@Override
	void clearTasks() {
		for (SelectableItem gi : this.getTaskList()) {
			DownloadTaskPo taskPo = (DownloadTaskPo) gi;
			// Every task from getTaskList is destroyed with the true flag.
			scheduler.destroyTask(taskPo.task_id, true);
		}
	}

	private class DownloadTaskAdapter extends TaskAdapter {

		public DownloadTaskAdapter() {
			items = new ArrayList<SelectableItem>();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getTaskAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public DownloadTaskPo getTaskAt(int position) {
			DownloadTaskPo task = null;
			try {
				task = (DownloadTaskPo) items.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return task;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadTaskPo taskPo = getTaskAt(position);
			// Only a DownloadTaskView is reused; any other convertView is discarded for a new
			// view.
			DownloadTaskView view= (convertView != null && convertView instanceof DownloadTaskView) ? (DownloadTaskView) convertView
					: new DownloadTaskView(getActivity(), imageOptions);
			view.bindData(taskPo, position);
			return view;
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (loadTask!=null) {
			// Cancels the load and dismisses its dialog so neither outlives the paused screen.
			loadTask.cancelLoading();
		}
	}

	private class LoadVideoInfoTask extends AsyncTask<Void, Void, Integer> {

		private EpisodeListPo episodeList;
		private MoviePo movie;

		private ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Void... params) {
			return loadVideoInfo(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogUtils.createProgressDialog(getActivity(), null,
					"正在加载", null);
			progressDialog.show();
		}

		protected Integer loadVideoInfo(Void... args) {
			MovieDetailRequest request = new MovieDetailRequest();
			// The group id is parsed as an int and used for both requests.
			request.load(Integer.parseInt(groupPo.group_id), 2, 0);
			request.doRequest();

			movie = request.parseJson(MoviePo.class);
			if (null == movie) {
				// Result codes: 1 means both parts loaded, 2 means a response could not be parsed,
				// 3 means the task was cancelled.
				return 2;
			}
			// Cancellation is checked only between and after the two requests, so a request
			// already under way runs to completion.
			if (isCancelled()) {
				return 3;
			}

			EpisodeListRequest request2 = new EpisodeListRequest();
			request2.load(Integer.parseInt(groupPo.group_id), 2, 0);
			request2.doRequest();

			episodeList = request2.parseJson(EpisodeListPo.class);
			if (null == episodeList) {
				return 2;
			}

			if (isCancelled()) {
				return 3;
			}
			return 1;
		}

		protected void showResult(Integer result) {
			// showResult is reached from onPostExecute and calls the base onPostExecute itself.
			super.onPostExecute(result);
			if (null!=progressDialog&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Result 3 has no case: after the dialog is dismissed nothing more happens.
			switch (result) {
			case 1: {
				// The loaded data is handed to the next screen through the static holder before
				// that screen is started.
				PendingPlayHolder.setPendingMovie(movie);
				PendingPlayHolder.setPendingEpisodeList(episodeList);
				TransparentActivity.start(getActivity(),
						DownloadSelectionFragment.class, null);
				break;
			}
			case 2: {
				ToastUtil.show(getActivity(), "视频信息加载错误");
				break;
			}
			}
			// Cleared so a later onPause does not try to cancel a finished load.
			loadTask = null;
		}
		
		public void cancelLoading() {
			this.cancel(true);
			if (null!=progressDialog&&progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
	}
}
