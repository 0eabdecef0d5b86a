/*
 * Fetches the filter and order definition for one channel type, using a JSON endpoint for "vip"
 * and a path-parameter list endpoint for every other type. onStart builds the URL and, for "vip",
 * adds the signed-in user's cookies; onResponse parses the body into a CategoryPo, stores it in
 * CategoryHolder, posts it on EventBus and signals the handler. The handler receives 2 when the
 * request starts, 0 after a category was stored and 1 when parsing produced nothing.
 */
package com.alnolia.pad.business.channel.loader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.alnolia.pad.business.channel.category.CategoryHolder;
import com.alnolia.pad.business.channel.playback.PoConverter;
import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.VipCategoryPo;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.AppInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 获取分类.
 */
public class CategoryLoader extends HttpRequest implements HttpRequest.RequestListener {

	private Context context;
	private String categoryType;
	private Handler handler;
	
	public CategoryLoader(Context context, Handler handler, String categoryType) {
		this.context = context;
		this.handler = handler;
		this.categoryType = categoryType;
		setListener(this);
	}
	
	@Override
	public void onStart(HttpRequest request) {
		handler.obtainMessage(2).sendToTarget();
		String osVersion = Build.VERSION.RELEASE;
		String productVersion = AppInfo.getVersionName(context);
		// The non-vip URL packs the type, the fixed "apad" tag, the OS release and the app version
		// name into comma-separated path segments; Locale.US keeps String.format from localizing
		// anything it writes.
		String categoryUrl = "vip".equals(categoryType) ? "https://busi.vip.video.example/mobile/getCategoryList?onlyjson=1" 
		        : String.format(Locale.US, "http://list.pad.video.example/common_mobile_list/act,0/type,%s/os,%s/osver,%s/productver,%s/", categoryType, "apad", osVersion, productVersion);
		setUrl(categoryUrl);
		
		// Cookies are added only when a user object exists; with nobody signed in the vip request
		// goes out without them.
		if ("vip".equals(categoryType) && UserManager.getInstance() != null) {
            UserPo userPo = UserManager.getInstance().getUser();
            if (userPo != null) {
                addCookie("userid", String.valueOf(userPo.userID));
                addCookie("sessionid", userPo.sessionID);
                addCookie("clientoperationid", String.valueOf(ChannelConstants.channelLimit));
                addCookie("jumpkey", userPo.jumpKey);
            }
        }
	}

	@Override
	public void onResponse(int statusCode, String responseBody, HttpRequest request) {
		// A cancelled request ends here silently, so the handler has seen message 2 but never gets
		// 0 or 1.
		if (isCancelled()) {
			return;
		}
		CategoryPo categoryPo = null;
		// The vip body has its own shape and is converted by PoConverter.toCategoryPo, so
		// everything after this point handles a single CategoryPo form.
		if ("vip".equals(categoryType)) {
			VipCategoryPo vipCategoryPo = parseJson(VipCategoryPo.class);
			categoryPo = null;
			if (vipCategoryPo != null) {
				categoryPo = PoConverter.toCategoryPo(vipCategoryPo);
			}
		} else {
			categoryPo = request.parseJson(CategoryPo.class);
		}
		if (categoryPo != null) {
			// For "movie" the default of the "status" filter moves from its first value to its
			// second, so that filter must hold at least two values.
			if ("movie".equals(categoryType)) {
				for (int i = 0; i < categoryPo.data.filters.length; i++) {
					 FilterPo filter = categoryPo.data.filters[i];
					if ("status".equals(filter.name)) {
						filter.values[0].defaults = false;
						filter.values[1].defaults = true;
					}
				}
			}
			// The category is stored before it is posted, so subscribers and later MovieListLoader
			// instances reading CategoryHolder already see the new one.
			CategoryHolder.getInstance().setCategory(categoryPo);
			EventBus.getDefault().post(categoryPo);
			handler.obtainMessage(0).sendToTarget();
		} else {
			handler.obtainMessage(1).sendToTarget();
		}
		
	}
}
