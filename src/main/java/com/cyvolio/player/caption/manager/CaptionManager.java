/*
 * Downloads one caption file in the background and records the outcome on its CaptionListPo.
 * downloadCaption builds a DataTask whose background work is DownLoadCaptionsDTask and whose
 * listener is a SubtitleDataTaskListener holding the entry and the callback. When the task
 * finishes, the listener sets the entry's download status, saves it asynchronously and calls the
 * matching callback.
 */
package com.cyvolio.player.caption.manager;

import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.DataTask;
import com.cyvolio.player.caption.data.CaptionListPo;

public class CaptionManager extends DataTask{
    
    public synchronized void downloadCaption(CaptionListPo captionPo, OnLoadCaptionListener captionListener){
        DataTask task = new DataTask(new SubtitleDataTaskListener(this, captionPo, captionListener));
        task.setDoInBackground(new DownLoadCaptionsDTask(captionPo));
        task.execute();
    }

    public interface OnLoadCaptionListener {
        public void onCaptionDownloaded(CaptionListPo captionPo);
        public void onCaptionDownloadFailed(CaptionListPo captionPo);
    }

    public static class SubtitleDataTaskListener implements DataTask.DataTaskListener{

        final CaptionManager manager;
        private OnLoadCaptionListener listener;
        private CaptionListPo captionPo;

        public SubtitleDataTaskListener(CaptionManager subtitleManager, CaptionListPo captionPo, OnLoadCaptionListener listener){
            this.manager = subtitleManager;
            this.listener = listener;
            this.captionPo = captionPo;
        }

        @Override
        public void onStart(DataTask task) {
        }

        @Override
        public void onFinish(int statusCode, String response, DataTask task) {
            // With a null listener the result is dropped and downLoadStatus is not updated here.
            if (listener != null) {
                // Status 2 marks success and 3 marks failure, alongside the 1 that
                // DownLoadCaptionsDTask sets when a download starts.
                if ((Boolean)task.getResult()) {
                    captionPo.downLoadStatus = 2;
                    captionPo.saveAsync();
                    listener.onCaptionDownloaded(captionPo);
                }
                else {
                    captionPo.downLoadStatus = 3;
                    captionPo.saveAsync();
                    listener.onCaptionDownloadFailed(captionPo);
                }
            }
        }
    }
}
