/*
 * Maps a module to the BundleEpisodeParser method that reads its bundle and to the stream type to
 * use. It hands the parsed list and a clamped start position to the shared PlayerDataManager, then
 * starts PlayerActivity. PlayerDataManager must be prepared before the activity starts, because
 * the launch intent carries only the optional playback extras.
 */
package com.cyvolio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.BundleEpisodeParser;
import com.cyvolio.player.data.BundleEpisodeParser.EpisodeKeys;
import com.cyvolio.player.data.EpisodeList;
import com.cyvolio.player.data.PlayerDataManager;

/**
 * Starts the player on an episode list given as bundles (BundleEpisodeParser's keys).
 */
public class PlayerLauncher {

    /**
     * One shared instance, created eagerly. The class keeps no state of its own.
     */
    private static final PlayerLauncher instance = new PlayerLauncher();

    public static PlayerLauncher getInstance() {
        return instance;
    }

    /**
     * Online lists carry their play URLs per quality; an offline task's URL is resolved by the
     * player; local, downloaded and external videos are files or local URLs. False when the
     * bundle holds no playable episode.
     */
    public boolean launch(Context context, VideoModule module, Bundle episodeListBundle, Bundle playbackBundle) {
        BundleEpisodeParser parser = BundleEpisodeParser.getInstance();
        EpisodeList episodeList;
        VideoStream stream;
        // KANKAN and OFFLINE lists are read as network episodes. Every other module, including any
        // added later, is parsed as local episodes.
        switch (module) {
            case KANKAN:
                episodeList = parser.parseNetworkEpisodesWithUrlParts(episodeListBundle);
                stream = VideoStream.NETWORK;
                break;
            case OFFLINE:
                episodeList = parser.parseNetworkEpisodesVariant1(episodeListBundle);
                stream = VideoStream.NETWORK;
                break;
            default:
                episodeList = parser.parseLocalEpisodesWithUrlPartsVariant1(episodeListBundle);
                stream = VideoStream.LOCAL;
                break;
        }
        if (episodeList == null || episodeList.getEpisodeCount() <= 0) {
            return false;
        }
        // The start episode is clamped into range. With 5 episodes a stored index of 7 becomes 4,
        // and -2 becomes 0. A missing key reads as 0.
        int episodeIndex = Math.max(0, Math.min(episodeListBundle.getInt(EpisodeKeys.initEpisodeIndexKey),
                episodeList.getEpisodeCount() - 1));
        // The part index is only kept from going negative. It is not checked against the episode's
        // part count here.
        int partIndex = Math.max(0, episodeListBundle.getInt(EpisodeKeys.initEpisodePartIndexKey));
        PlayerDataManager.getInstance().prepare(episodeList, episodeIndex, partIndex, module, stream);
        Intent intent = new Intent(context, PlayerActivity.class);
        if (playbackBundle != null) {
            intent.putExtras(playbackBundle);
        }
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
