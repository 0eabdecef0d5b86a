/*
 * Background step that makes one caption entry's subtitles available locally. download skips the
 * work when the entry is already marked done and has parsed rows. Otherwise it marks the entry in
 * progress and fetches the file into the cache directory if absent. It then parses the file,
 * choosing the format by extension and the encoding by detection, into rows keyed by scid. The
 * entry's downLoadStatus and its saved copy track progress: 1 while working and 2 once parsed.
 */
package com.cyvolio.player.caption.manager;

import com.alnolia.logging.Log;
import com.alnolia.pad.framework.data.DataTask;
import com.cyvolio.player.caption.data.CaptionListPo;
import com.cyvolio.player.caption.data.CaptionPo;
import com.cyvolio.player.caption.subtitleFile.FileEncodType;
import com.cyvolio.player.caption.subtitleFile.FormatASS;
import com.cyvolio.player.caption.subtitleFile.FormatSCC;
import com.cyvolio.player.caption.subtitleFile.FormatSRT;
import com.cyvolio.player.caption.subtitleFile.FormatSTL;
import com.cyvolio.player.caption.subtitleFile.FormatTTML;
import com.cyvolio.player.caption.subtitleFile.ReadUnknowCodeTxt;
import com.cyvolio.player.caption.subtitleFile.TimedTextFileFormat;
import com.cyvolio.player.caption.util.CaptionCacheUtil;
import com.cyvolio.player.caption.util.CaptionDownLoadUtil;

import java.io.File;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.annotations.Table;

public class DownLoadCaptionsDTask implements DataTask.DataTaskDoInBackground{
    
    private CaptionListPo listPo;
    
    public DownLoadCaptionsDTask(CaptionListPo listPo){
        this.listPo = listPo;
    }
    
    /**
     * True only when at least one CaptionPo row exists for the entry's scid and downLoadStatus is
     * 2; a query error is logged and counts as not downloaded.
     */
    private boolean isDownloaded(CaptionListPo list){
        CursorList<CaptionPo> results = null;
        try {
            results = Query.many(CaptionPo.class,"select distinct * from ? where scid = ? limit 10 ", 
                    CaptionPo.class.getAnnotation(Table.class).value(),list.scid).get();
            List<CaptionPo>nodes = results.asList();
            if(nodes.size()>=1){
                if(listPo.downLoadStatus==2){
                    return true;
                }
            }
        } catch (Exception e) {
            Log.debug(e.toString());
        } finally{
            if(null!=results){
                results.close();
            }
        }
        return false;
    }
    
    public Boolean download(){
        try {
            if(isDownloaded(listPo)){
                return true;
            }else{
                // Status 1 is saved before any file work, so the stored entry shows the download
                // as in progress.
                listPo.downLoadStatus = 1;
                listPo.save();
            }
            
            String dir = CaptionCacheUtil.getCacheDir();
            String sname = listPo.sname;
            String type = listPo.getType();
            
            Log.debug("loadVideoCaption sname:" + sname);
            // The path joins the cache directory, the file name derived from sname, and the
            // entry's type; that extension later chooses the parser.
            final String filePath =dir+ CaptionCacheUtil.getFileName(sname)+type;
            Log.debug("loadVideoCaption down path:"+ filePath);
            File file = new File(filePath);
            
            //先查看文件是否已经存在
            if(file.exists()){
                //如果存在则解析原文件
                return parseAndSave(filePath);
            }
            
            // After a successful fetch, download runs again. isDownloaded is still false, so the
            // second run reaches the file-exists branch and parses the new file. A failed fetch or
            // any exception returns false.
            boolean isDownloaded =  CaptionDownLoadUtil.downloadToFile(filePath,listPo.surl);
            if(isDownloaded){
                return download();
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }
    
    /**
     * 解析并保存字幕文件
     */
    private boolean parseAndSave(String filePath){
        TimedTextFileFormat timedTextFormat = null;
        boolean isSuccess = false;
        
        ReadUnknowCodeTxt readUnknowCode = new ReadUnknowCodeTxt();
        String code = null;
        FileEncodType fileEncodType = new FileEncodType();
        File f = null;
        // UTF-8 content uses "utf-8" directly; otherwise the encoding is detected from the file,
        // and f is set only on this path.
        if(readUnknowCode.isUtf8(readUnknowCode.read(filePath))){
            code = "utf-8";
        }else{
            f = new File(filePath);
            code = fileEncodType.detectEncoding(f);
        }
        
        //按扩展名选择字幕格式
        if(filePath.endsWith("srt") || filePath.endsWith("chs")){
            timedTextFormat = new FormatSRT(); 
        }else if(filePath.endsWith("ssa") || filePath.endsWith("ass")){
            timedTextFormat = new FormatASS();
        }else if (filePath.endsWith("xml")) {
            timedTextFormat = new FormatTTML();
        }else if (filePath.endsWith("scc")) {
            timedTextFormat = new FormatSCC();
        } else if (filePath.endsWith("stl")) {
            timedTextFormat = new FormatSTL();
        }

        //解析文件并保存到数据库中
        if(timedTextFormat !=null){
            // Parsed lines are stored under the entry's scid, which isDownloaded later checks. The
            // method's result is whether saving the entry with status 2 succeeded.
            if(timedTextFormat.parseFile(filePath,code,listPo.scid)){
                listPo.downLoadStatus = 2;
                if(f!=null){
                    // Runs only for non-UTF-8 files, and removal waits until the JVM exits.
                    f.deleteOnExit();//将原字幕文件删除
                }
                
                isSuccess = listPo.save();
            }
        }
        return isSuccess;
    }

    @Override
    public Object doInBackground() {
        return download();
    }

}
