/*
 * Binds the four views of HomePageItemView by id from its inflated layout in inject, and clears
 * the references in reset.
 */
package com.alnolia.pad.business.homepage;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.cyvolio.kankan.pad.R;

public class HomePageItemView$$ViewInjector {
  public static void inject(Finder finder, final HomePageItemView target, Object source) {
    // findRequiredView fails when an id is missing, so the layout must contain poster, title,
    // score and intro.
    target.poster = (ImageView) finder.findRequiredView(source, R.id.poster, "field 'poster'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.score = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.intro = (TextView) finder.findRequiredView(source, R.id.intro, "field 'intro'");
  }

  public static void reset(HomePageItemView target) {
    target.poster = null;
    target.title = null;
    target.score = null;
    target.intro = null;
  }
}
