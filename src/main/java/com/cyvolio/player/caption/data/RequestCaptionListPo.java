/*
 * Holds the reply; each sublist entry becomes a CaptionListPo row.
 */
package com.cyvolio.player.caption.data;

import java.util.List;

/** The caption server's answer for one video: ret 0 and the subtitles offered for it. */
public class RequestCaptionListPo {

    public int ret;
    public List<CaptionListPo> sublist;
}
