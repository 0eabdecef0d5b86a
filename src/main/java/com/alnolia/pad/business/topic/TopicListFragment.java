/*
 * Shows all topics in a grid. On activity creation it sets the title and, if the device is online,
 * fetches the topic list. The list is copied into the adapter's backing list and stored in
 * TopicDataManager for the topic pages. Tapping an item opens TopicActivity with its position, and
 * offline or failed loads are reported through CommonEmptyView.
 */
package com.alnolia.pad.business.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.alnolia.pad.business.homepage.HomePageFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.topic.po.TopicListPo;
import com.alnolia.pad.business.topic.po.TopicPo;
import com.alnolia.pad.business.topic.view.TopicListItemHView;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.HttpRequest.RequestListener;
import com.alnolia.pad.framework.view.HolderAdapter;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicListFragment extends BaseFragment implements OnItemClickListener {

  GridView gridView;
  CommonEmptyView emptyView;

  /**
   * The adapter holds this same list, so it is refilled in place and the adapter is notified,
   * rather than the list being replaced.
   */
  private ArrayList<TopicPo> topics;
  HolderAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_topic_list;
  }

  @Override
  public void initViewProperty(View view) {
    gridView = (GridView) view.findViewById(R.id.top_list);
    emptyView = (CommonEmptyView) view.findViewById(R.id.empty_view);
    topics = new ArrayList<TopicPo>();
    adapter = new HolderAdapter(getActivity());
    adapter.setData(topics);
    adapter.registerViewTypes(TopicListItemHView.class);
    gridView.setOnItemClickListener(this);
    gridView.setAdapter(adapter);
    // The empty view's button goes back to the home tab instead of retrying the load.
    emptyView.setRefreshBtnOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity) getActivity()).getNavigationView().selectHomeTab();
        ((MainActivity) getActivity()).showFragment(new HomePageFragment());
      }
    });
  }

  @Override
  public void loadData() {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Offline taps only show a toast and do not open the topic.
    if (!NetworkUtils.isNetworkAvailable()) {
      showToast("网络无连接");
      return;
    }
    Intent intent = new Intent(getActivity(), TopicActivity.class);
    // Only the grid position is passed, under the same "pos" key that TopicFragment reads from its
    // arguments.
    intent.putExtra("pos", position);
    startActivity(intent);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ((MainActivity) getActivity()).getTitleBar().setTitle2("专题");
    loadTopicList();
  }

  private void loadTopicList() {
    if (NetworkUtils.isNetworkAvailable()) {
      new TopicListLoader().executeAsync();
    } else {
      emptyView.show();
      emptyView.hideLoading();
      emptyView.showNotice();
      emptyView.showRefreshButton();
      emptyView.setTopText(R.string.net_error_top_empty_notice);
      emptyView.setBottomText(R.string.net_error_bottom_empty_notice);
    }
  }

  class TopicListLoader extends HttpRequest implements RequestListener {

    public TopicListLoader() {
      setListener(this);
    }

    @Override
    public void onStart(HttpRequest req) {
      // The URL is fixed; the loading spinner replaces any previous notice or refresh button.
      req.setUrl("http://api.example/kktv/topic_list.json");
      emptyView.show();
      emptyView.showLoading();
      emptyView.hideRefreshButton();
      emptyView.hideNotice();
    }

    @Override
    public void onResponse(int status, String responseBody, HttpRequest req) {
      TopicListPo topicList = req.parseJson(TopicListPo.class);
      // A null or empty data array counts as failure, so the grid contents and the stored list
      // stay as they were.
      if (topicList != null && topicList.data != null && topicList.data.length > 0) {
        topics.clear();
        topics.addAll(Arrays.asList(topicList.data));
        // Stored globally so that TopicFragment can compare its position against getTopicCount to
        // hide the next arrow on the last topic.
        TopicDataManager.getInstance().setTopicList(topicList);
        adapter.notifyDataSetChanged();
        emptyView.hide();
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
