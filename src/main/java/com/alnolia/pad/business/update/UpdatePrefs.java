/*
 * Keeps the latest version name and its change notes in Prefs under fixed keys. The getters return
 * "" when nothing is stored, and the changes are stored as one newline-joined string.
 */
package com.alnolia.pad.business.update;

import com.alnolia.pad.support.config.Prefs;

public class UpdatePrefs {

    public static String getLatestVersion() {
        return Prefs.getString("prefkey.update.latestversion", "");
    }

    public static void setLatestVersion(String version) {
        Prefs.putString2("prefkey.update.latestversion", version);
    }

    public static void setChanges(String[] changes) {
        Prefs.putString2("prefkey.update.changes", joinChanges(changes));
    }

    public static String getChanges() {
        return Prefs.getString("prefkey.update.changes", "");
    }

    /**
     * Example: {"a","b","c"} becomes "a\nb\nc", and null or empty becomes "". Unlike the dialog
     * text, the lines are not numbered.
     */
    private static String joinChanges(String[] changes) {
        String changesString = "";
        if (changes != null && changes.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(changes[0]);
            if (changes.length > 1) {
                for (int i = 1; i < changes.length; i++) {
                    sb.append("\n").append(changes[i]);
                }
            }
            changesString = sb.toString();
        }
        return changesString;
    }
}
