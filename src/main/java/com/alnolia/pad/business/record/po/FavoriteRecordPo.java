/*
 * Favourite record stored in table favoriteRecord, adding episode counts and the time the item was
 * stored to the shared record columns. Sorting puts the newest storetime first. Two factories
 * build instances for local use, and both return null for a movieid of zero or below.
 */
package com.alnolia.pad.business.record.po;

import com.alnolia.pad.support.config.ChannelConstants.ChannelTable;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("favoriteRecord")
public class FavoriteRecordPo extends BaseRecordPo implements Comparable<FavoriteRecordPo> {

    @Column("episodeCount")
    public int episodeCount;
    @Column("totalEpisodeCount")
    public int totalEpisodeCount;
    @Column("storetime")
    public long storetime;

    /**
     * 降序，都是从新到旧
     */
    @Override
    public int compareTo(FavoriteRecordPo another) {
        // Returns 1 when another is newer, so sorting storetimes 100, 300, 200 gives 300, 200,
        // 100; comparing rather than subtracting avoids narrowing a long difference to the int
        // result.
        return another.storetime > storetime ? 1 : another.storetime < storetime ? -1 : 0;
    }

    /**
     * Minimal instance carrying only ids, view type and charge; callers must handle the null
     * return.
     */
    public static FavoriteRecordPo newInstance(long movieid, long subid, String viewtype,
            final int charge) {
        FavoriteRecordPo po = new FavoriteRecordPo();
        if (movieid <= 0) {
            po = null;
        } else {
            po.movieid = movieid;
            po.subid = subid;
            po.viewtype = viewtype;
            po.charge = charge;
        }
        return po;
    }

    public static FavoriteRecordPo newInstance(String action, long movieid, String title,
            int type, int productId, int totalEpisodeCount, int episodeCount, long storetime,
            String poster, String definition, int charge) {
        FavoriteRecordPo po = new FavoriteRecordPo();
        if (movieid <= 0) {
            po = null;
        } else {
            po.movieid = movieid;
            po.action = action;
            po.movietitle = title;
            po.type = type;
            po.productid = productId;
            po.totalEpisodeCount = totalEpisodeCount;
            po.episodeCount = episodeCount;
            po.verbigposter = poster;
            po.resolution = definition;
            po.charge = charge;
            po.storetime = storetime;
            // The view type comes from the channel type, not from an argument: special channels
            // get short, all others long.
            if (ChannelTable.isSpecialChannel(type)) {
                po.viewtype = VIEWTYPE_SHORT;
            } else {
                po.viewtype = VIEWTYPE_LONG;
            }
        }
        return po;

    }

}
