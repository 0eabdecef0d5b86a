/*
 * Shows one topic: it fetches the topic's JSON by id, scales a wide background image to screen
 * height, and fills a horizontal row of movie cards. Its two horizontal scroll views are linked,
 * so dragging either one moves the other in proportion. Arguments read in onCreate (id, pos,
 * single) decide which previous/next arrows show; the arrows only call the
 * TopicNavigationListener, and back finishes the activity. TopicLoader drives loading: onStart
 * shows the spinner and sets the URL, and onResponse stores the topic, requests the background and
 * builds the movie views. CommonEmptyView stays up until the background image completes, fails or
 * is cancelled.
 */
package com.alnolia.pad.business.topic;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.topic.po.TopicMoviePo;
import com.alnolia.pad.business.topic.po.TopicPo;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.HttpRequest.RequestListener;
import com.alnolia.pad.support.network.DeviceUtils;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.alnolia.pad.support.widget.ObservableHorizontalScrollView;
import com.alnolia.pad.support.widget.ObservableHorizontalScrollView.OnScrollListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyvolio.kankan.pad.R;

import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class TopicFragment extends BaseFragment implements OnTouchListener, OnScrollListener {

  /**
   * View references bound in initViewProperty; methods that touch them assume it has already run.
   */
  CommonEmptyView emptyView;
  ImageButton previousButton;
  ImageButton nextButton;
  ObservableHorizontalScrollView backgroundScrollView;
  ImageView backgroundImage;
  ObservableHorizontalScrollView movieListScrollView;
  LinearLayout movieContainer;

  /**
   * Set from the fragment arguments in onCreate; position is used only to decide arrow visibility,
   * and singleMode hides both arrows.
   */
  private String topicId;
  private int position;
  private boolean singleMode = false;

  private TopicPo topic;
  private LayoutInflater inflater;
  /**
   * Set only in showBackgroundBitmap, so it is 0 until the background image has loaded.
   */
  private int screenWidth;
  /**
   * Content widths of each scroll view's child, measured lazily on the first linked scroll and
   * then cached; a value of 0 or less triggers a fresh measurement.
   */
  private int bgWidth;
  private int movieListWidth;
  /**
   * Mark which scroll view the user last touched; only that view's scroll events are propagated,
   * so scroll events from the other view, such as those caused by its programmatic scrollTo, are
   * ignored instead of echoing back.
   */
  private boolean bgScrolling = false;
  private boolean movieListScrolling = false;
  /**
   * Optional; when it is null, the arrow taps do nothing.
   */
  private TopicNavigationListener navigationListener;

  public void setNavigationListener(TopicNavigationListener listener) {
    navigationListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, topicId stays null, which onActivityCreated checks.
    Bundle extras = getArguments();
    if (extras != null) {
      topicId = extras.getString("id", null);
      position = extras.getInt("pos");
      singleMode = extras.getBoolean("single", false);
    }
    // Cached for createMovieView, which inflates one item per movie.
    inflater = getActivity().getLayoutInflater();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_topic;
  }

  @Override
  public void initViewProperty(View view) {
    emptyView = (CommonEmptyView) view.findViewById(R.id.empty_view);
    previousButton = (ImageButton) view.findViewById(R.id.topic_ib_previous);
    nextButton = (ImageButton) view.findViewById(R.id.topic_ib_next);
    backgroundScrollView = (ObservableHorizontalScrollView) view.findViewById(R.id.topic_scrollview_bg);
    backgroundImage = (ImageView) view.findViewById(R.id.topic_iv_scrollbg);
    movieListScrollView = (ObservableHorizontalScrollView) view.findViewById(R.id.topic_scrollview_movielist);
    movieContainer = (LinearLayout) view.findViewById(R.id.topic_movie_container);

    // Example: with 5 topics, pos 0 hides previous, pos 4 hides next and pos 2 shows both; with 1
    // topic, both arrows are hidden.
    if (singleMode) {
      previousButton.setVisibility(View.GONE);
      nextButton.setVisibility(View.GONE);
    } else {
      if (position == 0) {
        previousButton.setVisibility(View.GONE);
      } else {
        previousButton.setVisibility(View.VISIBLE);
      }
      if (position == TopicDataManager.getInstance().getTopicCount() - 1) {
        nextButton.setVisibility(View.GONE);
      } else {
        nextButton.setVisibility(View.VISIBLE);
      }
    }

    backgroundScrollView.setSmoothScrollingEnabled(true);
    movieListScrollView.setSmoothScrollingEnabled(true);
    // Both views report scroll and touch events here; onTouch records which view is driving, and
    // onScrollChanged mirrors that view onto the other.
    backgroundScrollView.setOnScrollListener(this);
    movieListScrollView.setOnScrollListener(this);
    backgroundScrollView.setOnTouchListener(this);
    movieListScrollView.setOnTouchListener(this);

    // Retry repeats the same network check and request.
    emptyView.setRefreshBtnOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loadTopicData();
      }
    });

    previousButton.setOnClickListener(clickListener);
    nextButton.setOnClickListener(clickListener);
    view.findViewById(R.id.topic_ib_back).setOnClickListener(clickListener);
  }

  @Override
  public void loadData() {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (topicId == null) {
      getActivity().finish();
    }
    loadTopicData();
  }

  /**
   * One listener serves the three buttons and dispatches on view id.
   */
  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.topic_ib_back:
          closeTopic();
          break;
        case R.id.topic_ib_previous:
          previousTopic();
          break;
        case R.id.topic_ib_next:
          nextTopic();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Finishes the hosting activity rather than popping the fragment.
   */
  void closeTopic() {
    getActivity().finish();
  }

  /**
   * Navigation is delegated; the fragment itself neither changes topicId nor reloads.
   */
  void previousTopic() {
    if (navigationListener != null) {
      navigationListener.onPrevious();
    }
  }

  void nextTopic() {
    if (navigationListener != null) {
      navigationListener.onNext();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Runs for every touch event on either scroll view and only flips the driving flags.
    switch (v.getId()) {
      case R.id.topic_scrollview_bg:
        bgScrolling = true;
        movieListScrolling = false;
        break;
      case R.id.topic_scrollview_movielist:
        bgScrolling = false;
        movieListScrolling = true;
        break;
      default:
        break;
    }
    // Returning false leaves the event unconsumed, so the scroll view still performs its own
    // scrolling.
    return false;
  }

  @Override
  public void onScrollChanged(ObservableHorizontalScrollView view, int x, int oldx, int y, int oldy) {
    if (view == null) {
      return;
    }
    // the scroll view the user touched drives the other one proportionally
    int scrollx;
    switch (view.getId()) {
      case R.id.topic_scrollview_bg:
        if (bgScrolling) {
          // getChildAt(0) is each scroll view's single content child, and its width is read here
          // rather than at layout time.
          if (bgWidth <= 0) {
            bgWidth = backgroundScrollView.getChildAt(0).getWidth();
          }
          if (movieListWidth <= 0) {
            movieListWidth = movieListScrollView.getChildAt(0).getWidth();
          }
          // Maps the background offset onto the movie list's scroll range: with bgWidth 3000,
          // movieListWidth 2000, screenWidth 1000 and x 1000, this gives 1000 * 1000 / 2000 = 500,
          // so both views sit the same fraction through their range.
          scrollx = (int) ((movieListWidth - screenWidth) * x * 1.0f / (bgWidth - screenWidth));
          movieListScrollView.scrollTo(scrollx, 0);
        }
        break;
      case R.id.topic_scrollview_movielist:
        if (movieListScrolling) {
          if (bgWidth <= 0) {
            bgWidth = backgroundScrollView.getChildAt(0).getWidth();
          }
          if (movieListWidth <= 0) {
            movieListWidth = movieListScrollView.getChildAt(0).getWidth();
          }
          // Inverse mapping: with the same widths and the movie list at x 500, this gives 2000 *
          // 500 / 1000 = 1000 on the background.
          scrollx = (int) ((bgWidth - screenWidth) * x * 1.0f / (movieListWidth - screenWidth));
          backgroundScrollView.scrollTo(scrollx, 0);
        }
        break;
      default:
        break;
    }
  }

  private void loadTopicData() {
    // When offline, no request is sent; the empty view shows the network error texts together with
    // a refresh button.
    if (NetworkUtils.isNetworkAvailable()) {
      new TopicLoader().executeAsync();
    } else {
      emptyView.show();
      emptyView.hideLoading();
      emptyView.showNotice();
      emptyView.showRefreshButton();
      emptyView.setTopText(R.string.net_error_top_empty_notice);
      emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
    }
  }

  private void loadBackgroundImage(final String imageUrl) {
    // The bitmap is loaded without a target view so that showBackgroundBitmap can size the
    // ImageView first; completion, failure and cancellation all hide the empty view.
    ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {

      @Override
      public void onLoadingStarted(String imageUri, View view) {
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Each callback is posted to the UI thread; once the fragment is detached, getActivity
        // returns null and the update is dropped.
        runOnUiThreadIfAttached(getActivity(), new Runnable() {
          @Override
          public void run() {
            emptyView.hide();
          }
        });
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
        runOnUiThreadIfAttached(getActivity(), new Runnable() {
          @Override
          public void run() {
            emptyView.hide();
            showBackgroundBitmap(imageUrl, bitmap);
          }
        });
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        runOnUiThreadIfAttached(getActivity(), new Runnable() {
          @Override
          public void run() {
            emptyView.hide();
          }
        });
      }
    });
  }

  private void runOnUiThreadIfAttached(Activity activity, Runnable runnable) {
    if (activity != null) {
      activity.runOnUiThread(runnable);
    }
  }

  /**
   * Scales the image to full screen height while keeping its aspect ratio: a 2000x1000 bitmap on
   * an 800-pixel-high screen gets width 2000 * 800 / 1000 = 1600.
   */
  private void showBackgroundBitmap(String imageUrl, Bitmap bitmap) {
    DisplayMetrics dm = DeviceUtils.getDisplayMetrics();
    int layoutParamsWidth;
    int layoutParamsHeight = dm.heightPixels;
    int oriWidth = bitmap.getWidth();
    int oriHeight = bitmap.getHeight();
    layoutParamsWidth = (int) (oriWidth * layoutParamsHeight * 1.0f / oriHeight);
    // Also records screenWidth, which the linked scrolling needs to compute both scroll ranges.
    screenWidth = dm.widthPixels;
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(layoutParamsWidth, layoutParamsHeight);
    backgroundImage.setLayoutParams(params);
    // FIT_XY does not distort the image, because the layout size already has the bitmap's aspect
    // ratio.
    backgroundImage.setScaleType(ScaleType.FIT_XY);
    backgroundImage.setImageBitmap(bitmap);
  }

  private void populateMovies() {
    // Also keeps getResources below from being called while the fragment is detached, where it
    // would throw.
    if (!isAdded()) { // 界面已销毁
      return;
    }

    TopicMoviePo[] movieList = topic.data;
    // A null or empty movie array returns early and leaves any existing items in place.
    if (movieList == null || movieList.length <= 0) {
      return;
    }

    // Cleared first so that a second response does not duplicate the cards.
    movieContainer.removeAllViews();
    for (int i = 0; i < movieList.length; i++) {
      // Only items after the first get a left margin, so the spacing falls between cards and not
      // before the first one.
      if (i == 0) {
        movieContainer.addView(createMovieView(movieList[i]));
      } else {
        LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.topic_movielist_horizontal_spacing);
        movieContainer.addView(createMovieView(movieList[i]), params);
      }
    }
  }

  private View createMovieView(final TopicMoviePo movie) {
    // Inflated without a parent; populateMovies supplies layout params when it adds the item.
    LinearLayout item = (LinearLayout) inflater.inflate(R.layout.topic_movie_item, null);

    ImageView posterView = (ImageView) item.findViewById(R.id.topic_movie_iv_poster);
    posterView.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Offline taps only show a toast and do not open the detail screen.
        if (!NetworkUtils.isNetworkAvailable()) {
          showToast("网络无连接");
          return;
        }
        DetailFragment.launch(getActivity(), Integer.valueOf(movie.id), movie.type, movie.title, -1, "", 0);
      }
    });
    ImageLoader.getInstance().displayImage(movie.getPosterUrl(), posterView);

    TextView titleView = (TextView) item.findViewById(R.id.topic_movie_tv_title);
    // Html.fromHtml renders any markup and entities in the title.
    titleView.setText(Html.fromHtml(movie.title));

    TextView scoreView = (TextView) item.findViewById(R.id.topic_movie_tv_score);
    // Only a null score hides the view; an empty string still leaves it visible.
    if (movie.score == null) {
      scoreView.setVisibility(View.GONE);
    } else {
      scoreView.setText(movie.score);
    }

    return item;
  }

  /**
   * One-shot request that is its own listener: onStart switches the UI to loading and sets the URL
   * before the request goes out, and onResponse handles the body.
   */
  class TopicLoader extends HttpRequest implements RequestListener {

    public TopicLoader() {
      setListener(this);
    }

    @Override
    public void onStart(HttpRequest req) {
      emptyView.show();
      emptyView.showLoading();
      emptyView.hideNotice();
      emptyView.hideRefreshButton();

      // topicId is inserted into the path with %s; Locale.US keeps the formatting independent of
      // the device locale.
      req.setUrl(String.format(Locale.US, "http://api.example/android/topic/%s.json", topicId));
    }

    @Override
    public void onResponse(int status, String responseBody, HttpRequest req) {
      // Success is judged only by whether parseJson returns a TopicPo; a null result shows the
      // empty notice with no refresh button.
      TopicPo topic = req.parseJson(TopicPo.class);
      if (topic != null) {
        TopicFragment.this.topic = topic;
        // The background loads asynchronously while the movies are built at once, so the cards can
        // appear before the image does.
        loadBackgroundImage(TopicFragment.this.topic.kktv_big_photo);
        populateMovies();
      } else {
        emptyView.show();
        emptyView.hideLoading();
        emptyView.showNotice();
        emptyView.hideRefreshButton();
        emptyView.setTopText(R.string.channel_empty);
      }
    }
  }

}
