/*
 * Builds the player's right-hand menu strip of four buttons. Two of them (selection and recommend)
 * open a sliding content panel that shows either the episode list or the recommendation list; the
 * other two toggle collection and start a download for the current episode. Episode data comes in
 * through setSelectionData and feeds the selection adapter, and refresh re-reads the collection
 * and download state and reloads recommendations. User actions go out through Callback, while
 * DownloadHelper reports back through downloadListener, which rewrites the download button.
 */
package com.cyvolio.player.widget.rightmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.pad.framework.view.HolderAdapter;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.widget.rightmenu.helper.CollectionHelper;
import com.cyvolio.player.widget.rightmenu.helper.DownloadHelper;
import com.cyvolio.player.widget.rightmenu.helper.RecommendProvider;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;

import java.util.List;

public class ControllerRightMenusView extends RelativeLayout implements OnClickListener {

	/**
	 * Panel that holds both lists. isContentVisible reports its visibility, which is separate from
	 * this view's own visibility as reported by isShowing.
	 */
	RelativeLayout contentLayout;
	ListView selectionList;
	ListView recommendList;

	TextView selectionMenu;
	TextView recommendMenu;
	TextView collectionMenu;
	TextView downloadMenu;
	View recommendEmptyView;

	private Callback callback;
	/**
	 * Null until setSelectionData runs; the selection adapter, both toggles, refresh and canShow
	 * all read it.
	 */
	private EpisodeList2 playList;

	private HolderAdapter recommendAdapter;
	private CollectionHelper collectionHelper;
	private DownloadHelper downloadHelper;
	/**
	 * Id of the last clicked selection or recommend button, or -1 before any click. Clicking the
	 * same button again while the panel is open closes the panel; collection and download clicks
	 * leave this value unchanged.
	 */
	private int lastMenuId = -1;

	private static final int SINGLE_LINE_STYLE = 0;
	private static final int MULTI_LINE_STYLE = 1;
	/**
	 * Passed to ControllerSelectionItemHView, where 0 gives single-line rows and any other value
	 * gives multi-line rows.
	 */
	private int selectionStyle = SINGLE_LINE_STYLE;

	private OnItemClickListener selectionClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (callback != null) {
				// getItem builds a fresh cursor for the position through createCursor, so the
				// callback gets a new object on each click.
				EpisodeCursor episode = (EpisodeCursor) selectionAdapter.getItem(position);
				callback.onSelectionItemSelected(episode);
			}
		}
	};

	private OnItemClickListener recommendClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Reads the item from whichever adapter backs the clicked list; for recommendList that
			// is recommendAdapter.
			BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
			PlayerMoviePo item = (PlayerMoviePo) adapter.getItem(position);
			onRecommendItemSelected(item);
		}
	};

	private BaseAdapter selectionAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ControllerSelectionItemHView itemView = null;
			if (convertView != null) {
				// This adapter only ever creates ControllerSelectionItemHView rows, so a recycled
				// convertView always passes this cast.
				itemView = (ControllerSelectionItemHView) convertView;
			} else {
				itemView = new ControllerSelectionItemHView(getContext());
			}

			// A row is marked selected when its position equals the playlist's current episode
			// index. The row style is the one chosen in setSelectionData.
			itemView.bindData(playList.createCursor(position), position == playList.getEpisodeIndex(), getSelectionStyle());
			return itemView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return playList.createCursor(position);
		}

		@Override
		public int getCount() {
			// Returns 0 until a playlist is set, and also for a zero or negative total, so
			// ListView never asks getView or getItem for a row while playList is null.
			if (playList == null || playList.getEpisodeTotal() <= 0) {
				return 0;
			}

			return playList.getEpisodeTotal();
		}
	};

	private int getSelectionStyle() {
		return selectionStyle;
	}

	private void setSelectionStyle(boolean singleLine) {
		this.selectionStyle = singleLine ? SINGLE_LINE_STYLE : MULTI_LINE_STYLE;
	}

	public ControllerRightMenusView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ControllerRightMenusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// initViews has to run first, because initAdapters sets adapters on the lists that
		// initViews finds.
		initViews();
		initAdapters();
	}

	public ControllerRightMenusView(Context context) {
		this(context, null);
	}

	private void initViews() {
		// With this view passed as root, the layout is attached here and this view is returned, so
		// the lookups below search this view's children.
		View root = inflate(getContext(), R.layout.player_controller_right_menus_view_layout, this);

		contentLayout = (RelativeLayout) root.findViewById(R.id.player_right_controller_view_content);
		selectionList = (ListView) root.findViewById(R.id.player_right_controller_view_content_listview_selection);
		recommendList = (ListView) root.findViewById(R.id.player_right_controller_view_content_listview_recommend);

		selectionMenu = (TextView) root.findViewById(R.id.player_right_controller_view_menu_selection);
		recommendMenu = (TextView) root.findViewById(R.id.player_right_controller_view_menu_recommend);
		collectionMenu = (TextView) root.findViewById(R.id.player_right_controller_view_menu_collection);
		downloadMenu = (TextView) root.findViewById(R.id.player_right_controller_view_menu_download);
		recommendEmptyView = root.findViewById(R.id.player_right_controller_view_content_listview_recommend_emptyview);

		selectionMenu.setOnClickListener(this);
		recommendMenu.setOnClickListener(this);
		collectionMenu.setOnClickListener(this);
		downloadMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Selection and recommend follow one pattern: a closed panel opens on that tab, a click on
		// the tab already open closes the panel, and a click on the other tab switches tabs.
		// Example: recommend (opens on recommend), then selection (switches), then selection again
		// (hides).
		int id = v.getId();
		switch (id) {
		case R.id.player_right_controller_view_menu_selection:
			if (!isContentVisible()) {
				showContent();
				updateMenuSelection(R.id.player_right_controller_view_content_listview_selection);
			} else {
				if (lastMenuId == R.id.player_right_controller_view_menu_selection) {
					hideMenus();
				} else {
					updateMenuSelection(R.id.player_right_controller_view_content_listview_selection);
				}
			}
			lastMenuId = id;
			break;
		case R.id.player_right_controller_view_menu_recommend:
			if (!isContentVisible()) {
				showContent();
				updateMenuSelection(R.id.player_right_controller_view_content_listview_recommend);
			} else {
				if (lastMenuId == R.id.player_right_controller_view_menu_recommend) {
					hideMenus();
				} else {
					updateMenuSelection(R.id.player_right_controller_view_content_listview_recommend);
				}
			}
			lastMenuId = id;
			break;
		case R.id.player_right_controller_view_menu_collection:
			toggleCollection();
			break;
		case R.id.player_right_controller_view_menu_download:
			toggleDownload();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing without a playlist. The button is disabled while the helper adds or removes the
	 * entry, and the shown state follows isCollected as read before the change.
	 */
	private synchronized void toggleCollection() {
		if (playList != null) {
			setCollectionEnabled(false);
			EpisodeCursor c = playList.getCursor();
			if (!collectionHelper.isCollected(c)) {
				collectionHelper.addCollection(c);
				setCollectionState(true);
			} else {
				collectionHelper.removeCollection(c);
				setCollectionState(false);

			}
			setCollectionEnabled(true);
		}
	}

	private void toggleDownload() {
		// The list is handed to the helper before the null check, so the helper also receives
		// null.
		downloadHelper.setEpisodeList(playList);
		if (playList != null) {
			downloadHelper.download(playList.getCursor());
		}
	}

	private void showContent() {
		// The guard keeps repeated calls from replaying the slide or firing onMenusShown twice.
		if (!isContentVisible()) {
			contentLayout.setVisibility(VISIBLE);
			setAnimation(createSlideAnimation(true));
			if (callback != null) {
				callback.onMenusShown();
			}

			// Rebinds the episode rows so the current-episode highlight is recomputed each time
			// the panel opens.
			selectionAdapter.notifyDataSetChanged();
		}
	}

	public void hideMenus() {
		// Hides only the panel and clears both tab highlights; no slide-out animation is played.
		// lastMenuId is kept, but the next click goes through the closed-panel branch anyway.
		if (isContentVisible()) {
			contentLayout.setVisibility(GONE);

			selectionMenu.setSelected(false);
			recommendMenu.setSelected(false);

			if (callback != null) {
				callback.onMenusHidden();
			}
		}
	}

	private TranslateAnimation createSlideAnimation(boolean in) {

		// The offset is the panel's layout-params width, which is a pixel count only when the
		// layout gives a fixed width. For a width of 400 the slide-in moves from x=400 to 0 over
		// 200 ms.
		int contentWidth = contentLayout.getLayoutParams().width;
		TranslateAnimation ta;
		if (in) {
			ta = new TranslateAnimation(contentWidth, 0, 0, 0);
		} else {
			ta = new TranslateAnimation(0, contentWidth, 0, 0);
		}

		ta.setRepeatCount(0);
		ta.setDuration(200);
		return ta;
	}

	public boolean isContentVisible() {
		return contentLayout.getVisibility() == View.VISIBLE;
	}

	private void updateMenuSelection(int id) {
		// Takes a list id, not a menu button id; any other id changes nothing. The empty view is
		// attached only on the recommend tab and is hidden on the selection tab, so it shows only
		// when the recommendations are empty.
		switch (id) {
		case R.id.player_right_controller_view_content_listview_selection:
			selectionMenu.setSelected(true);
			recommendMenu.setSelected(false);

			recommendList.setVisibility(View.GONE);
			selectionList.setVisibility(View.VISIBLE);
			recommendEmptyView.setVisibility(View.GONE);
			break;

		case R.id.player_right_controller_view_content_listview_recommend:
			selectionMenu.setSelected(false);
			recommendMenu.setSelected(true);

			selectionList.setVisibility(View.GONE);
			recommendList.setVisibility(View.VISIBLE);
			recommendList.setEmptyView(recommendEmptyView);
			break;
		}
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public void hide() {
		// Also closes the panel, so the next show starts with only the buttons visible.
		if (isShowing()) {
			setVisibility(GONE);

			hideMenus();
		}
	}

	public void show() {
		// The view shows only when it is not already showing, canShow holds, and the callback
		// agrees (treated as yes when no callback is set). The panel is closed so the view
		// reappears with only the menu buttons.
		boolean allowShow = callback != null ? callback.canShow() : true;
		if (!isShowing() && canShow() && allowShow) {
			setVisibility(VISIBLE);

			hideMenus();
		}
	}

	// 以下为状态更新

	public void setCollectionEnabled(boolean enabled) {
		collectionMenu.setEnabled(enabled);
	}

	public void setDownloadEnabled(boolean enabled) {
		downloadMenu.setEnabled(enabled);
	}

	public void setSelectionEnabled(boolean enabled) {
		selectionMenu.setEnabled(enabled);
	}

	public void setRecommendEnabled(boolean enabled) {
		recommendMenu.setEnabled(enabled);
	}

	/**
	 * 设置收藏状态
	 */
	public void setCollectionState(boolean collected) {
		collectionMenu.setSelected(collected);
		collectionMenu.setText(collected ? R.string.player_right_controller_menu_text_collectioned
				: R.string.player_right_controller_menu_text_collection);
	}

	/**
	 * 设置下载
	 */
	public void setDownloadState(boolean downloading) {
		downloadMenu.setSelected(downloading);
	}

	/**
	 * Status 0 to 3 map to waiting, downloading, paused and downloaded labels, and any other code
	 * shows failed; only status 3 disables the button. The icon is removed and the text spans two
	 * lines, for example status 1 with progress 42.5 shows "42.50%" above the downloading label.
	 */
	private void updateDownloadProgress(int status, double progress) {
		String statusStr = "";
		switch (status) {
		case 0:
			statusStr = "等待中";
			downloadMenu.setEnabled(true);
			break;
		case 1:
			statusStr = "下载中";
			downloadMenu.setEnabled(true);
			break;
		case 2:
			statusStr = "已暂停";
			downloadMenu.setEnabled(true);
			break;
		case 3:
			statusStr = "已下载";
			downloadMenu.setEnabled(false);
			break;
		default:
			downloadMenu.setEnabled(true);
			statusStr = "失败";
			break;
		}
		downloadMenu.setSingleLine(false);
		downloadMenu.setCompoundDrawables(null, null, null, null);
		downloadMenu.setText(Html.fromHtml("<font color='#12a2f5'>" + String.format("%1$.2f", progress) + "%</font><br>" + statusStr));
	}

	/**
	 * Undoes updateDownloadProgress: the button goes back to single-line, enabled and unselected,
	 * with its top icon and default text.
	 */
	private void setDownloadIdle() {
		downloadMenu.setSingleLine(true);
		downloadMenu.setEnabled(true);
		downloadMenu.setSelected(false);

		Drawable drawableTop = getResources().getDrawable(R.drawable.player_right_controller_menu_download_seletor);
		// 这一步必须要做,否则不会显示.
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
		downloadMenu.setCompoundDrawables(null, drawableTop, null, null);
		downloadMenu.setText(R.string.player_right_controller_menu_text_download);
	}

	/**
	 * Same layout as the idle state, but disabled and selected with the downloaded text, so the
	 * download cannot be started again.
	 */
	private void setDownloadDone() {
		downloadMenu.setSingleLine(true);
		downloadMenu.setEnabled(false);
		downloadMenu.setSelected(true);

		Drawable drawableTop = getResources().getDrawable(R.drawable.player_right_controller_menu_download_seletor);
		// 这一步必须要做,否则不会显示.
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
		downloadMenu.setCompoundDrawables(null, drawableTop, null, null);
		downloadMenu.setText(R.string.player_right_controller_menu_text_downloaded);
	}

	private void initAdapters() {
		selectionList.setAdapter(selectionAdapter);
		selectionList.setOnItemClickListener(selectionClickListener);
		selectionAdapter.notifyDataSetChanged();

		// Starts empty; rows appear only after refresh calls loadRecommendations.
		recommendAdapter = new HolderAdapter(getContext());
		recommendList.setAdapter(recommendAdapter);
		recommendList.setOnItemClickListener(recommendClickListener);
		recommendAdapter.notifyDataSetChanged();

		// Both helpers are created here, after the views; toggleCollection, toggleDownload and
		// refresh depend on them.
		downloadHelper = new DownloadHelper();
		downloadHelper.setDownloadListener(downloadListener);
		collectionHelper = new CollectionHelper();
	}

	public void setSelectionData(EpisodeList2 list) {
		playList = list;
		// Reads the current episode's movie type, so the list and its cursor must not be null
		// here.
		int t = playList.getCursor().getPart().mMovieType;
		// these movie types list their episodes in the single-line style
		if (t == 4 || t == 2 || t == 1 || t == 6 || t == 7) {
			setSelectionStyle(true);
		} else {
			setSelectionStyle(false);
		}
		selectionAdapter.notifyDataSetChanged();

		int selectIndex = playList.getEpisodeIndex();
		// Scrolls to the current episode. Index 0 is skipped because the list already starts at
		// the top, and an index at or past the total is ignored.
		if (selectIndex > 0 && selectIndex < playList.getEpisodeTotal()) {
			selectionList.setSelection(selectIndex);
		}

		if (callback != null) {
			// Only invokes the callback's canShow; its result is not used here.
			callback.canShow();
		}
	}

	private void loadRecommendations() {
		// Takes the provider's current list on every call, and registerViewTypes makes each row a
		// ControllerRecommendItemHView.
		List<PlayerMoviePo> items = RecommendProvider.getInstance().getRecommendList();
		recommendAdapter.setData(items);
		recommendAdapter.registerViewTypes(ControllerRecommendItemHView.class);
		recommendAdapter.notifyDataSetChanged();
	}

	public void setOnControllerRightMenusCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Implemented by the host player. show() consults canShow, and the other methods report user
	 * picks and panel open or close.
	 */
	public static interface Callback {

		/**
		 * 剧集列表条目选中
		 */
		void onSelectionItemSelected(EpisodeCursor item);

		/**
		 * 点击影片推荐item
		 */
		void onRecommendItemClick(PlayerMoviePo item);

		/**
		 * 显示菜单
		 */
		void onMenusShown();

		/**
		 * 隐藏菜单
		 */
		void onMenusHidden();

		boolean canShow();
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * initAdapters hands it to DownloadHelper.
	 */
	private DownloadHelper.DownloadListener downloadListener = new DownloadHelper.DownloadListener() {
		@Override
		public void onProgress(int status, double progress) {
			updateDownloadProgress(status, progress);
		}

		@Override
		public void onIdle() {
			setDownloadIdle();
		}

		@Override
		public void onDownloaded() {
			setDownloadDone();
		}

	};

	public void refresh() {
		// Enablement comes from whether the list can be collected or downloaded, and selection
		// comes from isCollected and hasDownloadTask. The list goes to the download helper only
		// when a task already exists, and recommendations reload even without a playlist.
		if (playList != null) {
			EpisodeCursor c = playList.getCursor();
			collectionMenu.setEnabled(collectionHelper.isCollectable(playList));
			downloadMenu.setEnabled(downloadHelper.isDownloadable(playList));
			setCollectionState(collectionHelper.isCollected(c));
			if (downloadHelper.hasDownloadTask(c)) {
				setDownloadState(true);
				downloadHelper.setEpisodeList(playList);
			} else {
				setDownloadState(false);
			}
		}
		
		loadRecommendations();
	}

	private void onRecommendItemSelected(PlayerMoviePo item) {
		if (callback != null) {
			callback.onRecommendItemClick(item);
		}
	}
	
	/**
	 * 线上线下模式 不能显示推荐影片和剧集列表
	 */
	public boolean canShow() {
		 // True only for a network stream in the KANKAN module; before setSelectionData it is
		 // always false.
		 return (playList != null && playList.getCursor().getVideoStream() == VideoStream.NETWORK && playList.getVideoModule() == VideoModule.KANKAN); 
	}
}
