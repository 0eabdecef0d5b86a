/*
 * Shows a movie's episodes through adapters from BaseEpisodeFragment and starts playback when one
 * is picked. Each resume re-marks the episode of the movie's last play record, in the preview
 * adapter for an advance episode or in the episode adapter otherwise.
 */
package com.alnolia.pad.business.detail;

import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.support.network.NetworkUtils;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;

public class EpisodeFragment extends BaseEpisodeFragment {

	@Override
	public void onResume() {
		super.onResume();
		splitEpisodes();
	}

	/**
	 * Needs a network. With one, it marks the chosen episode and starts the player at its first
	 * part, passing the recommendation list along.
	 */
	@Override
	protected void onEpisodeSelected(EpisodePo episode) {
		if (!NetworkUtils.isNetworkAvailable()) {
			showToastById(R.string.net_error_top_empty_notice);
			return;
		} else {
			episodeAdapter.setCurrentIndex(episode.index);
			PlayerLauncher.playMovie(getActivity(), 
					movie, episodeList, getMovieList(), episode.index, 0);
		}
	}

	void splitEpisodes() {
		if (movie != null && episodeList != null) {
			int advanceIndex = -1;
			boolean advance = false;
			// Looks the record up through a new presenter; with no record, neither adapter's
			// current index changes.
			PlayRecordPo playRecord = new RecordPresenter().findPlayRecord(movie.id);
			if (playRecord != null) {
				// Logged in, the match is on part id and the adapter gets episode.index.
				// Logged out, it also gets episode.index, so both paths agree even if index is
				// not the position.
				if (UserManager.getInstance().isLoggedIn()) {
					for (int i = 0; i < episodeList.episodes.length; i++) {
						EpisodePo episode = episodeList.episodes[i];
						for (int j = 0; j < episode.parts.length; j++) {
							if (episode.parts[j].id == playRecord.subid) {
								if (episode.advance) {
									advance = true;
									advanceIndex = episode.index;
								} else {
									advanceIndex = episode.index;
									advance = false;
								}
							}
						}
					}
				} else {
					for (int i = 0; i < episodeList.episodes.length; i++) {
						EpisodePo episode = episodeList.episodes[i];
						if (episode.index == playRecord.index) {
							if (episode.advance) {
								advance = true;
								advanceIndex = episode.index;
							} else {
								advanceIndex = episode.index;
								advance = false;
							}
						}
					}
				}
				// When several episodes match, the last one wins. The adapter that does not hold
				// the match is set to -1, so only one highlight remains.
				if (advance) {
					previewAdapter.setCurrentIndex(advanceIndex);
					episodeAdapter.setCurrentIndex(-1);
				} else {
					previewAdapter.setCurrentIndex(-1);
					episodeAdapter.setCurrentIndex(advanceIndex);
				}
			}

		}
	}

}
