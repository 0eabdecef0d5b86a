/*
 * Bottom action bar for a download list that switches between two sets of buttons. Outside check
 * mode it shows edit, optional add, start all and pause all. In check mode it shows delete with a
 * count, clear and finish. A data set observer on the attached adapter redraws the buttons from
 * the adapter's check mode and checked items on every change. Edit and finish switch the adapter's
 * check mode and then notify the optional listener. setDownloadAdapter must run before those
 * buttons are clicked, since both paths use the adapter directly.
 */
package com.alnolia.pad.business.download.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnolia.pad.business.download.DownloadHeaderAdapter;
import com.cyvolio.kankan.pad.R;

/**
 * 视频file列表的底部待选操作视图
 * 
 */
public class DownloadListActionView extends LinearLayout {

	Button deleteButton;
	Button clearButton;
	Button editButton;
	Button finishButton;
	Button addButton;
	Button startAllButton;
	Button pauseAllButton;

	/**
	 * 进入或者退出批选模式的事件监听器
	 */
	public interface OnCheckModeChangedListener {
		/**
		 * 
		 * @param isCheckMode
		 *            是否进入批选模式
		 */
		void onCheckModeChanged(boolean isCheckMode);
	}

	private OnCheckModeChangedListener checkModeListener;

	public DownloadListActionView(Context context) {
		super(context);
		initViews(context);
	}

	public DownloadListActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Inflates the layout into this view itself; only edit and finish are wired here, and the
	 * other buttons get handlers from the setters.
	 */
	private void initViews(Context context) {
		View view = inflate(context, R.layout.select_delete_action_area, this);
		deleteButton = (Button) view.findViewById(R.id.bt_del);
		clearButton = (Button) view.findViewById(R.id.bt_clear);
		editButton = (Button) view.findViewById(R.id.bt_edit);
		finishButton = (Button) view.findViewById(R.id.bt_finish);
		addButton = (Button) view.findViewById(R.id.bt_add);
		startAllButton = (Button) view.findViewById(R.id.bt_start_all);
		pauseAllButton = (Button) view.findViewById(R.id.bt_pause_all);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enterEditMode();
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitEditMode();
			}
		});
	}

	public void setOnCheckModeChangedListener(
			OnCheckModeChangedListener listener) {
		this.checkModeListener = listener;
	}

	private DownloadHeaderAdapter downloadAdapter;

	public void setDownloadAdapter(DownloadHeaderAdapter adapter) {
		// Registers the observer and redraws only when a different adapter is given; passing the
		// same adapter again does nothing.
		if (downloadAdapter != adapter) {
			downloadAdapter = adapter;
			downloadAdapter.registerDataSetObserver(dataSetObserver);
			refreshButtons();
		}
	}

	/**
	 * Both change and invalidation redraw the buttons, so the delete count follows the selection
	 * changes the adapter reports.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			refreshButtons();
		};

		public void onInvalidated() {
			super.onInvalidated();
			refreshButtons();
		};
	};

	public void setOnDeleteClickListener(OnClickListener listener) {
		deleteButton.setOnClickListener(listener);
	}

	public void setOnClearClickListener(OnClickListener listener) {
		clearButton.setOnClickListener(listener);
	}

	/**
	 * True once a non-null add listener is set; it decides whether the add button appears outside
	 * check mode.
	 */
	private boolean hasAddClickListener;

	/**
	 * 设置添加按钮事件监听器
	 * 
	 * @param listener
	 */
	public void setOnAddClickListener(OnClickListener listener) {
		addButton.setOnClickListener(listener);
		hasAddClickListener = listener != null;
		if (hasAddClickListener) { // 如果设置了添加按钮，则不显示全部开始、全部暂停按钮
			startAllButton.setVisibility(View.GONE);
			pauseAllButton.setVisibility(View.GONE);
		}
	}

	private void refreshButtons() {
		if (downloadAdapter.isCheckMode()) {
			// 当前是批选模式
			int playListSize = downloadAdapter.getCheckedItems().size();
			// Three checked items give an enabled button labelled 删除(3), while zero checked items
			// disable it.
			deleteButton.setEnabled(playListSize != 0);
			deleteButton.setText("删除" + "(" + playListSize + ")");

			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			startAllButton.setVisibility(View.GONE);
			pauseAllButton.setVisibility(View.GONE);
		} else {
			// 当前不是批选模式
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
			addButton.setVisibility(hasAddClickListener ? View.VISIBLE : View.GONE);
		}
	}

	void enterEditMode() {
		// The adapter is switched before the listener hears of it, so the listener observes the
		// new mode.
		downloadAdapter.enterCheckMode();
		if (checkModeListener != null) {
			checkModeListener.onCheckModeChanged(true);
		}
	}

	void exitEditMode() {
		downloadAdapter.exitCheckMode();
		if (checkModeListener != null) {
			checkModeListener.onCheckModeChanged(false);
		}
	}

	public void setStartAllBtnVisibility(boolean isShow){
		// This ignores check mode and the add listener; a later redraw in check mode hides the
		// button again.
		if (isShow) {
			startAllButton.setVisibility(View.VISIBLE);
		} else {
			startAllButton.setVisibility(View.GONE);
		}
	}		
	public void setPauseAllBtnVisibility(boolean isShow) {
		if (isShow) {
			pauseAllButton.setVisibility(View.VISIBLE);
		} else {
			pauseAllButton.setVisibility(View.GONE);
		}
	}
	
	public void setOnStartAllClickListener(OnClickListener listener) {
		startAllButton.setOnClickListener(listener);
	}
	
	public void setOnPauseAllClickListener(OnClickListener listener) {
		pauseAllButton.setOnClickListener(listener);
	}
	
}
