/*
 * Callbacks for moving to the previous or next topic from a topic page.
 */
package com.alnolia.pad.business.topic;

public interface TopicNavigationListener {

  void onPrevious();

  void onNext();

}
