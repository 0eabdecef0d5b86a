/*
 * Holds a page index and an ordered, initially empty list of VideoPo items that callers fill by
 * position.
 */
package com.alnolia.pad.business.homepage;

import com.alnolia.pad.business.homepage.po.VideoPo;

import java.util.ArrayList;
import java.util.List;

public class HomePageListLineGroup {
    private int pageIndex;
    private List<VideoPo> videos;
    
    public HomePageListLineGroup(){
        videos = new ArrayList<VideoPo>();
    }
    
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public List<VideoPo> getVideos() {
        return videos;
    }

    /**
     * The index must lie between 0 and the current size; inserting shifts the later videos one
     * place to the right.
     */
    public void addVideo(VideoPo video, int index) {
        videos.add(index, video);
    }

}
