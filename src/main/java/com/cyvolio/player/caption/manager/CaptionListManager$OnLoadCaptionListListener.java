package com.cyvolio.player.caption.manager;

import com.cyvolio.player.caption.data.CaptionListPo;

import java.util.List;

/**
 * error is 0 on success, -1 for missing identifiers, 1 for an empty or unparsable response, and -2
 * for other HTTP failures.
 */
public interface CaptionListManager$OnLoadCaptionListListener {
        public abstract void onCaptionListLoaded(boolean isLocalData, int error, List<CaptionListPo> captionList);
    }
