package com.cyvolio.player.caption.manager;

import com.alnolia.pad.framework.data.DataTask;
import com.cyvolio.player.caption.data.CaptionListPo;

public class CaptionManager extends DataTask{
    
    /**
     * Each call starts its own task, and the result arrives through the listener on the task's
     * completion.
     */
    public synchronized void downloadCaption(CaptionListPo captionPo, CaptionManager$OnLoadCaptionListener captionListener){
        DataTask task = new DataTask(new CaptionManager$SubtitleDataTaskListener(this, captionPo, captionListener));
        task.setDoInBackground(new DownLoadCaptionsDTask(captionPo));
        task.execute();
    }
}
