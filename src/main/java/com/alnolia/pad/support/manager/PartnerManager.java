/*
 * Reads a partner name and a hexadecimal partner id from a bundled asset, caching both in public
 * statics. Both getters load lazily, keyed on partnerId still being -1, so a file whose id does
 * not parse into the field is read again on every call.
 */
package com.alnolia.pad.support.manager;

import android.content.Context;

import com.alnolia.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PartnerManager {
    private static final Logger logger = Logger.getLogger(PartnerManager.class);
    public static String partnerName = null;
    public static int partnerId = -1;

    public PartnerManager() {
    }

    public static int getPartnerId(Context context) {
        if (partnerId == -1) {
            loadPartnerInfo(context);
        }

        return partnerId;
    }

    public static String getPartnerName(Context context) {
        // Checks the id, not the name, so a loaded name with no id still triggers a reload.
        if (partnerId == -1) {
            loadPartnerInfo(context);
        }

        return partnerName;
    }

    public static void loadPartnerInfo(Context context) {
        InputStream stream = null;
        BufferedReader reader = null;

        try {
            stream = context.getAssets().open("appconfig/PartnerInfo.txt");
            reader = new BufferedReader(new InputStreamReader(stream));
            // expected line: <partner name>,0x<hex partner id>
            String[] parts = reader.readLine().split(",");
            if (parts != null && parts.length == 2) {
                partnerName = parts[0];
                if (parts[1] != null && !parts[1].equals("")) {
                    // Only the id part is uppercased. For a line like name,0x1a it becomes 0X1A,
                    // indexOf gives 0, the substring is 1A and radix 16 yields 26. Without 0X,
                    // indexOf is -1 and parsing starts at the second character.
                    String idText = parts[1].toUpperCase(Locale.US);
                    partnerId = Integer.parseInt(idText.substring(idText.indexOf("0X") + 2), 16);
                }
            }
        } catch (IOException e) {
            logger.error(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }
}
