/*
 * Page hooks, called in this order: set up views, then load data.
 */
package com.alnolia.pad.framework;

import android.view.View;

interface PageInitializer {

	void initViewProperty(View rootView);

	void loadData();
}
