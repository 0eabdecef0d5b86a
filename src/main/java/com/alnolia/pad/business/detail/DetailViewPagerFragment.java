/*
 * Shows the detail pane for one movie: title, score, update status, cast and synopsis, the play,
 * share, favorite and download buttons, an episode list child fragment and a grid of recommended
 * movies. The host pushes data in through setMovie, onEpisodeListLoaded, onAuthorityLoaded and
 * onRecommendLoaded. EventBus delivers load status and favorite results once onStart has
 * registered the fragment. The play button's label and colours come from the user's play record
 * combined with the type from getAuthorityType. The recommendation grid is filled only after a
 * background thread has seen both a LOAD_COMPLETE status and a recommendation list, using one lock
 * with two conditions, and then posts to a handler that updates the views.
 */
package com.alnolia.pad.business.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnolia.pad.business.channel.playback.PoConverter;
import com.alnolia.pad.business.channel.view.ChannelContentHView;
import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.po.LoadStatus;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.business.download.PendingPlayHolder;
import com.alnolia.pad.business.download.selection.DownloadSelectionFragment;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.event.DelRecordEvent;
import com.alnolia.pad.business.record.event.ReportFavoriteRecordEvent;
import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.share.ShareManager;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.network.StringUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;
import com.cyvolio.player.widget.rightmenu.helper.RecommendProvider;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParserException;

public class DetailViewPagerFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * View fields are bound in initViewProperty; setMovie and the other data callbacks write to
	 * them, so those callbacks must run after it.
	 */
	ScrollView scrollView;
	RelativeLayout detailBtnLayout;
	CommonEmptyView emptyView;
	TextView titleView;
	TextView scoreView;
	TextView updateView;
	TextView actorView;
	TextView introView;
	TextView guessLikeView;
	Button playButton;
	ImageView shareButton;
	ImageView favoriteButton;
	ImageView downloadButton;
	GridView recommendGrid;
	HolderAdapter recommendAdapter;

	/**
	 * Host fragment, used as the parent when onDownloadClick opens the download selection screen.
	 */
	private DetailFragment detailFragment;
	private MoviePo movie;
	private EpisodeListPo episodeList;
	/**
	 * Stays null until onRecommendLoaded runs; LoadWaitThread treats null as not ready yet.
	 */
	private List<MoviePo> recommendList;

	private RecordPresenter recordManager;
	/**
	 * Last play record found for the movie by refreshPlayButton; play() and onAuthorityLoaded use
	 * it to decide whether to resume.
	 */
	private PlayRecordPo playRecord;

	private EpisodeFragment episodeFragment;

	private AuthorityPo authority;

	/**
	 * Set only in onAuthorityLoaded; until then it is 0, so play() takes the branch that plays the
	 * raw episode list.
	 */
	private int authorityType;

	/**
	 * Created in loadData; guards loadStatus and recommendList between the event callbacks and
	 * LoadWaitThread, so loadData must run before onEvent(LoadStatus) or onRecommendLoaded.
	 */
	private ReentrantLock dataLock;
	private Condition loadCompleteCondition;
	private Condition recommendReadyCondition;

	private LoadStatus loadStatus = LoadStatus.LOAD_ING;

	private UiHandler uiHandler;

	private LoadWaitThread loadWaitThread;

	/**
	 * Registers for EventBus callbacks and creates the record presenter used for favorite and
	 * play-record lookups; both are needed before any button click or refreshPlayButton call.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		recordManager = new RecordPresenter(createBinder((HttpRequest.RequestListener) null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.createView(inflater, container, savedInstanceState,
				R.layout.detail_pager);
	}

	@Override
	public void initViewProperty(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		detailBtnLayout = (RelativeLayout) view
				.findViewById(R.id.detail_btn_rl);
		emptyView = (CommonEmptyView) view.findViewById(R.id.commonEmptyView);
		titleView = (TextView) view.findViewById(R.id.title);
		scoreView = (TextView) view.findViewById(R.id.score);
		updateView = (TextView) view.findViewById(R.id.update);
		actorView = (TextView) view.findViewById(R.id.actor);
		introView = (TextView) view.findViewById(R.id.intro);
		guessLikeView = (TextView) view.findViewById(R.id.guessYouLike);
		playButton = (Button) view.findViewById(R.id.play);
		shareButton = (ImageView) view.findViewById(R.id.share);
		favoriteButton = (ImageView) view.findViewById(R.id.favorite);
		downloadButton = (ImageView) view.findViewById(R.id.download);

		recommendGrid = (GridView) view.findViewById(R.id.recommend_gridView);
		recommendAdapter = new HolderAdapter(getActivity());
		recommendAdapter.registerViewTypes(ChannelContentHView.class);
		recommendGrid.setAdapter(recommendAdapter);
		recommendGrid.setOnItemClickListener(itemClickListener);

		// The pane starts scrolled to the top with the empty view in its loading state;
		// handleUiMessage hides that view once recommendations are shown.
		scrollView.smoothScrollTo(0, 0);
		emptyView.showLoading();
		emptyView.reset();

		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// Clears the recommendations shared with the player, then builds the handler, lock and
		// conditions before starting the waiting thread, because the thread dereferences all of
		// them.
		RecommendProvider.getInstance().clear();
		uiHandler = new UiHandler(this);
		dataLock = new ReentrantLock();
		loadCompleteCondition = dataLock.newCondition();
		recommendReadyCondition = dataLock.newCondition();

		loadWaitThread = new LoadWaitThread();
		loadWaitThread.start();
	}

	public void setDetailFragment(DetailFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	public void setMovie(MoviePo movie) {
		this.movie = movie;
		bindMovieInfo();
	}

	/**
	 * Ignores a list whose id differs from the current movie's, e.g. a late reply for a previously
	 * shown title. Each accepted list builds a fresh EpisodeFragment that replaces the previous
	 * one. It receives recommendList as it stands at this moment, possibly null, and
	 * onRecommendLoaded pushes the list later.
	 */
	public void onEpisodeListLoaded(EpisodeListPo episodeList) {
		if (movie != null && movie.id == episodeList.id) {
			this.episodeList = episodeList;
			updateViews();
			updateFavoriteIcon();
			episodeFragment = new EpisodeFragment();
			Bundle args = new Bundle();
			if (movie != null && this.episodeList != null) {
				args.putSerializable("movie", movie);
				args.putSerializable("episodes", this.episodeList);
			}
			episodeFragment.setArguments(args);
			episodeFragment.setMovieList(recommendList);

			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.episode_list_ll, episodeFragment).commit();
		}
	}

	/**
	 * Requires movie and the bound views. The actor and intro strings are formats whose
	 * placeholder receives the value, and setInfoText hides the row when the value is empty or
	 * "--".
	 */
	private void bindMovieInfo() {
		titleView.setText(movie.title);
		updateVersionText(movie.versionInfo, updateView);

		setInfoText(StringUtils.join(movie.actors), actorView,
				getString(R.string.common_movie_atrist));
		setInfoText(movie.intro, introView,
				getString(R.string.common_movie_intro));

		scoreView.setText("" + movie.score);
	}

	/**
	 * Stores the authority and relabels the play button for types 0 and 1; types 2 and 3 keep the
	 * label set by refreshPlayButton. A record counts as resumable when movietiming is non-zero
	 * and differs from movielength, e.g. 600 of 2700. Type 0 also reveals the download button.
	 */
	public void onAuthorityLoaded(AuthorityPo authority) {
		this.authority = authority;
		if (movie != null) {
			authorityType = getAuthorityType();
			switch (authorityType) {
				case 1:// 收费视频，已获得权限
					if (playRecord != null && playRecord.movietiming != 0
							&& playRecord.movielength != playRecord.movietiming) {
						if (isPlayable())
							playButton.setText(getString(R.string.play_continue));
						else
							playButton.setText(getString(R.string.play_try));
					} else
						playButton.setText(getString(R.string.play_now));
					break;
				case 0:// 免费视频，显示下载按钮
					if (playRecord != null && playRecord.movietiming != 0
							&& playRecord.movielength != playRecord.movietiming) {
						if (isPlayable())
							playButton.setText(getString(R.string.play_continue));
						else
							playButton.setText(getString(R.string.play_try));
					} else
						playButton.setText(getString(R.string.play_now));
					downloadButton.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	/**
	 * 获取用户权限类型（免费、没登录、没权限、有权限）
	 */
	private int getAuthorityType() {
		// A missing user manager, or a price that truncates to 0 or less, counts as free (0)
		// before login or authority are checked; e.g. price 0.5 casts to 0 and is treated as free.
		UserManager userManager = UserManager.getInstance();
		if (userManager == null || (int) movie.price <= 0)
			return 0;

		if (!userManager.isLoggedIn()) {
			return 3;// 未登录
		} else if (authority == null) {
			return 2;// 未获取到权限
		} else if (authority.isAutroity(0)) {
			return 1;// 已获得权限
		}
		return 2;// 未获得权限
	}

	/**
	 * Reveals the button row. Play needs an episode list; download also needs the movie to be
	 * marked downloadable.
	 */
	private void updateViews() {
		detailBtnLayout.setVisibility(View.VISIBLE);
		playButton.setEnabled(episodeList != null);
		refreshPlayButton();

		if (movie != null && episodeList != null && movie.downloadable)
			downloadButton.setEnabled(true);
		else
			downloadButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play:
				play();
				break;
			case R.id.share:
				onShareClick();
				break;
			case R.id.favorite:
				this.onFavoriteClick();
				break;
			case R.id.download:
				this.onDownloadClick();
				break;
		}
	}

	/**
	 * Starts from the episode chosen in the episode list, where -1 means none and falls back to 0.
	 * For a granted paid movie, PoConverter rebuilds the list from the authority, and a null
	 * result shows the no-permission dialog instead of playing.
	 */
	private void play() {
		if (!NetworkUtils.isNetworkAvailable()) {
			showToast("网络未连接");
			return;
		}
		int selectIndex = episodeFragment.getSelectedIndex();
		if (1 == authorityType) {
			EpisodeListPo localList = PoConverter.toEpisodeListFromAuthority(
					authority, episodeList);
			if (localList != null) {
				if (selectIndex == -1)
					selectIndex = 0;
				int playIndex = 0;
				// A play record overrides the choice. When logged in, every part of every episode
				// is scanned for the record's subid, and the last match gives the episode and part
				// indexes. When logged out, the stored index and partindex are used unchanged.
				if (playRecord != null) {
					if (UserManager.getInstance().isLoggedIn()) {
						for (int i = 0; i < localList.episodes.length; i++) {
							EpisodePo episode = localList.episodes[i];
							for (int j = 0; j < episode.parts.length; j++) {
								if (episode.parts[j].id == playRecord.subid) {
									playIndex = j;
									selectIndex = i;
								}
							}
						}
					} else {
						selectIndex = playRecord.index;
						playIndex = playRecord.partindex;
					}
				}
				PlayerLauncher.playMovie(getActivity(), movie, localList,
						recommendList, selectIndex, playIndex);
			} else {
				showNoAuthorityDialog();
			}
		} else {
			// Every other authority type plays from the raw episode list with the same record
			// lookup; nothing happens if the list has not arrived.
			if (episodeList != null) {
				int playIndex = 0;
				if (selectIndex == -1)
					selectIndex = 0;
				if (playRecord != null) {
					if (UserManager.getInstance().isLoggedIn()) {
						for (int i = 0; i < episodeList.episodes.length; i++) {
							EpisodePo episode = episodeList.episodes[i];
							for (int j = 0; j < episode.parts.length; j++) {
								if (episode.parts[j].id == playRecord.subid) {
									playIndex = j;
									selectIndex = i;
								}
							}
						}
					} else {
						selectIndex = playRecord.index;
						playIndex = playRecord.partindex;
					}

				}
				PlayerLauncher.playMovie(getActivity(), movie, episodeList,
						recommendList, selectIndex, playIndex);
			}
		}
	}

	private void showNoAuthorityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.tip)).setMessage(
				getString(R.string.play_no_authority));
		builder.setPositiveButton(getString(R.string.confirm), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Toggles the favorite: an existing record is deleted; otherwise a new one is reported with a
	 * paid flag of 1 when price is above 0. The icon changes only when the matching result event
	 * arrives.
	 */
	private void onFavoriteClick() {
		if (!NetworkUtils.isNetworkAvailable()) {
			showToast("网络未连接");
			return;
		}
		if (recordManager.hasFavoriteRecord(movie.id)) {
			recordManager.deleteFavoriteRecord(movie.id, 0L, movie.type,
					movie.price > 0 ? 1 : 0);
		} else {
			FavoriteRecordPo record = FavoriteRecordPo.newInstance("report",
					movie.id, movie.title, movie.type, movie.productId,
					movie.totalEpisodeCount, movie.episodeCount,
					System.currentTimeMillis(), movie.poster, null,
					movie.price > 0 ? 1 : 0);
			recordManager.reportFavoriteRecord(record);
		}
	}

	/**
	 * Result of reportFavoriteRecord: code 0 means success and shows the selected icon, and any
	 * other code resets it.
	 */
	public void onEvent(ReportFavoriteRecordEvent event) {
		if (event != null && event.data != null)
			if (event.data.code == 0) {
				ToastUtil.show(getActivity(), getString(R.string.favorite_success));
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_selected);
			} else {
				ToastUtil.show(getActivity(), getString(R.string.favorite_failed));
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_normal);
			}
	}

	/**
	 * Result of deleteFavoriteRecord: code 0 clears the icon, and a failure puts the selected icon
	 * back.
	 */
	public void onEvent(DelRecordEvent event) {
		if (event != null && event.data != null) {
			if (event.data.code == 0) {
				ToastUtil.show(getActivity(), "取消收藏");
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_normal);
			} else {
				ToastUtil.show(getActivity(), "取消收藏失败");
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_selected);
			}
		}
	}

	/**
	 * The download selection screen is opened with null arguments, so the movie and episode list
	 * reach it through PendingPlayHolder.
	 */
	private void onDownloadClick() {
		PendingPlayHolder.setPendingMovie(movie);
		PendingPlayHolder.setPendingEpisodeList(episodeList);
		openFragment(detailFragment, DownloadSelectionFragment.class, null);
	}

	/**
	 * Shares the movie together with the update line currently shown, so the shared text depends
	 * on what updateVersionText last set.
	 */
	private void onShareClick() {
		ShareManager.getInstance().share(getActivity(),
				movie, updateView.getText().toString());
	}

	/**
	 * For types 3 and 5, a displayType2 of 1 ends the update line with 集 and any other value ends
	 * it with 期. For the remaining types, a trailer shows 预告片, and a partial run such as 12 of 40
	 * shows 更新至第 12 集. Equal counts such as 40 of 40 show 40 集全. When episodeCount is 0 and the
	 * total is not, no text is set here.
	 */
	private void updateVersionText(String version, TextView updateView) {
		// 类型 1 和 7 不显示更新信息
		if (1 == movie.type || 7 == movie.type) {
			updateView.setVisibility(View.GONE);
		} else if (3 == movie.type || 5 == movie.type) { // 按集或按期显示版本信息
			if (TextUtils.isEmpty(movie.versionInfo)) {
				updateView.setVisibility(View.GONE);
			} else {
				if (movie.displayType2 == 1) {
					updateView.setText(Html.fromHtml("<font color=#a2a2a2>更新至 "
							+ "</font><font color=#ff6600>" + movie.versionInfo
							+ "</font><font color=#a2a2a2> 集" + "</font>"));
				} else {
					updateView.setText(Html.fromHtml("<font color=#a2a2a2>更新至 "
							+ "</font><font color=#ff6600>" + movie.versionInfo
							+ "</font><font color=#a2a2a2> 期" + "</font>"));
				}
			}
		} else {
			if (movie.isTrailer)
				updateView.setText("预告片");
			else if (movie.episodeCount != 0
					&& movie.totalEpisodeCount != movie.episodeCount) {
				String episodeCount = String.valueOf(movie.episodeCount);
				updateView.setText(Html
						.fromHtml("<font color=#a2a2a2>更新至第 "
								+ "</font><font color=#ff6600>"
								+ episodeCount
								+ "</font><font color=#a2a2a2> 集"));
			} else if (movie.totalEpisodeCount == movie.episodeCount) {
				String totalEpisodeCount = String
						.valueOf(movie.totalEpisodeCount);
				updateView
						.setText(Html
								.fromHtml("<font color=#ff6600>"
										+ totalEpisodeCount
										+ "</font><font color=#a2a2a2> 集全</font>"));
			}
		}
	}

	/**
	 * With a null format the text is shown plain; otherwise it is formatted and then coloured by
	 * setColoredText.
	 */
	private void setInfoText(String text, TextView view, String format) {
		if (StringUtils.isEmpty(text) || text.equals("--")) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		if (format == null)
			view.setText(text);
		else
			setColoredText(view, String.format(format, text));
	}

	/**
	 * Colours the first four characters (the label part of the formatted string) grey and the rest
	 * darker. The text must be at least four characters long for the spans to fit.
	 */
	private void setColoredText(TextView textView, String text) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);

		ForegroundColorSpan index = new ForegroundColorSpan(
				Color.parseColor("#a2a2a2"));
		ForegroundColorSpan value = new ForegroundColorSpan(
				Color.parseColor("#5c5c5c"));

		stringBuilder.setSpan(index, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		stringBuilder.setSpan(value, 4, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(stringBuilder);
	}

	/**
	 * Under the lock, stores the picks, shares them with the player's recommend provider and the
	 * current episode fragment, and then signals, so a waiting LoadWaitThread wakes only after the
	 * list is set.
	 */
	public void onRecommendLoaded(RecommendEvent recommendEvent) {
		dataLock.lock();
		try {
			recommendList = pickRecommendations(recommendEvent);
			RecommendProvider.getInstance().setRecommendList(recommendList);
			if (episodeFragment != null) {
				episodeFragment.setMovieList(recommendList);
			}
			recommendReadyCondition.signal();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dataLock.unlock();
		}
	}

	/**
	 * Returns up to 2 actor items, 2 director items and 8 general items, at most 12, in that
	 * order. A group smaller than its quota is copied whole. Otherwise a partial Fisher–Yates
	 * shuffle picks without repeats by swapping each pick to the tail. For example, with 5 items,
	 * round 0 draws from positions 0–4 and swaps the pick to 4, and round 1 draws from 0–3 and
	 * swaps to 3. The event's arrays are reordered in place.
	 */
	public static List<MoviePo> pickRecommendations(RecommendEvent recommendEvent) {
		List<MoviePo> list = new ArrayList<MoviePo>();
		if (recommendEvent != null && recommendEvent.data != null) {
			MoviePo[] actor_items = recommendEvent.data.actor_items;
			MoviePo[] director_items = recommendEvent.data.director_items;
			MoviePo[] items = recommendEvent.data.items;
			Random random = new Random();
			if (actor_items != null && actor_items.length != 0) {
				if (actor_items.length < 2) {
					for (MoviePo moviePo : actor_items)
						list.add(moviePo);
				} else {
					for (int i = 0; i < 2; i++) {
						int position = random.nextInt(actor_items.length - i);
						MoviePo movie = actor_items[position];
						list.add(movie);
						actor_items[position] = actor_items[actor_items.length
								- i - 1];
						actor_items[actor_items.length - i - 1] = movie;
					}
				}
			}
			if (director_items != null && director_items.length != 0) {
				if (director_items.length < 2) {
					for (MoviePo moviePo : director_items)
						list.add(moviePo);
				} else {
					for (int i = 0; i < 2; i++) {
						int position = random
								.nextInt(director_items.length - i);
						MoviePo movie = director_items[position];
						list.add(movie);
						director_items[position] = director_items[director_items.length
								- i - 1];
						director_items[director_items.length - i - 1] = movie;
					}
				}
			}
			if (items != null && items.length != 0) {
				if (items.length < 8) {
					for (MoviePo moviePo : items)
						list.add(moviePo);
				} else {
					for (int i = 0; i < 8; i++) {
						int position = random.nextInt(items.length - i);
						MoviePo movie = items[position];
						list.add(movie);
						items[position] = items[items.length - i - 1];
						items[items.length - i - 1] = movie;
					}
				}
			}

		}
		return list;
	}

	/**
	 * Opens the detail screen for the tapped recommendation and finishes the current activity, so
	 * the new detail replaces this one instead of stacking on top of it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MoviePo realItem = (MoviePo) recommendAdapter.getItemAt(position);
			DetailFragment.launch(getActivity(), realItem.id, realItem.type,
					realItem.title, realItem.productId, realItem.is_vip, 0);
			getActivity().finish();
		}
	};

	/**
	 * Interrupting the thread makes a pending await throw, and run() then returns without posting
	 * to the handler.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RecommendProvider.getInstance().clear();
		if (loadWaitThread != null)
			loadWaitThread.interrupt();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Re-reads the play record only when both movie and episode list are present; otherwise the
	 * stored record is reused. A resumable record shows try in blue for types 2 and 3 and continue
	 * in green otherwise. Without one, the button is blue and reads play now for playable types,
	 * or try for the rest.
	 */
	@SuppressLint("ResourceAsColor")
	public void refreshPlayButton() {
		if (movie != null && episodeList != null)
			playRecord = recordManager.findPlayRecord(movie.id);
		if (playRecord != null && playRecord.movietiming != 0
				&& playRecord.movielength != playRecord.movietiming) {
			int type = getAuthorityType();
			if (type == 2 || type == 3) {
				playButton.setText(getString(R.string.play_try));
				setPlayButtonColor(R.color.btn_blue_text_color);
				playButton.setBackgroundResource(R.drawable.btn_blue_selector);
			} else {
				playButton.setText(getString(R.string.play_continue));
				setPlayButtonColor(R.color.btn_green_text_color);
				playButton.setBackgroundResource(R.drawable.btn_green_selector);
			}
		} else if (movie != null) {
			if (isPlayable())
				playButton.setText(getString(R.string.play_now));
			else
				playButton.setText(getString(R.string.play_try));
			setPlayButtonColor(R.color.btn_blue_text_color);
			playButton.setBackgroundResource(R.drawable.btn_blue_selector);
		}
	}

	/**
	 * Free (0) and granted (1) are the playable authority types.
	 */
	private boolean isPlayable() {
		int authorityType = getAuthorityType();
		return authorityType == 1 || authorityType == 0;
	}

	/**
	 * Loads a colour state list from an XML resource. Parse errors are printed, and the resulting
	 * value is still applied to the button.
	 */
	private void setPlayButtonColor(int resId) {
		XmlResourceParser parser = getResources().getXml(resId);
		ColorStateList colorList = null;
		try {
			colorList = ColorStateList.createFromXml(getResources(), parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		playButton.setTextColor(colorList);
	}

	/**
	 * Chooses the icon from the local favorite record store; onEpisodeListLoaded calls it once the
	 * episode list arrives.
	 */
	public void updateFavoriteIcon() {
		if (movie != null)
			if (recordManager.hasFavoriteRecord(movie.id)) {
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_selected);
			} else {
				favoriteButton
						.setImageResource(R.drawable.icon_info_bookmark_normal);
			}
	}

	/**
	 * EventBus delivery of the page load status. Only LOAD_COMPLETE wakes the waiting thread;
	 * other statuses are just recorded.
	 */
	public void onEvent(LoadStatus status) {
		dataLock.lock();
		try {
			loadStatus = status;
			if (status == LoadStatus.LOAD_COMPLETE) {
				loadCompleteCondition.signal();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dataLock.unlock();
		}
	}

	// 等待页面加载完成且推荐数据就绪后，通知界面显示推荐列表
	class LoadWaitThread extends Thread {
		/**
		 * The two waits happen under separate lock holds, and each wait is skipped when its
		 * condition already holds, e.g. when the list arrived before completion. Message 1 is the
		 * only one handleUiMessage acts on.
		 */
		@Override
		public void run() {
			dataLock.lock();
			try {
				if (loadStatus == LoadStatus.LOAD_ING)
					loadCompleteCondition.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} finally {
				dataLock.unlock();
			}

			dataLock.lock();
			try {
				if (recommendList == null)
					recommendReadyCondition.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			} finally {
				dataLock.unlock();
			}
			uiHandler.obtainMessage(1).sendToTarget();
		}
	}

	/**
	 * Runs on the handler's thread; hides the loading state and binds recommendList to the grid.
	 */
	private void handleUiMessage(Message message) {
		switch (message.what) {
			case 1:
				emptyView.hideLoading();
				emptyView.hide();
				guessLikeView.setVisibility(View.VISIBLE);
				recommendAdapter.setData(recommendList);
				recommendAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	/**
	 * Holds the fragment weakly so pending messages do not keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<DetailViewPagerFragment> fragmentRef;

		public UiHandler(DetailViewPagerFragment activity) {
			fragmentRef = new WeakReference<DetailViewPagerFragment>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			DetailViewPagerFragment targetFragment = fragmentRef.get();
			if (targetFragment != null) {
				targetFragment.handleUiMessage(message);
			}
		}
	}

}
