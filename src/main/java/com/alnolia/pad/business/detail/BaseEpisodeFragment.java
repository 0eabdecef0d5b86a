/*
 * Shows a movie's episodes in a tabbed grid, plus a separate grid of advance-preview episodes,
 * from a MoviePo and an EpisodeListPo passed as fragment arguments. loadData splits the episodes
 * by their advance flag. It then groups the normal ones either into pages of twenty keyed by first
 * and last label, or into year tabs that hold month tabs, and clicks the first tab in code so the
 * first group appears. Tab clicks fill episodeAdapter and post LOAD_COMPLETE on the default
 * EventBus. Episode clicks record selectedIndex and call the subclass hook, while preview clicks
 * start the player directly.
 */
package com.alnolia.pad.business.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnolia.pad.business.detail.po.LoadStatus;
import com.alnolia.pad.business.detail.view.EpisodeItemHView;
import com.alnolia.pad.business.detail.view.EpisodeVarietyHView;
import com.alnolia.pad.business.download.selection.DownloadEpisodeFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 分集基础类
 */

public abstract class BaseEpisodeFragment extends BaseFragment
{
	/**分组标签列表*/
	RadioGroup titleGroup;
	/**分组下的月份列表*/
	RadioGroup monthGroup;
	/**月份列表工具条*/
	HorizontalScrollView episodeScroll;
	/**分集列表layout */
	LinearLayout episodeListLayout;
	/** 分集列表 */
	GridView episodeGrid;
	/** 提前预览列表区 */
	protected LinearLayout previewListLayout;
	/** 提前预览列表 */
	GridView previewGrid;
	
	/**分集数据适配器*/
	protected EpisodeAdapter episodeAdapter;
	/** 提前预览数据适配器 */
	EpisodeAdapter previewAdapter;
	
	/**影片*/
	protected MoviePo movie;
	/**分集数据*/
	protected EpisodeListPo episodeList;

	// 每页数量
	private final int pageSize = 20;
	/**范围标签的起始id*/
	private final int rangeIdBase = 8000;
	/**年标签的起始id*/
	private final int yearIdBase = 8100;
	/**月标签的起始id*/
	private final int monthIdBase = 8200;
	
	/**
	 * 分集列表中最后点击的位置，-1 表示未点击
	 */
	private int selectedIndex = -1;
	/**普通分集*/
	ArrayList<EpisodePo> normalEpisodes;
	/**提前预览分集*/ 
	ArrayList<EpisodePo> advanceEpisodes;
	/**
	 * Passed through to PlayerLauncher.playMovie on preview clicks; it stays null unless
	 * setMovieList is called.
	 */
	private List<MoviePo> movieList;
	/**宽屏布局*/
	protected boolean wideScreen = false;
	
	/**
	 * 分组标题比较器：倒序排列，“其他”排在最后
	 */
	Comparator<String> titleComparator = new Comparator<String>() {
		public int compare(String o1, String o2) {
			return compareTitles(o1, o2);
		}

		// “其他”分组应该排到最后面去
		public int compareTitles(String o1, String o2) {
			// The operands are reversed so titles sort in descending order: compare("2012",
			// "2013") is positive, so 2013 comes first. The localized "other" string then
			// overrides this and sorts after any different title, while equal strings still give
			// 0, which TreeMap uses to merge equal keys.
			int result = o2.compareTo(o1);
			if (result != 0 && o1.equals(getString(R.string.other))) {
				result = 1;
			} else if (result != 0 && o2.equals(getString(R.string.other))) {
				result = -1;
			}
			return result;
		}
	};
	
	/**
	 * Set this before loadData, which reads it only when choosing the column count for the
	 * single-episode layout.
	 */
	protected void setWideScreen(boolean wideScreen)
	{
		this.wideScreen = wideScreen;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.createView(inflater, container, savedInstanceState, R.layout.episode);
	}

	/**
	 * loadData and the click listeners use the views and adapters found here without null checks,
	 * so this must run before them.
	 */
	@Override
	public void initViewProperty(View view)
	{
		titleGroup = (RadioGroup) view.findViewById(R.id.episode_title_rg);
		monthGroup = (RadioGroup) view.findViewById(R.id.episode_month_rg);
		episodeScroll = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView2);
		episodeListLayout = (LinearLayout) view.findViewById(R.id.episode_list_ll);
		episodeGrid = (GridView) view.findViewById(R.id.episode_gridView);
		
		previewListLayout = (LinearLayout) view.findViewById(R.id.preview_list_ll);
		previewGrid = (GridView) view.findViewById(R.id.episode_preview);
		
		episodeAdapter = new EpisodeAdapter(getActivity());
		episodeGrid.setAdapter(episodeAdapter);
		episodeGrid.setOnItemClickListener(episodeItemClickListener);
		
		previewAdapter = new EpisodeAdapter(getActivity());
		previewGrid.setAdapter(previewAdapter);
		previewGrid.setOnItemClickListener(previewItemClickListener);
	}

	@Override
	public void loadData()
	{

		// Fresh lists on each call, so running loadData again doesn't add the same episodes twice
		// through splitEpisodes.
		advanceEpisodes = new ArrayList<EpisodePo>();
		normalEpisodes = new ArrayList<EpisodePo>();
		
		if (getArguments() != null) {
			movie = (MoviePo) getArguments().getSerializable("movie");
			episodeList = (EpisodeListPo) getArguments().getSerializable("episodes");
		}
		
		// 是否分集
		if(episodeList == null) {
			// LOAD_COMPLETE is still posted even though nothing is shown, then the host activity
			// is closed if the fragment is still attached.
			notifyLoadComplete();
			if (getActivity() != null){
				getActivity().finish();
			}
		} else {

			// Column count and item view class are chosen together: a value of 1 gives 10 columns
			// when wideScreen is set, or 8 otherwise, with EpisodeItemHView; any other value gives
			// 2 columns with EpisodeVarietyHView.
			if (episodeList.displayType2 == 1) {// 单集显示方式
				if (wideScreen) {
					episodeGrid.setNumColumns(10);
				} else {
					episodeGrid.setNumColumns(8);
				}
				episodeAdapter.registerViewTypes(EpisodeItemHView.class);
			}else{// 两列显示方式
				episodeGrid.setNumColumns(2);
				episodeAdapter.registerViewTypes(EpisodeVarietyHView.class);
			}
			
			// The order matters: the tab builders and bindPreview read the lists that
			// splitEpisodes fills.
			splitEpisodes();
			setupEpisodeViews();
			bindPreview();
		}

	}
	
	/**
	 * 拆分正常显示和提前看的视频
	 */
	private void splitEpisodes()
	{
		// Both lists keep the episodes' original relative order, which the range paging and the
		// later renumbering rely on.
		if(episodeList == null || episodeList.episodes.length <= 0)
			return; 
		for(int i=0; i<episodeList.episodes.length; i++){
			EpisodePo episode = episodeList.episodes[i];
			if(episode.advance){
				advanceEpisodes.add(episode);
			} else {
				normalEpisodes.add(episode);
			}
		}
	}

	/**
	 * 设置视频列表
	 */
	private void setupEpisodeViews()
	{
		//如果分集数据为空..
		if(normalEpisodes == null || normalEpisodes.size() == 0){
			// LOAD_COMPLETE is posted here because no tab click will happen to post it.
			episodeListLayout.setVisibility(View.GONE);
			notifyLoadComplete();
			return;
		}
		titleGroup.removeAllViews();
		// A value of 1 always pages by range. A value of 3 uses year tabs in
		// DownloadEpisodeFragment; elsewhere it uses range pages, but hides the list when there is
		// at most one episode. Every other value groups by year and month.
		if ( episodeList.displayType2 == 1) {// 单集显示方式
			buildRangeTabs();
		} else if ( episodeList.displayType2 == 3 ){
			if ( this instanceof DownloadEpisodeFragment ){
				buildYearTabs();
			} else {
				// 如果只有一集 不显示
				if (normalEpisodes.size() <= 1){
					episodeListLayout.setVisibility(View.GONE);
					notifyLoadComplete();
				} else {
					buildRangeTabs();
				}
			}
		} else {
			buildYearTabs();
		}
		
	}
	
	/**
	 * 构造年的Tabs
	 */
	private void buildYearTabs() {
		// Each year tab carries its month map as its tag, and yearClickListener reads it back.
		Map<String, Map<String, List<EpisodePo>>> groupEpisosMap = groupByYearAndMonth();
		int i = 0;
		for (Map.Entry<String, Map<String, List<EpisodePo>>> entryTitle : groupEpisosMap.entrySet()) {
			RadioButton titleRadio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.episode_title, null);
			titleRadio.setId(yearIdBase + (i++));
			titleRadio.setText(entryTitle.getKey());
			titleRadio.setTag(entryTitle.getValue());
			titleRadio.setOnClickListener(yearClickListener);
			titleGroup.addView(titleRadio);
		}
		if (titleGroup.getChildCount() < 1) {
			episodeListLayout.setVisibility(View.GONE);
		} else {
			// Clicking the first year tab builds its months and in turn clicks the first month,
			// which binds the grid and posts LOAD_COMPLETE.
			RadioButton titleRadio = (RadioButton) titleGroup.getChildAt(0);
			titleRadio.performClick();
		}
	}
	
	/**
	 * 构造各种范围的Tabs
	 */
	private void buildRangeTabs() {
		// Range tabs have no month level, so the month bar is hidden.
		episodeScroll.setVisibility(View.GONE);
		Map<String, List<EpisodePo>> groupRangeEpisosMap = groupByRange();
		int i = 0;
		for (Map.Entry<String, List<EpisodePo>> entryTitle : groupRangeEpisosMap.entrySet()) {
			RadioButton titleRadio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.episode_title, null);
			titleRadio.setId(rangeIdBase + (i++));
			titleRadio.setText(entryTitle.getKey());
			// The tag is the page's sublist of normalEpisodes, which groupClickListener reads
			// back.
			titleRadio.setTag(entryTitle.getValue());
			titleRadio.setOnClickListener(groupClickListener);
			titleGroup.addView(titleRadio);
		}
		if (titleGroup.getChildCount() < 1) {
			episodeListLayout.setVisibility(View.GONE);
		} else {
			RadioButton titleRadio = (RadioButton) titleGroup.getChildAt(0);
			// The simulated click on the first page binds that page and posts LOAD_COMPLETE.
			titleRadio.performClick();
		}
	}
	
	/**
	 * 显示 提前预览列表
	 */
	private void bindPreview() {
		// This class only hides the preview area; its visible state comes from the layout.
		if (advanceEpisodes == null || advanceEpisodes.size() == 0) {
			previewListLayout.setVisibility(View.GONE);
			return;
		}
		previewAdapter.setData(advanceEpisodes);
		// Preview items use the variety view whatever displayType2 chose for the main grid.
		previewAdapter.registerViewTypes(EpisodeVarietyHView.class);
		previewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 点击年标签的监听器, 点击后显示月标签，并绑定点击事件
	 */
	private View.OnClickListener yearClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked") public void onClick(View v) {
			// Months from the previously clicked year are removed before the new ones are added.
			monthGroup.removeAllViews();
			Map<String, List<EpisodePo>> monthMap = (Map<String, List<EpisodePo>>) v.getTag();
			// Every month tab gets the same fixed size from dimension resources.
			int tabWidth = (int) getResources().getDimension(R.dimen.channel_fragment_filter_radio_month_btn_width);
			int tabHeight = (int) getResources().getDimension(R.dimen.channel_fragment_filter_radio_month_btn_height);
			int i = 0;
			for (Map.Entry<String, List<EpisodePo>> entry : monthMap.entrySet()) {
				RadioButton radio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.episode_month, null);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(tabWidth, tabHeight);
				radio.setLayoutParams(lp);
				radio.setId(monthIdBase + (i++));
				radio.setText(entry.getKey());
				radio.setTag(entry.getValue());
				radio.setOnClickListener(groupClickListener);
				monthGroup.addView(radio);
			}
			// The backgrounds form a segmented strip: a lone tab gets the single shape; otherwise
			// the first tab gets left, the last gets right and the rest get middle. For example,
			// three months give left, middle, right.
			for (int i2 = 0; i2 < monthGroup.getChildCount(); i2++) {
				RadioButton radioButton = (RadioButton) monthGroup.getChildAt(i2);
				if (monthGroup.getChildCount() == 1) {
					radioButton.setBackgroundResource(R.drawable.tabheader_single);
					break;
				}
				if (i2 == 0) {
					radioButton.setBackgroundResource(R.drawable.tabheader_left_bg);
				} else if (i2 == monthGroup.getChildCount() - 1) {
					radioButton.setBackgroundResource(R.drawable.tabheader_right_bg);
				} else {
					radioButton.setBackgroundResource(R.drawable.tabheader_middle_bg);
				}
			}
			// 模拟点击第一个月
			if (monthGroup.getChildCount() < 1) {
				monthGroup.setVisibility(View.GONE);
			} else {
				RadioButton titleRadio = (RadioButton) monthGroup.getChildAt(0);
				// The first month is checked and then clicked, which runs groupClickListener to
				// fill the grid.
				titleRadio.setChecked(true);
				titleRadio.performClick();
			}
		}
	};

	/**
	 * 点击月份或范围标签的监听器, 点击后显示并绑定分集数据
	 */
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked") public void onClick(View v) {
			// In mode 3 the tab row is hidden once a group is shown.
			if( episodeList.displayType2 == 3 ){
				titleGroup.setVisibility(View.GONE);
			}
			List<EpisodePo> list = (List<EpisodePo>) v.getTag();
			// The first normalEpisodes.size() slots of episodes are overwritten with the normal
			// episodes in order and renumbered 0..n-1, so indexes passed to the player skip
			// preview episodes. Preview episodes follow them and are renumbered to their new slots.
			for (int j = 0; j < normalEpisodes.size(); j++) {
				episodeList.episodes[j] = normalEpisodes.get(j);
				episodeList.episodes[j].index = j;// 按普通分集重新设置下标
			}
			// Together the two lists hold exactly the episodes.length items that splitEpisodes
			// took from the array, so both loops stay in bounds, and repeating this on later
			// clicks gives the same order.
			for (int j = 0; j < advanceEpisodes.size(); j++) {
				episodeList.episodes[normalEpisodes.size() + j] = advanceEpisodes.get(j);
				episodeList.episodes[normalEpisodes.size() + j].index = normalEpisodes.size() + j;
			}
			// The list holds the same EpisodePo objects that were just renumbered, so item clicks
			// read the new indexes.
			episodeAdapter.setData(list);
			episodeAdapter.notifyDataSetChanged();
			// Posted on every tab click, including the automatic first one.
			notifyLoadComplete();
		}
	};

	/**
	 * 分集列表中项目的点击事件监听器
	 */
	private AdapterView.OnItemClickListener episodeItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// episode.index is the slot in the reordered episodes array, not the grid position;
			// for example, the first item on the second range page has index 20.
			EpisodePo episode = (EpisodePo) episodeAdapter.getItemAt(position);
			selectedIndex = episode.index;
			onEpisodeSelected(episode);
		}
	};

	/**
	 * 提前预览中项目的点击事件监听器
	 */
	private AdapterView.OnItemClickListener previewItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			EpisodePo episode = (EpisodePo) previewAdapter.getItemAt(position);
			// After a tab click has renumbered the array, a preview's index is
			// normalEpisodes.size() plus its preview position. With no normal episodes no tab is
			// clicked, so the index stays as received.
			previewAdapter.setCurrentIndex(episode.index);
			// The player gets the whole renumbered episode list and the start index; movieList may
			// be null here.
			PlayerLauncher.playMovie(getActivity(), movie, episodeList, movieList, episode.index, 0);
		}
	};
	
	/**
	 * 按年月分类
	 * 
	 * @return
	 */
	private Map<String, Map<String, List<EpisodePo>>> groupByYearAndMonth() {
		// Years, and the months inside each year, are ordered by titleComparator, so both tab rows
		// run in descending string order with "other" last.
		Map<String, Map<String, List<EpisodePo>>> map = new TreeMap<String, Map<String, List<EpisodePo>>>(titleComparator);
		
		for (int i = 0, size = normalEpisodes.size(); i < size; i++) {
			EpisodePo episode = normalEpisodes.get(i);
			// A missing year is written back into the episode as a single space, so all such
			// episodes share one tab.
			if(episode.year == null || episode.year.length() == 0) {
				episode.year = " ";
			}
			// The month row is shown only once some episode has a month; a missing month is stored
			// as an empty string so the title comparator can compare it.
			if(episode.month == null || episode.month.length() == 0) {
				episode.month = "";
			} else {
				monthGroup.setVisibility(View.VISIBLE);
			}
			Map<String, List<EpisodePo>> monthMap;
			// Episodes are appended in list order, so each month list keeps the order of
			// normalEpisodes.
			if (map.containsKey(episode.year)) {
				monthMap = map.get(episode.year);
				if(monthMap.containsKey(episode.month)) {
					monthMap.get(episode.month).add(episode);
				} else {
					List<EpisodePo> monthList = new ArrayList<EpisodePo>();
					monthList.add(episode);
					monthMap.put(episode.month, monthList);
				}
			} else {
				// 月份同样按标题规则排序
				monthMap = new TreeMap<String, List<EpisodePo>>(titleComparator);
				List<EpisodePo> monthList = new ArrayList<EpisodePo>();
				monthList.add(episode);
				monthMap.put(episode.month, monthList);
				map.put(episode.year, monthMap);
			}
		}
		return map;
	}
	
	/**
	 * 按范围分页分类
	 * @return
	 */
	private Map<String, List<EpisodePo>> groupByRange()
	{
		// 按范围起始数字升序排序
		Map<String,List<EpisodePo>> rangeMap = new TreeMap<String, List<EpisodePo>>(new Comparator<Object>() {
			
			// Keys look like "21-40" and are ordered by the integer before the first dash; plain
			// string order would put "101-120" before "21-40". Keys whose starts compare equal
			// count as one key, so a later page with the same start replaces the earlier one.
			public int compare(Object lhs, Object rhs) {
				return compareRangeStarts((String)lhs, (String)rhs);
			}
			
			private int compareRangeStarts(String rangeA, String rangeB) {
				int startA = 0;
				int startB = 0;
				try {
					// If parsing throws, the exception is printed, and any start not yet parsed
					// stays 0 for the subtraction.
					startA = Integer.valueOf(rangeA.substring(0, rangeA.indexOf("-")));
					startB = Integer.valueOf(rangeB.substring(0, rangeB.indexOf("-")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return startA - startB;
			}
		});
		final int PAGE_SIZE = pageSize;
		// 一共多少页
		int pages = normalEpisodes.size();
		// The page count is the ceiling of size / 20: with 45 episodes, 45 % 20 = 5, so 45 / 20 +
		// 1 = 3 pages.
		if (pages % PAGE_SIZE == 0) {
			pages /= PAGE_SIZE;
		} else {
			pages = pages / PAGE_SIZE + 1;
		}
		for (int i = 0; i < pages; i++) {
			int start = i * PAGE_SIZE;
			// end is inclusive and clamped to the last episode, so the 45-episode example gives
			// positions 0-19, 20-39 and 40-44.
			int end = start + PAGE_SIZE - 1;
			if (end >= normalEpisodes.size()) {
				end = normalEpisodes.size() - 1;
			}
			String key = (normalEpisodes.get(start).label + "-" + normalEpisodes.get(end).label);
			// subList returns a view that shares storage with normalEpisodes, which isn't changed
			// again after splitEpisodes within the same load.
			List<EpisodePo> list = normalEpisodes.subList(start, end + 1);
			rangeMap.put(key, list);
		}
		
		return rangeMap;
	}
	
	public List<MoviePo> getMovieList() { return movieList; }
	public void setMovieList(List<MoviePo> movieList) { this.movieList = movieList; }
	
	public void notifyLoadComplete(){
		// Posts the LOAD_COMPLETE constant on the default bus; loadData, setupEpisodeViews and
		// groupClickListener all call it.
		EventBus.getDefault().post(LoadStatus.LOAD_COMPLETE);
	}

	/**
	 * Returns -1 until an item in the main grid is clicked; preview clicks don't change it.
	 */
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	/**
	 * Called after selectedIndex has been updated to the clicked episode's index.
	 */
	protected abstract void onEpisodeSelected(EpisodePo epidsode);

}
