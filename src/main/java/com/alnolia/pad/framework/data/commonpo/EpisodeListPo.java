/*
 * Holds a series' episode list, which is filled slot by slot after the array has been sized. Its
 * lookups walk every episode and each episode's parts, skipping empty slots.
 */
package com.alnolia.pad.framework.data.commonpo;

import java.io.Serializable;

/**
 * 剧集列表
 */
public class EpisodeListPo implements Serializable {

    public int id;
    public int type;
    public int productId;
    public String title;
    public String label;
    public String posterUrl;
    public int displayType2;
    public boolean downloadable;
    public EpisodePo[] episodes;

    public EpisodeListPo() {
    }

    /**
     * Slots start as null, and addEpisode must be given an index below size. The no-argument
     * constructor leaves episodes null, so addEpisode would throw.
     */
    public EpisodeListPo(int size) {
        episodes = new EpisodePo[size];
    }

    public void addEpisode(EpisodePo episode, int index) {
        episodes[index] = episode;
    }

    /** Playable when some episode has a part with a URL. */
    public boolean isSupportPlay() {
        if (episodes != null) {
            for (EpisodePo episode : episodes) {
                if (episode != null && episode.parts != null) {
                    for (EpisodePo.PartPo part : episode.parts) {
                        // getURLS drops null URL slots, so a part counts only if it holds at least
                        // one non-null UrlPo.
                        if (part != null && !part.getURLS().isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public EpisodePo getEpisodeByPartId(int partId) {
        if (episodes != null) {
            for (EpisodePo episode : episodes) {
                if (episode != null && episode.parts != null) {
                    for (EpisodePo.PartPo part : episode.parts) {
                        // Matches the part's id, not its index; the first episode holding that
                        // part is returned.
                        if (part != null && part.id == partId) {
                            return episode;
                        }
                    }
                }
            }
        }
        return null;
    }
}
