package com.alnolia.pad.business.homepage;

import butterknife.ButterKnife.Finder;

import com.cyvolio.kankan.pad.R;

public class PerPageFragment$$ViewInjector {
  public static void inject(Finder finder, final PerPageFragment target, Object source) {
    // The per_page_fragment_layout must contain a MetroContainer with id container, because
    // loadData uses it directly.
    target.container = (MetroContainer) finder.findRequiredView(source, R.id.container, "field 'container'");
  }

  public static void reset(PerPageFragment target) {
    target.container = null;
  }
}
