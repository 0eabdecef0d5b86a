/*
 * Accumulates a URL string and appends parameters either as query pairs or as comma-separated path
 * segments, depending on the mode given at construction.
 */
package com.alnolia.pad.support.widget;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestBuilder {
	private int mode;
	private String url;

	public RequestBuilder(String url, int mode) {
		this.url = url;
		this.mode = mode;
	}

	public void appendParam(String name, String value) {
		// Mode 0 rebuilds the URL through Uri, which encodes the pair into the query; any other
		// mode appends name,value/ with only the value encoded, so id and "a b" give id,a+b/.
		if (mode == 0) {
			url = Uri.parse(url).buildUpon()
					.appendQueryParameter(name, value).build().toString();

		} else {
			try {
				url += name + "," + URLEncoder.encode(value, "UTF-8") + "/";
			} catch (UnsupportedEncodingException e) {
				url += name + "," + value + "/";
			}
		}
	}

	public void appendParam(String name, int value) {
		appendParam(name, Integer.toString(value));
	}

	@Override
	public String toString() {
		return url;
	}
}
