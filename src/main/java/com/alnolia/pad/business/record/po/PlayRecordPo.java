/*
 * Play-history record stored in table playRecord, adding playback position (movietiming), total
 * length and the time it was played. Records sort newest playtime first, toMovie converts one into
 * a MoviePo, and newInstance builds a record from player state. It returns null when movieid is
 * zero or below.
 */
package com.alnolia.pad.business.record.po;

import com.alnolia.pad.framework.data.commonpo.MoviePo;

import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("playRecord")
public class PlayRecordPo extends BaseRecordPo implements Comparable<PlayRecordPo> {

    @Column("movietiming")
    public long movietiming;
    @Column("movielength")
    public long movielength;
    @Column("playtime")
    public long playtime;
    public boolean isPlayCompleted;

    @Override
    /**
     * 降序，都是从新到旧
     */
    public int compareTo(PlayRecordPo another) {
        // Descending by playtime: 5, 9, 7 sorts as 9, 7, 5, and equal times compare as 0.
        return this.playtime > another.playtime ? -1 : this.playtime < another.playtime ? 1 : 0;
    }

    public MoviePo toMovie() {
        MoviePo movie = new MoviePo();
        // Narrowed from long to int, so only the low 32 bits of movieid are kept.
        movie.id = (int) movieid;
        movie.title = movietitle;
        movie.type = type;
        movie.productId = productid;
        // Set to not downloadable whatever the record holds, and the vertical big poster is used
        // as the poster.
        movie.downloadable = false;
        movie.poster = verbigposter;
        return movie;
    }

    public static PlayRecordPo newInstance(String action, long movieid, int index, int partinedx,
            String title, int type, long movietiming, int productId, long movielength,
            long playtime, long subid, String poster, String definition, int charge,
            String chaptername, String version, boolean isPlayCompleted) {
        PlayRecordPo po = new PlayRecordPo();
        if (movieid <= 0) {
            po = null;
        } else {
            po.movieid = movieid;
            po.action = action;
            po.index = index;
            po.partindex = partinedx;
            po.movietitle = title;
            po.type = type;
            po.productid = productId;
            po.movietiming = movietiming;
            po.movielength = movielength;
            po.playtime = playtime;
            po.subid = subid;
            po.verbigposter = poster;
            po.resolution = definition;
            po.charge = charge;
            // devicetype is fixed to pad for every record built here.
            po.devicetype = "pad";
            po.version = version;
            po.chaptername = chaptername;
            po.isPlayCompleted = isPlayCompleted;
            // A finished play stores its position as the full length, so position 3000 of length
            // 5400 is saved as 5400.
            if (po.isPlayCompleted) {
                po.movietiming = po.movielength;
            }
        }
        return po;
    }
}
