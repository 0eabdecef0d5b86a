/*
 * Runs a movie's detail screen made of a basic-info child fragment and a pager child fragment, fed
 * by async requests and by events posted on the default EventBus. The first loadData reads the
 * launch arguments and requests the movie. When a MoviePo is posted while that request is pending,
 * the movie is shown and the authority, episode-list and recommendation requests start.
 * Episode-list, recommendation and authority events are cached and forwarded to the pager, and
 * later loadData calls replay the cached values into the children.
 */
package com.alnolia.pad.business.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.business.detail.request.AuthorityRequest;
import com.alnolia.pad.business.detail.request.EpisodeListRequest;
import com.alnolia.pad.business.detail.request.MovieDetailRequest;
import com.alnolia.pad.business.detail.request.RecommendRequest;
import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.kankan.pad.R;

import de.greenrobot.event.EventBus;

/**
 * @Description: 影片详情主界面
 */

public class DetailFragment extends BaseFragment
{
	private MoviePo movie;
	private AuthorityPo authority;
	private MovieBasicFragment basicFragment;
	private DetailViewPagerFragment pagerFragment;
	
	private int movieId;
	private int productId;
	private String vipFlag;
	private int fromModuleId;
	private String title;
	
	private EpisodeListPo episodeList;
	private RecommendEvent recommend;
	
	/**是否启动初始化...*/
	private boolean needsInit = true;
	/**是否正在等待影片数据请求返回的标记*/
	private boolean requesting;
	
	/**
	 * Packs the launch values into arguments under the keys readArguments reads, turning a null
	 * vip into an empty string, and opens this fragment in TransparentActivity.
	 */
	public static void launch (Activity activity, int movieId, int fromModuleId, 
			String title, int productId, String vip, int flags){
		Bundle args = new Bundle();
		args.putInt("movieid", movieId);
		args.putString("title", title);
		args.putInt("fromModuleId", fromModuleId);
		args.putInt("product_id", productId);
		args.putString("vip", vip == null ? "" : vip);
		TransparentActivity.start(activity, DetailFragment.class, args);
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registering lets the onEvent methods receive posted objects of their parameter types;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.createView(inflater, container, savedInstanceState, R.layout.detail);
	}

	@Override
	public void initViewProperty(View v)
	{
		// Both children are created fresh, and the pager gets a reference back to this fragment.
		basicFragment = new MovieBasicFragment();
		pagerFragment = new DetailViewPagerFragment();
		pagerFragment.setDetailFragment(this);
		
		getFragmentManager().beginTransaction().replace(R.id.detail_base_fragment, basicFragment)
			.replace(R.id.detail_pager_fragment, pagerFragment).commit();
	}

	@Override
	public void loadData()
	{
		
		// needsInit makes the argument read and the movie request happen only once. Later calls
		// push the cached movie, episodes, authority and recommendation back into the children,
		// and any of these may still be null if its event hasn't arrived.
		if(needsInit)
		{
			readArguments();
			needsInit = false;
			requestMovie();
		}
		else// 已初始化，重新绑定子视图数据
		{
			basicFragment.showMovie(movie);
			pagerFragment.setMovie(movie);
			pagerFragment.onEpisodeListLoaded(episodeList);
			pagerFragment.onAuthorityLoaded(authority);
			pagerFragment.onRecommendLoaded(recommend);
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// Clears the host title whenever the fragment becomes visible again.
		if(!hidden) TransparentActivity.setFragmentTitle(this, "");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Relies on initViewProperty having already created pagerFragment.
		pagerFragment.refreshPlayButton();
		pagerFragment.updateFavoriteIcon();
	}
	
	/**读取启动参数*/
	private void readArguments()
	{
		Bundle args = getArguments();
		if (args != null) {
			movieId = args.getInt("movieid");
			fromModuleId = args.getInt("fromModuleId");
			title = args.getString("title");
			productId = args.getInt("product_id");
			vipFlag = args.getString("vip");
			
			if (!TextUtils.isEmpty(title)) {
				// The title argument is parsed as HTML before it becomes the page title.
				setPageTitle(Html.fromHtml(title));
			}
		}
	}
	
	/**请求影片数据...*/
	private void requestMovie()
	{
		// Set before sending, so onEvent(MoviePo) and the error handler act only while this
		// request is pending.
		requesting = true;
		MovieDetailRequest request = new MovieDetailRequest();
		request.load(movieId, fromModuleId, productId);
		request.executeAsync();
	}
	
	public void onEvent(MoviePo movie) {
		// A MoviePo posted while no request is pending is ignored.
		if(requesting) {
			requesting = false;
			this.movie = movie;
			// The vip flag comes from the launch arguments, not from the response.
			this.movie.is_vip = vipFlag;
			// 展示影片基本信息
			basicFragment.showMovie(movie);
			pagerFragment.setMovie(movie);
			// The three follow-up requests start only once the movie is known; checkPurchase reads
			// its price.
			checkPurchase();
			loadEpisodeInfo();
			loadRecommend();
		}
	}
	
	/** 权限验证 */
	private void checkPurchase() {
		// 权限验证
		if (movie != null && movie.price > 0) {
			// Only priced movies are checked. A free one goes straight to the pager with a null
			// authority, and loadData later replays that same null because the field is never set.
			AuthorityRequest request = new AuthorityRequest(getActivity());
			request.setMovie(movie);
			request.executeAsync();
		} else {
			// 免费视频无需验证，直接按免费处理（显示下载按钮）
			pagerFragment.onAuthorityLoaded(null);
		}
	}
	
	/** 异步加载推荐数据 */
	private void loadRecommend() {
		RecommendRequest request = new RecommendRequest();
		request.setParams(movieId, fromModuleId);
		request.executeAsync();
	}
	
	/**
	 * 加载剧集数据..
	 */
	private void loadEpisodeInfo() {
		EpisodeListRequest request = new EpisodeListRequest();
		request.load(movieId, fromModuleId, productId);
		request.executeAsync();
	}
	
	public void onEvent(EpisodeListPo episodes)
	{
		this.episodeList = episodes;
		pagerFragment.onEpisodeListLoaded(episodes);
	}
	
	public void onEvent(RecommendEvent recommend)
	{
		this.recommend = recommend;
		pagerFragment.onRecommendLoaded(recommend);
	}
	
	public void onEvent(AuthorityPo authority)
	{
		this.authority = authority;
		pagerFragment.onAuthorityLoaded(authority);
	}
	
	public void onEvent(DetailErrorCode errorCode)
	{
		if (requesting)
		{
			requesting = false;
			// Handled only while the movie request is pending; an authority error leads to
			// checkAuthority, which may show the retry dialog.
			if (errorCode == DetailErrorCode.ERROR_CODE_AUTHORITY) {
				checkAuthority();
			} else if ( errorCode == DetailErrorCode.ERROR_CODE_MOVIE) {
			} else if ( errorCode == DetailErrorCode.ERROR_CODE_EPISODE) {
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/** 根据返回情况来显示dialog */
	protected void checkAuthority() {
		// No dialog appears unless a movie is loaded, the user is logged in and the movie has a
		// price above zero; then a missing authority or a nonzero rtn shows it.
		if (movie == null || !UserManager.getInstance().isLoggedIn() || movie.price <= 0 ) {return;}
		// 有相关错误
		if (authority == null || authority.rtn != 0) {
			showAuthorityDialog();
		}
	}
	
	// 权限验证失败提示
	private void showAuthorityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.tip));
		builder.setMessage(getString(R.string.authority_fail));
		// The dialog can't be cancelled, so the user must choose retry, which repeats the whole
		// movie request and its follow-ups, or cancel, which goes back.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.retry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestMovie();
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().onBackPressed();
					}
				});
		builder.create();
		builder.show();
	}

}
