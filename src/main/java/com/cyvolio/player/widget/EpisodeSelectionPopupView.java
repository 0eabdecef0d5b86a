/*
 * Presents an episode list in a PopupWindow and reports the user's pick and the window's dismissal
 * through a listener. show() binds a new adapter over the given EpisodeList2, takes the list's
 * current episode index as the highlighted row, scrolls to it and opens the window at the given
 * offset. Each new row is built as a single-line or multi-line item view according to layoutMode.
 * A click turns the row position into an EpisodeCursor via createCursor and passes it on. Every
 * dismissal, by dismiss() or an outside touch, clears the showing flag before notifying the
 * listener.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;

public class EpisodeSelectionPopupView {
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private EpisodeAdapter adapter;
	private EpisodeList2 episodes;
	private EpisodeSelectionListener listener;
	/**
	 * Row position to highlight; -1 means none, and it is replaced by the list's index on every
	 * show.
	 */
	private int selectedIndex = -1;
	/**
	 * 0 selects single-line rows and 1 multi-line rows; any other value falls back to single-line.
	 */
	private int layoutMode = 0;
	/**
	 * Tracked here rather than read from the PopupWindow; set in show() and cleared only by the
	 * dismiss listener.
	 */
	private boolean showing = false;

	/**
	 * The constructor calls initView before subclass constructors and field initializers run.
	 * Subclasses must therefore assign their child views there and give those fields no
	 * initializers, which would reset them to null afterwards.
	 */
	public abstract class AbstractEpisodeItemView extends RelativeLayout {
		public AbstractEpisodeItemView(Context context) {
			super(context);
			initView(context);
		}
		public abstract void initView(Context context);
		public abstract void setEpisodeTitle(String title);
		public abstract void setEpisodeLable(String lable);
		public abstract void setEpisodeSelected(boolean selected);
	}
	
	class SingleLineEpisodeItemView extends AbstractEpisodeItemView {
		private TextView titleView;
		
		public SingleLineEpisodeItemView(Context context) {
			super(context);
		}

		@Override
		public void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.player_episode_selection_item_view_singleline, this);
			titleView = (TextView) findViewById(R.id.tv_episode_title);
		}

		@Override
		public void setEpisodeTitle(String title) {
			// A null title shows as empty text.
			if (title == null) title = "";
			titleView.setText(title);
		}

		/**
		 * Single-line rows have no label view, so the label is ignored.
		 */
		@Override
		public void setEpisodeLable(String lable) {
		}

		@Override
		public void setEpisodeSelected(boolean selected) {
			if (selected) {
				titleView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_selected_textcolor));
				setBackgroundResource(R.drawable.player_controller_bg_blue);
			} else {
				titleView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_normal_textcolor));
				setBackgroundResource(R.drawable.player_controller_bg_transparent);
			}
		}
	}
	
	class MultiLineEpisodeItemView extends AbstractEpisodeItemView {
		private TextView titleView;
		private TextView labelView;
		
		public MultiLineEpisodeItemView(Context context) {
			super(context);
		}

		@Override
		public void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.player_episode_selection_item_view_mutilline, this);
			titleView = (TextView) findViewById(R.id.tv_episode_title);
			labelView = (TextView) findViewById(R.id.tv_episode_lable);
		}

		@Override
		public void setEpisodeTitle(String title) {
			if (title == null) title = "";
			titleView.setText(title);
		}

		@Override
		public void setEpisodeLable(String lable) {
			// A null or empty label hides the label view so it takes no space.
			if (TextUtils.isEmpty(lable)) {
				labelView.setVisibility(View.GONE);
			} else {
				labelView.setText(lable);
				labelView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void setEpisodeSelected(boolean selected) {
			if (selected) {
				titleView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_selected_textcolor));
				labelView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_selected_textcolor));
				setBackgroundResource(R.drawable.player_controller_bg_blue);
			} else {
				titleView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_normal_textcolor));
				labelView.setTextColor(getContext().getResources().getColor(
						R.color.player_controller_list_item_textcolor_normal_textcolor));
				setBackgroundResource(R.drawable.player_controller_bg_transparent);
			}
		}
	}
	
	class EpisodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing list or a non-positive total counts as empty.
			if (episodes == null || episodes.getEpisodeTotal() <= 0) {
				return 0;
			}
			return episodes.getEpisodeTotal();
		}

		@Override
		public Object getItem(int position) {
			// Only the position is exposed; row data is read through cursors in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbstractEpisodeItemView itemView = null;
			// Recycled rows are reused as they are, so a changed layoutMode affects only rows
			// created afterwards.
			if (convertView != null) {
				itemView = (AbstractEpisodeItemView) convertView;
			} else {
				if (layoutMode == 0) {
					itemView = new SingleLineEpisodeItemView(context);
				} else if (layoutMode == 1) {
					itemView = new MultiLineEpisodeItemView(context);
				} else {
					itemView = new SingleLineEpisodeItemView(context);
				}
			}
			
			// A fresh cursor is made on each bind, and the selected state is set every time so a
			// recycled row loses a stale highlight.
			EpisodeCursor episode = episodes.createCursor(position);
			String episodeTitle = episode.getEpisodeTitle();
			String episodeLabel = episode.getEpisodeLable();
			boolean selected = position == selectedIndex;
			
			itemView.setEpisodeTitle(episodeTitle);
			itemView.setEpisodeLable(episodeLabel);
			itemView.setEpisodeSelected(selected);
			
			return itemView;
		}
	}
	
	public EpisodeSelectionPopupView(Context context) {
		this.context = context;
		initPopup();
	}
	
	private void initPopup() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View wrapper = inflater.inflate(R.layout.player_episode_selection_popup_view, null);
		listView = (ListView) wrapper.findViewById(R.id.listview_episode_selection);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The popup is not dismissed here; closing it after a pick is left to the
					// caller through dismiss().
					EpisodeCursor episode = episodes.createCursor(position);
					listener.onEpisodeSelected(episode);
				}
			}
		});
		
		popupWindow = new PopupWindow(context);
		Drawable bgDrawable = this.context.getResources().getDrawable(R.drawable.player_controller_bg_transparent);
		popupWindow.setBackgroundDrawable(bgDrawable);
		// Focusable lets the popup take key and touch focus; touches outside it arrive as
		// ACTION_OUTSIDE at the interceptor below.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches are consumed and dismiss the window here.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal path, so isShowing() and the listener stay in step
				// whatever closed the window.
				showing = false;
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
		popupWindow.setContentView(wrapper);
	}

	/**
	 * episodes must not be null, because its index is read right away. With index 4 the fifth row
	 * is highlighted and scrolled to the top edge with a 0 px offset; with -1 nothing is
	 * highlighted and no scroll is requested.
	 */
	public void show(View parent, EpisodeList2 episodes, int xoff, int yoff, int width, int height) {
		this.episodes = episodes;
		this.adapter = new EpisodeAdapter();
		listView.setAdapter(adapter);
		selectedIndex = episodes.getEpisodeIndex();
		adapter.notifyDataSetChanged();
		if (selectedIndex >= 0) {
			listView.setSelectionFromTop(selectedIndex, 0);
		}
		
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		// NO_GRAVITY makes xoff and yoff offsets from the top-left of the window that holds
		// parent.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, xoff, yoff);
		showing = true;
	}
	
	/**
	 * Applies only to rows created after the call, so set it before show().
	 */
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	
	/**
	 * This also triggers the dismiss listener, which clears showing and calls onDismiss.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public boolean isShowing() {
		return showing;
	}
	
	public void setListener(EpisodeSelectionListener listener) {
		this.listener = listener;
	}
	
	public interface EpisodeSelectionListener {
		void onEpisodeSelected(EpisodeCursor episode);
		void onDismiss();
	}
}
