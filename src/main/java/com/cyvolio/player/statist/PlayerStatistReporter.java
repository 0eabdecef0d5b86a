/*
 * Collects playback statistics for one video session in a single shared instance and sends them to
 * the heartbeat report at the start and at the end. A session opens with reset, which also turns
 * collection off, followed by setRunnable(true); until then almost every recorder returns at once.
 * Setters fill in identity and quality. Buffering begin/end pairs are classified and timed, and
 * play/pause changes add up wall-clock durations. onVideoBegin sends the detailed start report
 * once, and onVideoEnd closes the open interval and sends the basic totals. Most recorders also
 * ignore a stream that is not from the network.
 */
package com.cyvolio.player.statist;

import android.content.Context;

import com.alnolia.logging.Log;
import com.alnolia.pad.support.statistic.HaBoStatisticalHeartBeatReport;
import com.alnolia.pad.support.statistic.HaBoStatisticalReport;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.XLStat.XLStat;
import com.cyvolio.player.config.PlayerConfig;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.helper.OutterAccessHelper;
import com.cyvolio.player.display.UrlParser;

/**
 * <span style="background-color:red;">
 * <p><b>(播放器统计统计方法必须由独立的线程调用)</b>
 * </span>
 */
public class PlayerStatistReporter {

    /**
     * Created lazily by getInstance; all session state lives in this one object, so only one
     * session is tracked at a time.
     */
    private static PlayerStatistReporter instance;

    private boolean hasError = false;
    private int errorCode = 0;

    /**
     * Bounds the session: onVideoBegin runs only while this is false and onVideoEnd only while it
     * is true. Play, pause and error events outside that window are ignored.
     */
    private boolean videoStarted = false;
    private long prepareTime = 0;
    private long preparedTime = 0;
    
    private int reservedCount = 0;
    private long reservedTime = 0;
    private int reservedNumber = 0;
    private int reservedValue = 0;
    private long fileSize = 0;
    
    private long bufferBeginTime = 0;
    private long bufferEndTime = 0;
    private long totalBufferTime = 0;
    private int bufferCount = 0;
    private long firstBufferBeginTime = 0;
    private long firstBufferEndTime = 0;
    private long firstBufferDuration = 0;
    //bufferInterrupt:普通缓冲
    private int bufferInterruptCount = 0;
    private long bufferInterruptDuration = 0;
    //bufferSeek:拖动缓冲
    private int bufferSeekCount = 0;
    private long bufferSeekDuration = 0;
    /**
     * True until the first beginBuffering2 of the session, which clears it whatever type that
     * buffer gets.
     */
    private boolean firstBuffering = true;
    private boolean bufferingDrag = false;
    private boolean bufferingQualitySwitch = false;
    /**
     * Type of the buffer in progress, set by beginBuffering2 and read by endBuffering: -2 normal,
     * -3 first, -4 quality switch, -5 drag.
     */
    private int bufferingType = -3;
    
    private int playCount = 0;
    private long playDuration = 0;
    private long playStartTime = 0;
    private int pauseCount = 0;
    private long pauseDuration = 0;
    private long pauseStartTime = 0;
    private boolean isPlaying = false;
    
    private String oriGcid = null;
    private String oriCid = null;
    private String oriFileName = null;
    private long oriFileSize = 0;
    private String movieId = null;
    private String subMovieId = null;
    /**
     * When set false through setVideoOriginInfo, the buffering, begin and end recorders do
     * nothing. networkType mirrors it: 1 for true, 2 for false.
     */
    private boolean videoStreamNetwork = true;
    private String targetUrl = null;
    private String gcid = null;
    private String cid = null;
    /**
     * Filled from the code field of the parsed target URL in setVideoTargetInfo; it is not the
     * fileDuration argument of onVideoBegin or onVideoEnd.
     */
    private long fileDuration = 0;
    /**
     * Quality code from setVideoTargetInfo: 0 for origin, 1 for 320p, 2 for 480p, 3 for 720p. It
     * is reported as the profile.
     */
    private int quality = 1;
    private int formatXv = 1;
    private int playerType = 0;
    private int referType = 1;
    private int networkType = 1;
    
    /**
     * Master switch checked first by nearly every recorder. reset turns it off, so
     * setRunnable(true) must follow reset before any data is kept.
     */
    private boolean isRunnable = false;
    private Context context = null;
    
    /**
     * Captures the context once; it is used only for the analytics event in onVideoEnd.
     */
    private PlayerStatistReporter() {
        context = OutterAccessHelper.getInstance().getContext();
    }

    public static PlayerStatistReporter getInstance() {
        if (instance == null) {
            instance = new PlayerStatistReporter();
        }
        return instance;
    }
    
    /**
     * Returns the session fields to their start values and turns collection off. Call it before
     * setRunnable(true) and before setExtraInfo, whose playerType it would otherwise overwrite
     * with 0.
     */
    public void reset() {
        isRunnable = false;
        hasError = false;
        errorCode = 0;
        prepareTime = 0;
        preparedTime = 0;
        fileSize = 0;
        reservedCount = 0;
        reservedNumber = 0;
        reservedValue = 0;
        reservedTime = 0;
        bufferBeginTime = 0;
        bufferEndTime = 0;
        totalBufferTime = 0;
        bufferCount = 0;
        firstBufferBeginTime = 0;
        firstBufferEndTime = 0;
        firstBufferDuration = 0;
        bufferInterruptCount = 0;
        bufferInterruptDuration = 0;
        bufferSeekCount = 0;
        bufferSeekDuration = 0;
        firstBuffering = true;
        bufferingDrag = false;
        bufferingType = -3;
        playCount = 0;
        playDuration = 0;
        pauseCount = 0;
        pauseDuration = 0;
        playStartTime = 0;
        pauseStartTime = 0;
        isPlaying = false;
        oriGcid = null;
        oriCid = null;
        oriFileName = null;
        oriFileSize = 0;
        movieId = null;
        subMovieId = null;
        videoStreamNetwork = true;
        targetUrl = null;
        gcid = null;
        cid = null;
        fileDuration = 0;
        quality = 1;
        formatXv = 1;
        playerType = 0;
        referType = 1;
        networkType = 1;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> reset");
        }
    }
    
    public void setRunnable(boolean runnable) {
        isRunnable = runnable;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setRunnable runnable = " + runnable);
        }
    }
    
    /**
     * Ignored unless runnable, so it must come after setRunnable(true). Passing false for
     * videoStreamNetwork turns the later buffering, begin and end calls into no-ops for this
     * session.
     */
    public void setVideoOriginInfo(String oriGcid, String oriCid, String oriFileName, long oriFileSize, String movieId, String subMovieId, boolean videoStreamNetwork) {
        if (!isRunnable) {
            return;
        }
        this.oriGcid = oriGcid;
        this.oriCid = oriCid;
        this.oriFileName = oriFileName;
        this.oriFileSize = oriFileSize;
        this.movieId = movieId;
        this.subMovieId = subMovieId;
        this.videoStreamNetwork = videoStreamNetwork;
        
        if (videoStreamNetwork) {
            networkType = 1;
        } else {
            networkType = 2;
        }
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setVideoOriginInfo oriGcid,oriCid,oriFileName,oriFileSize,movieId,subMovieId,videoStreamNetwork = " + oriGcid+","+oriCid+","+oriFileName+","+oriFileSize+","+movieId+","+subMovieId+","+videoStreamNetwork);
        }
    }
    
    public void setVideoTargetInfo(String targetUrl, VideoQuality videoQuality, boolean isXVideo) {
        if (!isRunnable) {
            return;
        }
        this.targetUrl = targetUrl;
        
        // When parseUrl returns null, gcid, cid and fileDuration keep their earlier values, which
        // are null, null and 0 after reset.
        UrlParser.ParsedUrl si = UrlParser.parseUrl(targetUrl);
        if (si != null) {
            gcid = si.kind;
            cid = si.group;
            fileDuration = si.code;
        }
        
        // A null quality, or one not listed below, keeps the previous code; after reset that code
        // is 1.
        if (videoQuality != null) {
            if (videoQuality == VideoQuality.ORIGIN) {
                quality = 0;
            } else if (videoQuality == VideoQuality.P320) {
                quality = 1;
            } else if (videoQuality == VideoQuality.P480) {
                quality = 2;
            } else if (videoQuality == VideoQuality.P720) {
                quality = 3;
            }
        }
        
        if (isXVideo) {
            formatXv = 0;
        } else {
            formatXv = 1;
        }
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setVideoTargetInfo targetUrl,mQuality,mFormatXv = " + targetUrl + "," + quality + "," + formatXv);
        }
    }
    
    /**
     * Unlike the other setters, this one is not gated by isRunnable, so it takes effect even
     * before setRunnable(true); reset still overwrites it.
     */
    public void setExtraInfo(boolean isXmpLayer) {
        if (isXmpLayer) {
            //xmp
            playerType = 0;
        } else {
            playerType = 1;
        }
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setExtraInfo playerType = " + playerType);
        }
    }
    
    public void setPlayerPrepare() {
        if (!isRunnable) {
            return;
        }
        prepareTime = System.currentTimeMillis();
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setPlayerPrepare time = " + prepareTime);
        }
    }
    
    public void setPlayerPrepared() {
        if (!isRunnable) {
            return;
        }
        preparedTime = System.currentTimeMillis();
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setPlayerPrepared time = " + preparedTime);
        }
    }
    
    /**
     * Marks the next beginBuffering2 as drag buffering. That call clears the flag even when
     * another type wins.
     */
    public void setBufferingDrag() {
        if (!isRunnable || !videoStreamNetwork) {
            return;
        }
        bufferingDrag = true;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setBufferingDrag");
        }
    }
    
    /**
     * Marks the next beginBuffering2 as quality-switch buffering, which takes priority over every
     * other type.
     */
    public void setBufferingQualitySwitch() {
        if (!isRunnable || !videoStreamNetwork) {
            return;
        }
        bufferingQualitySwitch = true;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> setBufferingQualitySwitch");
        }
    }
    
    /**
     * Classifies the buffer and stamps its start time. The priority is quality switch, then first
     * buffer, then drag, then normal. videoPosition and videoDuration only appear in the log.
     */
    public void beginBuffering2(long videoPosition, long videoDuration) {
        if (!isRunnable || !videoStreamNetwork) {
            return;
        }
        
        bufferBeginTime = System.currentTimeMillis();
        bufferingType = -2;
        if (bufferingQualitySwitch) {
            bufferingType = -4;
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> beginBuffering(切换清晰度缓冲)");
            }
        } else if (firstBuffering) {
            bufferingType = -3;
            firstBufferBeginTime = bufferBeginTime;
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> beginBuffering(首缓冲) mTimeBufferingFirstBegin = " + firstBufferBeginTime);
            }
        } else if (bufferingDrag) {
            bufferingType = -5;
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> beginBuffering(拖动缓冲)");
            }
        } else {
            bufferingType = -2;
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> beginBuffering(普通缓冲)");
            }
        }
        
        // All three flags are cleared whatever type was chosen, so each flag affects at most one
        // buffer. For example, with drag set and this being the first buffer, the type is -3 and
        // the drag mark is lost.
        firstBuffering = false;
        bufferingQualitySwitch = false;
        bufferingDrag = false;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> beginBuffering(开始缓冲...) mTimeBufferingBegin,mBufferingType,videoPosition = " + bufferBeginTime + "," + bufferingType + "," + videoPosition);
        }
    }
    
    /**
     * Adds the time since the last beginBuffering2 to the running totals and to its type's own
     * counter. bufferingType is not cleared, so a second call without a new begin is counted again
     * under the same type.
     */
    public void endBuffering() {
        if (!isRunnable || !videoStreamNetwork) {
            return;
        }
        bufferEndTime = System.currentTimeMillis();
        // For example, a begin at 1000 ms and an end at 1750 ms give 750. That goes into
        // totalBufferTime and, for type -5, into bufferSeekDuration too.
        long timeBufferingCost = bufferEndTime - bufferBeginTime;
        
        bufferCount++;
        totalBufferTime += timeBufferingCost;
        
        // Each type lands in one bucket: the first buffer sets firstBufferDuration, a quality
        // switch adds only to the overall totals, drag adds to the seek totals, and anything else,
        // including -2, adds to the interrupt totals.
        if (bufferingType == -3) {
            //首缓冲
            firstBufferEndTime = bufferEndTime;
            firstBufferDuration = firstBufferEndTime - firstBufferBeginTime;
            
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> onBufferEnd(首缓冲)");
            }
        } else if (bufferingType == -4) {
            //切换清晰度
            
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> onBufferEnd(切换清晰度缓冲)");
            }
        } else if (bufferingType == -5) {
            //拖动缓冲
            bufferSeekCount++;
            bufferSeekDuration += timeBufferingCost;
            
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> onBufferEnd(拖动缓冲) count,duration = " + bufferSeekCount + "," + bufferSeekDuration);
            }
        } else {
            //普通缓冲
            bufferInterruptCount++;
            bufferInterruptDuration += timeBufferingCost;
            
            if (PlayerConfig.enabled) {
                Log.debug("PlayerStatReporter >> onBufferEnd(普通缓冲) count,duration = " + bufferInterruptCount + "," + bufferInterruptDuration);
            }
        }
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onBufferEnd(结束缓冲...) timeBufferingCost,mBufferingTotalNum,mBufferingTotalTime = " + timeBufferingCost + "," + bufferCount + "," + totalBufferTime);
        }
    }
    
    /**
     * Sends the detailed start report once per session; the videoStarted check drops repeat calls
     * until onVideoEnd clears it.
     */
    public void onVideoBegin(long fileDuration) {
        if (!isRunnable || !videoStreamNetwork || videoStarted) {
            return;
        }
        videoStarted = true;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onVideoBegin");
        }
        
        // Forcing isPlaying to false lets onPlayState pass its guard. The session therefore starts
        // in the playing state, with playCount at 1 and the play timer running.
        isPlaying = false;
        onPlayState();
        
        int _profile = quality;
        String _movId = movieId;
        String _subId = subMovieId;
        String _fileName = oriFileName;
        String _fileUrl = targetUrl;
        String _gcid = gcid;
        String _cid = cid;
        // the value parsed from the target url is reported in the file size slot
        long _fileSize = this.fileDuration;
        // This is nonzero only if the first buffer already ended before this call; otherwise 0 is
        // sent.
        long _firstBufDuration = firstBufferDuration;
        String _videoRefer = "";
        // referType is never changed from 1 in this class, so the fixed refer value is always
        // sent.
        if (referType == 1) {
            _videoRefer = "kankan";
        }
        String _videoType = "";
        // networkType is 1 whenever videoStreamNetwork is true, which the guard above requires, so
        // the video type sent here is "2".
        if (networkType == 1) {
            _videoType = "2";
        } else {
            _videoType = "1";
        }
        String _playerType = "";
        if (playerType == 0) {
            _playerType = "xmp";
        } else {
            _playerType = "sys";
        }
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter(哈勃统计:开始) >> profile,movId,subId,fileName,fileSize,fileDuration,gcid,cid,firstBufDuration,fileUrl,videoRefer,videoType,playerType = " + _profile+","+_movId+","+_subId+","+_fileName+","+_fileSize+","+fileDuration+","+_gcid+","+_cid+","+_firstBufDuration+","+_fileUrl+","+_videoRefer+","+_videoType+","+_playerType);
        }
        
        //统计上报方法应该由独立线程来调用
        HaBoStatisticalHeartBeatReport.getInstance().reportDetailed(
                _cid,
                _gcid,
                _movId,
                _subId,
                ""+_videoRefer,
                _fileName,
                ""+_fileSize,
                ""+fileDuration,
                _fileUrl,
                ""+_playerType,
                ""+_videoType,
                ""+"",
                _profile+""+"",
                ""+"",
                ""+_firstBufDuration);
    }
    
    /**
     * Closes the session. It clears videoStarted so a new onVideoBegin can fire, adds the open
     * play or pause interval, fires the analytics event and the stat report, and then sends the
     * totals.
     */
    public void onVideoEnd(boolean is2G, long fileSize, long fileDuration) {
        if (!isRunnable || !videoStreamNetwork || !videoStarted) {
            return;
        }
        videoStarted = false;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onVideoEnd");
        }
        
        // Only one interval is open at a time, so closing the one that matches isPlaying accounts
        // for the time since the last play/pause change.
        if (isPlaying) {
            calcPlayDuration();
        } else {
            calcPauseDuration();
        }
        MobclickAgent.onEvent(context, "VideoPlayCount");
        XLStat.report(HaBoStatisticalReport.getInstance().getHandle(), "xlkk_android_pad");
        
        int _playCount = playCount;
        long _playDuration = playDuration;
        int _pauseCount = pauseCount;
        long _pauseDuration = pauseDuration;
        int _bufferInterruptCount = bufferInterruptCount;
        long _bufferInterruptDuration = bufferInterruptDuration;
        int _bufferSeekCount = bufferSeekCount;
        long _bufferSeekDuration = bufferSeekDuration;
        // Any onVideoError during the session makes the end status 1 and sends the last error code
        // given.
        int _endStatus = hasError ? 1 : 0;
        int _errorCode = errorCode;
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter(哈勃统计:结束) >> playCount,playDuration,pauseCount,pauseDuration,bufferInterruptCount,bufferInterruptDuration,bufferSeekCount,bufferSeekDuration,endStatus,errorCode = "
                            + _playCount
                            + ","
                            + _playDuration
                            + ","
                            + _pauseCount
                            + ","
                            + _pauseDuration
                            + ","
                            + _bufferInterruptCount
                            + ","
                            + _bufferInterruptDuration
                            + ","
                            + _bufferSeekCount
                            + ","
                            + _bufferSeekDuration
                            + ","
                            + _endStatus
                            + "," + _errorCode);
        }
        
        //基本-基本统计
        //统计上报方法应该由独立线程来调用
        HaBoStatisticalHeartBeatReport.getInstance().reportBasic(
                _playDuration+"",
                _bufferInterruptCount+"",
                _bufferInterruptDuration+"",
                _pauseCount+"",
                _pauseDuration+"",
                "",
                "",
                _bufferSeekCount+"",
                _bufferSeekDuration+"",
                _endStatus+"",
                _errorCode+"");
    }
    
    /**
     * Keeps only the latest error code, and the flag stays set until reset.
     */
    public void onVideoError(int errorCode) {
        if (!isRunnable || !videoStarted) {
            return;
        }
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onVideoError errorCode = " + errorCode);
        }
        hasError = true;
        this.errorCode = errorCode;
    }
    
    /**
     * Starts a play interval and closes the pause interval. The isPlaying guard turns repeated
     * play events into no-ops, so each change from pause to play counts once.
     */
    public void onPlayState() {
        if (!isRunnable || !videoStarted || isPlaying) {
            return;
        }
        isPlaying = true;
        playCount++;
        playStartTime = System.currentTimeMillis();
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onPlayState");
        }
        
        calcPauseDuration();
    }
    
    /**
     * Mirror of onPlayState: it counts the pause, starts the pause timer and adds the elapsed play
     * time. For example, play at 10000 ms and pause at 25000 ms add 15000 to playDuration; playing
     * again at 30000 ms adds 5000 to pauseDuration.
     */
    public void onPauseState() {
        if (!isRunnable || !videoStarted || !isPlaying) {
            return;
        }
        isPlaying = false;
        pauseCount++;
        pauseStartTime = System.currentTimeMillis();
        
        if (PlayerConfig.enabled) {
            Log.debug("PlayerStatReporter >> onPauseState");
        }
        
        calcPlayDuration();
    }
    
    /**
     * A zero start time means no play interval is open, so nothing is added. A non-positive
     * difference, as after the clock goes backwards, is dropped. The start is then zeroed so the
     * interval cannot be counted twice.
     */
    private void calcPlayDuration() {
        if (playStartTime > 0) {
            long timeValue = System.currentTimeMillis() - playStartTime;
            if (timeValue > 0) {
                playDuration += timeValue;
                if (PlayerConfig.enabled) {
                    Log.debug("PlayerStatReporter >> calcPauseDuration playDuration = " + playDuration);
                }
            }
            playStartTime = 0;
        }
    }
    
    /**
     * Same rule as calcPlayDuration, applied to the pause interval. On the first onPlayState of a
     * session pauseStartTime is 0, so nothing is added.
     */
    private void calcPauseDuration() {
        if (pauseStartTime > 0) {
            long timeValue = System.currentTimeMillis() - pauseStartTime;
            if (timeValue > 0) {
                pauseDuration += timeValue;
                if (PlayerConfig.enabled) {
                    Log.debug("PlayerStatReporter >> calcPauseDuration pauseDuration = " + pauseDuration);
                }
            }
            pauseStartTime = 0;
        }
    }
}
