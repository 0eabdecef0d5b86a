/*
 * Lazily reads the partner's name and numeric id from a bundled asset and caches them in static
 * fields. Both getters trigger loadPartnerInfo while the id is still the -1 sentinel, so the first
 * call needs a Context and later calls return the cached values.
 */
package com.alnolia.pad.support.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.alnolia.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PartnerInfo {
	private static final Logger logger = Logger.getLogger(PartnerInfo.class);
	/**
	 * -1 doubles as the "not loaded" marker; if the asset yields no id, every getter call re-reads
	 * the file.
	 */
	public static int partnerId = -1;// 合作商ID，缺省为-1
	public static String partnerName = null;

	public static int getPartnerId(Context context) {
		if (partnerId == -1) {
			loadPartnerInfo(context);
		}
		return partnerId;
	}

	/**
	 * The name is only refreshed by the id check, so a name is returned without reloading once any
	 * id has been parsed.
	 */
	public static String getPartnerName(Context context) {
		if (partnerId == -1) {
			loadPartnerInfo(context);
		}
		return partnerName;
	}

	/**
	 * 从assets文件PartnerInfo.txt中获取partner信息
	 */
	public static void loadPartnerInfo(Context context) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		try {
			AssetManager assetManager = context.getAssets();
			String assetFile = "appconfig/PartnerInfo.txt";
			inputStream = assetManager.open(assetFile);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = reader.readLine();
			// Expects the first line as "name,0xHEX"; anything other than exactly two comma fields
			// leaves both values unchanged.
			String[] contents = line.split(",");
			if (contents != null && contents.length == 2) {
				partnerName = contents[0];
				if (contents[1] != null && !contents[1].equals("")) {
					String cont = contents[1].toUpperCase(Locale.US);
					// For "abc,0x1A" the upper-cased "0X1A" becomes "1A" and parses to 26; without
					// a "0X", indexOf gives -1, so substring(1) parses from the second character.
					String val = cont.substring(cont.indexOf("0X") + 2);
					partnerId = Integer.parseInt(val, 16);
				}
			}
		} catch (IOException e) {
			logger.error(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}

			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}

}
