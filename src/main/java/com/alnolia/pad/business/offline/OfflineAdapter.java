/*
 * List adapter for offline tasks that tracks, in selection mode, which tasks the user has checked
 * and turns that choice into a group id plus an array of task ids. Selected tasks are stored by id
 * in selectedItems, apart from the task list, so getView works out each row's check state by
 * looking up its id. The adapter keeps its own DataSetObservable, and every notifyDataSetChanged
 * also reports the current selection mode to the CheckModeListener. takeSelectionResult uses up
 * the selection: it clears selectedItems whether all tasks or only the checked ones were taken.
 */
package com.alnolia.pad.business.offline;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alnolia.pad.business.download.DownloadHeaderAdapter;
import com.cyvolio.common.lixian.XLLixianTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 标记用户选中的任务，并转换成 ids 信息
 */
public class OfflineAdapter extends BaseAdapter {

    private Context context;
    private boolean selectionMode = false;
    private String savePath;
    private OfflineFragment fragment;
    /**
     * Used instead of BaseAdapter's own observers, so register, unregister and both notify methods
     * all go through this one object.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private DownloadHeaderAdapter.CheckModeListener selectionListener;
    private ArrayList<SelectedItem> selectedItems;
    private ArrayList<XLLixianTask> tasks;
    /**
     * Group id from the latest setTasks or appendTasks call; it is copied into every
     * SelectionResult.
     */
    private long groupId;

    public OfflineAdapter(Context context, OfflineFragment fragment, String savePath) {
        this.context = context;
        tasks = new ArrayList<XLLixianTask>();
        this.savePath = savePath;
        this.fragment = fragment;
        selectedItems = new ArrayList<SelectedItem>();
    }

    /**
     * Keeps the caller's list by reference and leaves selectedItems as it is, so ids selected
     * before the replacement stay selected.
     */
    public void setTasks(ArrayList<XLLixianTask> tasks, long groupId) {
        this.groupId = groupId;
        this.tasks = tasks;
    }

    public void appendTasks(ArrayList<XLLixianTask> tasks, long groupId) {
        this.groupId = groupId;
        // Adds into the current list object; if that object came from setTasks, the caller's list
        // grows too.
        this.tasks.addAll(tasks);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a row view only when the list has none to recycle; recycled views are rebound
        // below.
        if (convertView == null) {
            convertView = new OfflineItemView(context, fragment);
        }

        OfflineItemView item = (OfflineItemView) convertView;
        XLLixianTask task = tasks.get(position);
        if (getItem(position) != null)
        {
        	boolean isSelectedTask = false;
        	// Linear search by task id, so each row costs one pass over the selected items.
        	for (SelectedItem item1 : selectedItems) {
				if (item1.getTaskId()==task.getTaskId()) {
					isSelectedTask = true;
					break;
				}
			}
            // Bound only when the item is not null; otherwise a recycled view keeps its old
            // content.
            item.bind(task, isSelectionMode(), isSelectedTask, position, savePath);
        }
        return convertView;
    }

    public void clearSelectedItems() {
        selectedItems.clear();
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    @Override
    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
        if (selectionListener != null) {
            selectionListener.onCheckModeChanged(selectionMode);
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        dataSetObservable.notifyInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Exceptions are swallowed; Android's DataSetObservable throws when the same observer is
        // registered twice or when it is null.
        try {
            dataSetObservable.registerObserver(observer);
        } catch (Exception e) {
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        // The selection is cleared before notifying, so the rows redraw unchecked.
        clearSelectedItems();
        notifyDataSetChanged();
    }

    public void resetSelectionMode() {
        // Only drops the flag: the selection is kept and no observer or listener is told.
        selectionMode = false;
    }

    /**
     * 切换某指定位置上的任务是否被选中
     *
     * @return 是否处于选择模式
     */
    public boolean toggleItemChecked(View view, int position) {
        // The row's current checkbox state decides the change: a checked row's task is removed
        // from selectedItems and an unchecked row's task is added. The view is then set to the
        // opposite of the state it reports at that moment. Returns false and changes nothing
        // outside selection mode.
        if (selectionMode) {
            OfflineItemView taskView = (OfflineItemView) view;
            updateTaskSelection(!taskView.getCheckBoxStatus(), tasks.get(position));
            taskView.setChecked(!taskView.getCheckBoxStatus() ? true : false);
        }
        return selectionMode;
    }

    /**
     * 返回被选中的 item 项的个数
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * 更新被选中的 item 项
     */
    public void updateTaskSelection(boolean isSelected, XLLixianTask task) {
        setTaskSelected(isSelected, task);
        // 更新列表界面
        notifyDataSetChanged();
    }

    /**
     * set Selected Item
     */
    public void setTaskSelected(boolean isSelected, XLLixianTask task) {
        if (task != null) {
        	updateSelectedItems(task, isSelected);
        }
    }

    /**
     * Any existing entry for the task id is removed first and added back only when selected, so
     * ids never repeat. For example, selecting task 7 twice leaves one entry, and deselecting an
     * id that is absent changes nothing.
     */
    private void updateSelectedItems(XLLixianTask task, boolean isSelected)
    {
        Iterator<SelectedItem> iterator = selectedItems.iterator();
        while (iterator.hasNext())
        {
            SelectedItem item = iterator.next();
            if (item.getTaskId() == task.getTaskId())
            {
                iterator.remove();
                break;
            }
            
        }
      //add new item
		if (isSelected) {
			SelectedItem item = new SelectedItem();
			item.setTaskId(task.getTaskId());
			selectedItems.add(item);
		}
    }
    
    /**
     * With isAll, takes the id of every loaded task in list order; otherwise takes the selected
     * ids in the order they were checked. For example, with tasks [3,5,9] and [9,3] checked, isAll
     * false gives [9,3]. The selection is cleared in both cases.
     */
    public SelectionResult takeSelectionResult(boolean isAll) {
        SelectionResult result = new SelectionResult();
        result.groupId = groupId;
        if (isAll) {
            int size = tasks.size();
            result.taskIds = new long[size];
            for (int i = 0; i < size; i++) {
                result.taskIds[i] = tasks.get(i).getTaskId();
            }
            selectedItems.clear();
        } else {
            int size = selectedItems.size();
            result.taskIds = new long[size];
            for (int i = 0; i < size; i++) {
                result.taskIds[i] = selectedItems.get(i).getTaskId();
            }
            selectedItems.clear();
        }
        return result;
    }

    public void setSelectionListener(DownloadHeaderAdapter.CheckModeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * 返回任务的 item id 对象
     *
     */
    public class SelectedItem {
        private long taskId;

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

    }

    ;

    /**
     * 返回任务的 item id 数组和所在分组的组 id
     *
     */
    public class SelectionResult {
        /**
         * Group id of the task list the ids came from.
         */
        public long groupId;
        public long[] taskIds;
    }

    ;
}
