/*
 * Checks DefaultEpisodePlaylist on a list of three episodes that each offer two qualities. The
 * first test covers how the episode index is clamped and held at both ends. The second covers how
 * a cursor falls back from a missing quality and how the chosen quality carries on to the next
 * episode's cursor.
 */
package com.cyvolio.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;

import org.junit.Test;

public class DefaultEpisodePlaylistTest {

    /** Three episodes of one part, each at 流畅 and 高清 only. */
    private static EpisodeList threeEpisodes() {
        // The URL holds the episode number, counted from 1, and the quality id. The expected URLs
        // show P720's id is 2.
        EpisodeList list = new EpisodeList();
        for (int i = 1; i <= 3; i++) {
            Episode.Part part = new Episode.Part();
            for (VideoQuality quality : new VideoQuality[] {VideoQuality.P320, VideoQuality.P720}) {
                Episode.Part.UrlPart url = new Episode.Part.UrlPart();
                url.mQuality = quality;
                url.mTargetUrl = "http://v.example/" + i + "_" + quality.getQualityId() + ".mp4";
                part.addUrlPart(url);
            }
            Episode episode = new Episode();
            episode.addPart(part);
            list.addEpisode(episode);
        }
        return list;
    }

    @Test
    public void theEpisodesEndsHoldAndAnOutOfRangeStartIsClamped() {
        // A start index of 7 is past the last episode, so the index becomes 2.
        DefaultEpisodePlaylist playlist = new DefaultEpisodePlaylist(threeEpisodes(), 7, 0, VideoModule.KANKAN, VideoStream.NETWORK);
        assertEquals(2, playlist.getEpisodeIndex());
        assertFalse(playlist.hasNextEpisode());
        // At the last episode, moving forward returns null and leaves the index at 2.
        assertNull(playlist.moveToNextEpisode());
        assertEquals(2, playlist.getEpisodeIndex());

        playlist.selectEpisode(0);
        assertFalse(playlist.hasPreviousEpisode());
        assertNull(playlist.moveToPreviousEpisode());
        // An index past the end returns null and keeps the current index of 0.
        assertNull(playlist.selectEpisode(3));
        assertEquals(0, playlist.getEpisodeIndex());
        assertTrue(playlist.hasNextEpisode());
    }

    @Test
    public void aMissingPreferredQualityFallsToTheNextLowerOneAndTheNextEpisodeKeepsIt() {
        DefaultEpisodePlaylist playlist = new DefaultEpisodePlaylist(threeEpisodes(), 0, 0, VideoModule.KANKAN, VideoStream.NETWORK);
        EpisodeCursor cursor = playlist.getCursor();
        // P1080 is not offered, so the next lower offered quality, P720, is chosen and the
        // cursor's URL follows it.
        assertEquals(VideoQuality.P720, cursor.selectQuality(VideoQuality.P1080));
        assertEquals("http://v.example/1_2.mp4", cursor.getUrl());
        // Nothing at or below 标清 but 流畅.
        assertEquals(VideoQuality.P320, cursor.selectQuality(VideoQuality.P480));

        cursor.selectQuality(VideoQuality.P720);
        // The quality chosen on the old cursor becomes the new cursor's preferred quality.
        // Selecting that quality gives episode 2's P720 URL.
        cursor = playlist.moveToNextEpisode();
        cursor.selectQuality(cursor.getPreferredQuality());
        assertEquals("http://v.example/2_2.mp4", cursor.getUrl());
    }
}
