/*
 * Describes one episode made of parts, each part holding its play URLs by profile. The
 * constructors size the arrays and the add methods fill them by position, so slots may stay null.
 * Every URL lookup goes through getURLS, which drops those nulls.
 */
package com.alnolia.pad.framework.data.commonpo;

import com.alnolia.pad.framework.data.SelectableItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 单集：its parts (分段), each with one URL per profile (清晰度).
 */
public class EpisodePo extends SelectableItem implements Serializable {

    public int index;
    public String title;
    public String label;
    /** 预告 */
    public boolean advance;
    public String year;
    public String month;
    public String date;
    public PartPo[] parts;

    public EpisodePo() {
    }

    public EpisodePo(int partCount) {
        // Slots start as null; addPart needs a position below partCount, and after the no-argument
        // constructor parts is null.
        parts = new PartPo[partCount];
    }

    public void addPart(PartPo part, int position) {
        parts[position] = part;
    }

    /** The part whose index is the given one, or null. */
    public PartPo getPartByIndex(int index) {
        if (parts != null) {
            for (PartPo part : parts) {
                // Matches the part's own index field, not its place in the array; the first match
                // wins.
                if (part != null && part.index == index) {
                    return part;
                }
            }
        }
        return null;
    }

    public static class PartPo implements Serializable {

        public int id;
        public int index;
        public String screen_shot;
        /** the URL for devices that cannot play the others */
        public UrlPo mLowDeviceURL;
        public UrlPo[] urls;

        public PartPo() {
        }

        public PartPo(int urlCount) {
            urls = new UrlPo[urlCount];
        }

        public void addURL(UrlPo url, int position) {
            urls[position] = url;
        }

        public List<UrlPo> getURLS() {
            List<UrlPo> list = new ArrayList<UrlPo>();
            if (urls != null) {
                for (UrlPo url : urls) {
                    if (url != null) {
                        list.add(url);
                    }
                }
            }
            return list;
        }

        public Set<Integer> getProfiles() {
            // LinkedHashSet removes repeated profiles and keeps the order in which the URLs
            // appear: URLs with profiles 2, 1, 2 give {2, 1}.
            Set<Integer> profiles = new LinkedHashSet<Integer>();
            for (UrlPo url : getURLS()) {
                profiles.add(url.profile);
            }
            return profiles;
        }

        public UrlPo getURLByProfile(int profile) {
            // Returns the first URL with that profile, or null when no URL has it.
            for (UrlPo url : getURLS()) {
                if (url.profile == profile) {
                    return url;
                }
            }
            return null;
        }

        /** As getURLByProfile, with an empty UrlPo (no url, size 0) in place of none. */
        public UrlPo getURLByProfileSafe(int profile) {
            UrlPo url = getURLByProfile(profile);
            // The fallback UrlPo has profile 0, url null and file_size 0. It is a new object on
            // each call, so writing to it changes no part.
            return url != null ? url : new UrlPo();
        }

        public static class UrlPo implements Serializable {
            /** 清晰度 */
            public int profile;
            public String url;
            public long file_size;
        }
    }
}
