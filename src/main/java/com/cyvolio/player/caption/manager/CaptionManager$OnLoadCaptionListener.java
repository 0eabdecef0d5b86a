package com.cyvolio.player.caption.manager;

import com.cyvolio.player.caption.data.CaptionListPo;

/**
 * Exactly one of these methods is called per download, and only when a listener was given.
 */
public interface CaptionManager$OnLoadCaptionListener {
    public void onCaptionDownloaded(CaptionListPo captionPo);
    public void onCaptionDownloadFailed(CaptionListPo captionPo);
}
