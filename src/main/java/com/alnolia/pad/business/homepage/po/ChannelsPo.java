/*
 * Describes the channel list: a version string and an array of channel entries. Each entry reads
 * its channel type and sort order lazily from its url. The first getChannelType or getSort call
 * parses the url path, unless a type or sort is already set.
 */
package com.alnolia.pad.business.homepage.po;

import android.net.Uri;
import android.text.TextUtils;

import com.alnolia.pad.framework.data.SelectableItem;

public class ChannelsPo extends SelectableItem {

	public String apiVersion;
	public ChannelItemPo[] data;

	public static final class ChannelItemPo extends SelectableItem {
		public String title;
		public String iconNormal;
		public String iconChecked;
		public String url;
		public String customChannel; // 是否是后续添加
		private String channelType;
		private String sort;

		public void setChannelType(String channelType) {
			this.channelType = channelType;
		}

		/**
		 * The type may come from setChannelType or from parsing the url path.
		 */
		public String getChannelType() {
			parseUrl();
			return channelType;
		}

		public String getSort() {
			parseUrl();
			return sort;
		}

		/**
		 * A channel counts as default when customChannel is empty, or when it is "0"
		 * (case-insensitive).
		 */
		public boolean isDefaultChannel() {
			return TextUtils.isEmpty(customChannel)
					|| customChannel.equalsIgnoreCase("0");
		}

		private void parseUrl() {
			// Parsing runs only while both values are empty, so a type set through setChannelType
			// stops sort from ever being read from the url. For example, the path
			// "/x/sort,new/type,5" gives sort "new" and type "5".
			if (TextUtils.isEmpty(sort) && TextUtils.isEmpty(channelType)) {
				if (!TextUtils.isEmpty(url)) {
					String path = Uri.parse(url).getPath();
					String sortFragment;
					String typeFragment;
					String[] paramArr = path.split("/");
					if (paramArr != null) {
						for (final String param : paramArr) {
							if (!TextUtils.isEmpty(param)) {
								if (param.startsWith("sort")) {
									sortFragment = param;
									sort = extractValue(sortFragment);
								} else if (param.startsWith("type")) {
									typeFragment = param;
									channelType = extractValue(typeFragment);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Returns the second comma-separated piece of the fragment. It returns null when the
		 * fragment is empty or has no comma, and any pieces after the second are ignored.
		 */
		private String extractValue(String fragment) {
			String value = null;
			if (!TextUtils.isEmpty(fragment)) {
				String[] fragmentArr = fragment.split(",");
				if (fragmentArr != null) {
					if (fragmentArr.length >= 2) {
						value = fragmentArr[1];
					}
				}
			}
			return value;
		}

	}
}
