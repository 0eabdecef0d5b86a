/*
 * Collects per-video playback statistics in one shared instance and sends them through
 * StatsReporter when a network video begins and ends. The player first calls reset and then
 * setRunnable(true). It then records origin and target info, followed by
 * beginBuffering2/onBufferEnd2 pairs and play/pause transitions, all timed with
 * System.currentTimeMillis in milliseconds. onVideoBegin sends the descriptive fields and the
 * first-buffer time, and onVideoEnd sends the play, pause, buffer and error totals. Apart from
 * setExtraInfo, each recording method does nothing unless enabled is true. Most of them also
 * require videoStreamNetwork, the last argument of setVideoOriginInfo.
 */
package com.cyvolio.player.playback;

import android.content.Context;

import com.alnolia.logging.DebugLog;
import com.alnolia.pad.support.stats.ClientHolder;
import com.alnolia.pad.support.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.stat.ProductStatReporter;
import com.cyvolio.player.config.PlayerConfig;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.display.UrlParser;
import com.cyvolio.player.helper.PlayerSettings;

public class PlayerStatReporter {
	
	/**
	 * Set by onVideoError once a video has started; onVideoEnd turns it into end status 1 and
	 * reports errorCode alongside it.
	 */
	private boolean errorOccurred = false;
	private int errorCode = 0;
	
	// video play state
	private boolean videoStarted = false;
	
	
	// buffer state
	private long startTime = 0;
	private long prepareTime = 0;
	private long preparedTime = 0;
	
	private int pendingCount = 0;
	private int pendingState = 0;
	private int pendingFlag = 0;
	private long pendingTime = 0;
	
	private long bufferBeginTime = 0;
	private long bufferEndTime = 0;
	private long totalBufferTime = 0;
	private int bufferCount = 0;
	private long firstBufferBeginTime = 0;
	private long firstBufferEndTime = 0;
	private long firstBufferDuration = 0;
	private int normalBufferCount = 0;
	private long normalBufferDuration = 0;
	private int dragBufferCount = 0;
	private long dragBufferDuration = 0;
	/**
	 * True until the first beginBuffering2 after reset, so only that first episode can be typed
	 * -3, and only if no quality switch is pending.
	 */
	private boolean firstBuffering = true;
	private boolean dragging = false;
	private boolean qualitySwitching = false;
	/**
	 * Chosen in beginBuffering2 and read by onBufferEnd2 to decide which counters receive the
	 * measured duration.
	 */
	private int bufferingType = -3; // -2 - 普通缓冲; -3 - 首缓冲; -4 - 清晰度切换缓冲; -5 - 拖动缓冲;
	
	private int playCount = 0;
	private long playDuration = 0;
	/**
	 * Zero means no play interval is open; calcPlayDuration skips accumulation then.
	 */
	private long playStartTime = 0;
	private int pauseCount = 0;
	private long pauseDuration = 0;
	/**
	 * Zero means no pause interval is open; calcPauseDuration skips accumulation then.
	 */
	private long pauseStartTime = 0;
	private boolean playing = false;
	
	// video relative info
	private String originGcid = null;
	private String originCid = null;
	private String originFileName = null;
	private long originFileSize = 0;
	private String movieId = null;
	private String subMovieId = null;
	/**
	 * When false, buffering, begin and end statistics are all ignored, and networkType becomes 2.
	 */
	private boolean videoStreamNetwork = true;
	private String targetUrl = null;
	private String targetGcid = null;
	private String targetCid = null;
	/**
	 * Filled from the parsed target URL and sent as the file size in onVideoBegin.
	 */
	private long targetCode = 0;
	/**
	 * Reported profile: 0 for ORIGIN, 1 for P320, 2 for P480, 3 for P720; other or null qualities
	 * leave the previous value.
	 */
	private int quality = 1;
	private int videoFormat = 1;
	private int playerType = 0; // 0: XmpPlayer
	private int videoSource= 1; // 1: kankan
	private int networkType = 1; // 1: 上网方式上网; 2: 局域网上网;
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PlayerStatReporter instance = null;
	
	private boolean enabled = false;
	
	private Context context;
	
	/**
	 * The context is taken once, at first use, and later passed with the play-count event in
	 * onVideoEnd.
	 */
	private PlayerStatReporter() {
		context = PlayerSettings.getInstance().getContext();
	}

	public static PlayerStatReporter getInstance() {
		if (instance == null) {
			instance = new PlayerStatReporter();
		}
		return instance;
	}
    /**
     * Clears the per-video counters and also disables recording, so setRunnable(true) must follow
     * it for each new video.
     */
    public void reset() {
    	enabled = false;
		
    	errorOccurred = false;
    	errorCode = 0;
    	
    	startTime = 0;
    	prepareTime = 0;
    	preparedTime = 0;
    	
    	pendingCount = 0;
    	pendingState = 0;
    	pendingFlag = 0;
    	pendingTime = 0;
    	
    	bufferBeginTime = 0;
    	bufferEndTime = 0;
    	totalBufferTime = 0;
    	bufferCount = 0;
    	firstBufferBeginTime = 0;
    	firstBufferEndTime = 0;
    	firstBufferDuration = 0;
    	normalBufferCount = 0;
    	normalBufferDuration = 0;
    	dragBufferCount = 0;
    	dragBufferDuration = 0;
    	firstBuffering = true;
    	dragging = false;
    	bufferingType = -3;
    	
    	playCount = 0;
    	playDuration = 0;
    	playStartTime = 0;
    	pauseCount = 0;
    	pauseDuration = 0;
    	pauseStartTime = 0;
    	playing = false;
    	
    	originGcid = null;
    	originCid = null;
    	originFileName = null;
    	originFileSize = 0;
    	movieId = null;
    	subMovieId = null;
    	videoStreamNetwork = true;
    	targetUrl = null;
    	targetGcid = null;
    	targetCid = null;
    	targetCode = 0;
    	quality = 1;
    	videoFormat = 1;
    	playerType = 0;
    	videoSource = 1;
    	networkType = 1;
    	
    	if(PlayerConfig.enabled) {
    		DebugLog.debug("PlayerStatReporter >> reset");
    	}
    }
    
    /**
     * Nothing is recorded until this has been called with true.
     */
    public void setRunnable(boolean runnable) {
    	enabled = runnable;
    	if(PlayerConfig.enabled) {
    		DebugLog.debug("PlayerStatReporter >> setRunnable runnable = " + runnable);
    	}
    }
    
    /**
     * Each value is stored only when enabled, so a call before setRunnable(true) is lost and the
     * defaults from reset stay in place.
     */
    public void setVideoOriginInfo(String oriGcid, String oriCid, String oriFileName, long oriFileSize, String movieId, String subMovieId, boolean videoStreamNetwork) {
    	if (enabled) {
    		this.originGcid = oriGcid;
    		this.originCid = oriCid;
    		this.originFileName = oriFileName;
    		this.originFileSize = oriFileSize;
    		this.movieId = movieId;
    		this.subMovieId = subMovieId;
    		this.videoStreamNetwork = videoStreamNetwork;
    		if(this.videoStreamNetwork) {
    			this.networkType = 1;
    		} else {
    			this.networkType = 2;
    		}
    		if(PlayerConfig.enabled) {
    	    	DebugLog.debug("PlayerStatReporter >> setVideoOriginInfo oriGcid,oriCid,oriFileName,oriFileSize,movieId,subMovieId,videoStreamNetwork = " + oriGcid + "," + oriCid + "," + oriFileName + "," + oriFileSize + "," + movieId + "," + subMovieId + "," + videoStreamNetwork);
    		}
    	}
    }
    
    public void setVideoTargetInfo(String targetUrl, VideoQuality videoQuality, boolean xvFormat) {
    	if (enabled) {
    		this.targetUrl = targetUrl;
    		// When parsing yields null, the earlier target identifiers and code are kept, which
    		// are null and 0 right after reset.
    		UrlParser.ParsedUrl parsed = UrlParser.parseUrl(targetUrl);
    		if (parsed != null) {
    			targetGcid = parsed.kind;
    			targetCid = parsed.group;
    			targetCode = parsed.code;
    		}

            if(videoQuality != null) {
                if(videoQuality == VideoQuality.ORIGIN) {
                    quality = 0;
                } else if(videoQuality == VideoQuality.P320) {
                    quality = 1;
                } else if(videoQuality == VideoQuality.P480) {
                    quality = 2;
                } else if(videoQuality == VideoQuality.P720) {
                    quality = 3;
                }
            }
            // Reported format code is 0 for the xv format and 1 otherwise.
            if (xvFormat) {
                this.videoFormat = 0;
            } else {
                this.videoFormat = 1;
            }
    		if(PlayerConfig.enabled) {
    			DebugLog.debug("PlayerStatReporter >> setVideoTargetInfo targetUrl,mQuality,mFormatXv = " + targetUrl + "," + quality + "," + videoFormat);
			}
    	}
    }
    /**
     * Not gated by enabled, but reset puts playerType back to 0, so it must be called after reset
     * to take effect.
     */
    public void setExtraInfo(boolean isXmpPlayer) {
        if(isXmpPlayer) {
            playerType = 0;
        } else {
            playerType = 1;
        }
        if(PlayerConfig.enabled) {
    		DebugLog.debug("PlayerStatReporter >> setExtraInfo playerType = " + playerType);
		}
    }
    
    public void setPlayerPrepare() {
    	if(enabled) {
    		prepareTime = System.currentTimeMillis();
    		if(PlayerConfig.enabled) {
    			DebugLog.debug("PlayerStatReporter >> setPlayerPrepare time = " + prepareTime);
    		}
    	}
    }
    
    public void setPlayerPrepared() {
    	if(enabled) {
    		preparedTime = System.currentTimeMillis();
    		if(PlayerConfig.enabled) {
    			DebugLog.debug("PlayerStatReporter >> setPlayerPrepared time = " + preparedTime);
    		}
    	}
    }
	
    /**
     * Marks only the next buffering episode as a drag, unless a quality switch or the first
     * buffering takes precedence.
     */
    public void setBufferingDrag() {
    	if (enabled && videoStreamNetwork) {
    		dragging = true;
    		if(PlayerConfig.enabled) {
    			DebugLog.debug("PlayerStatReporter >> setBufferingDrag");
    		}
    	}
    }
    
    public void setBufferingQualitySwitch() {
    	if (enabled && videoStreamNetwork) {
    		qualitySwitching = true;
    		if(PlayerConfig.enabled) {
    			DebugLog.debug("PlayerStatReporter >> setBufferingQualitySwitch");
    		}
    	}
    }
	
	/**
	 * Precedence is quality switch (-4), then first buffering (-3), then drag (-5), then normal
	 * (-2). For example, if a drag is flagged before the very first buffering, that episode is
	 * typed -3 and the drag flag is discarded.
	 */
	public void beginBuffering2(long videoPosition, long videoDuration) {
		if (enabled && videoStreamNetwork) {
			bufferBeginTime = System.currentTimeMillis();
			bufferingType = -2;
			if (qualitySwitching) {
				bufferingType = -4;
				if(PlayerConfig.enabled) {
	    			DebugLog.debug("PlayerStatReporter >> beginBuffering(切换清晰度缓冲)");
	    		}
			} else if (firstBuffering) {
				bufferingType = -3;
				firstBufferBeginTime = bufferBeginTime;
				if(PlayerConfig.enabled) {
					DebugLog.debug("PlayerStatReporter >> beginBuffering(首缓冲) mTimeBufferingFirstBegin = " + firstBufferBeginTime);
				}
			} else if (dragging) {
				bufferingType = -5;
				if(PlayerConfig.enabled) {
	    			DebugLog.debug("PlayerStatReporter >> beginBuffering(拖动缓冲)");
	    		}
			} else {
				bufferingType = -2;
				if(PlayerConfig.enabled) {
	    			DebugLog.debug("PlayerStatReporter >> beginBuffering(普通缓冲)");
	    		}
			}
			// Clearing all three flags makes each one apply to a single episode; without this,
			// every later buffering would keep the same type.
			firstBuffering = false;
			qualitySwitching = false;
			dragging = false;
			
			if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter >> beginBuffering(开始缓冲...) mTimeBufferingBegin,mBufferingType,videoPosition = " + bufferBeginTime + "," + bufferingType + "," + videoPosition);
			}
		}
	}

    /**
     * The elapsed time since bufferBeginTime is added to the overall count and total. For example,
     * a begin at 1000 and an end at 1800 add 800 ms to totalBufferTime, and for type -2 they also
     * add 800 ms to normalBufferDuration. Quality-switch episodes only feed the overall totals.
     */
    public void onBufferEnd2() {
		if (enabled && videoStreamNetwork) {
			bufferEndTime = System.currentTimeMillis();
			long timeBufferingCost = bufferEndTime - bufferBeginTime;
			bufferCount++;
			totalBufferTime += timeBufferingCost;
			if (bufferingType == -3) {
				firstBufferEndTime = bufferEndTime;
				// Only the first-buffer episode sets this, and onVideoBegin reports it, so the
				// first buffering must end before onVideoBegin to be included.
				firstBufferDuration = firstBufferEndTime-firstBufferBeginTime;
				if(PlayerConfig.enabled) {
					DebugLog.debug("PlayerStatReporter >> onBufferEnd(首缓冲)");
				}
			} else if (bufferingType == -4) {
				if(PlayerConfig.enabled) {
					DebugLog.debug("PlayerStatReporter >> onBufferEnd(切换清晰度缓冲)");
				}
			} else if (bufferingType == -5) {
				dragBufferCount++;
				dragBufferDuration += timeBufferingCost;
				if(PlayerConfig.enabled) {
					DebugLog.debug("PlayerStatReporter >> onBufferEnd(拖动缓冲) count,duration = " + dragBufferCount + "," + dragBufferDuration);
				}
			} else {
				normalBufferCount++;
				normalBufferDuration += timeBufferingCost;
				if(PlayerConfig.enabled) {
					DebugLog.debug("PlayerStatReporter >> onBufferEnd(普通缓冲) count,duration = " + normalBufferCount + "," + normalBufferDuration);
				}
			}
			if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter >> onBufferEnd(结束缓冲...) timeBufferingCost,mBufferingTotalNum,mBufferingTotalTime = " + timeBufferingCost + "," + bufferCount + "," + totalBufferTime);
			}
		}
	}
	
	/**
	 * The videoStarted flag makes this report once per video; a second call before onVideoEnd is
	 * ignored.
	 */
	public void onVideoBegin(long lDuration) {
		if (enabled && videoStreamNetwork && !videoStarted) {
			videoStarted = true;
	    	if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter >> onVideoBegin");
			}
			// Forcing playing to false lets onPlayState open the first play interval, so playCount
			// starts at 1.
			playing = false;
			onPlayState();
			
			int statProfile = quality;
			String statMovieId = movieId;
			String statSubId = subMovieId;
			String statFileName = originFileName;
			// The file-size slot carries the code parsed from the target URL, not originFileSize.
			long statFileSize = targetCode;
			long statFileDuration = lDuration;
			String statGcid = targetGcid;
			String statCid = targetCid;
			long statFirstBufDuration = firstBufferDuration;
			String statFileUrl = targetUrl;
			
			
			String fileUrlStat = statFileUrl;
			
			// The refer string stays empty for any videoSource other than 1.
			String videoRefer = "";
			if (videoSource == 1) {
				videoRefer = "kankan";
			}
			String videoType = "";
			// networkType 1 maps to type "2", and any other value maps to "1".
			if (networkType == 1) {
				videoType = "2";
			} else {
				videoType = "1";
			}
			String playerType;
			if (this.playerType == 0) {
				playerType = "xmp";
			} else {
				playerType = "sys";
			}
			if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter(哈勃统计:开始) >> "
						+ "profile,movId,subId,fileName,fileSize,fileDuration,gcid,cid,firstBufDuration,fileUrl,videoRefer,videoType,playerType = " 
						+ statProfile + "," 
						+ statMovieId + "," 
						+ statSubId + "," 
						+ statFileName + "," 
						+ statFileSize + ","
						+ statFileDuration + ","
						+ statGcid + ","
						+ statCid + ","
						+ statFirstBufDuration + ","
					    + fileUrlStat + ","
					    + videoRefer + ","
					    + videoType + ","
					    + playerType);
			}
			
			// Numbers are sent as strings, and unused slots are passed as empty strings.
			StatsReporter.getInstance().reportFull(statCid, statGcid, statMovieId, statSubId, videoRefer , statFileName, statFileSize + "" , statFileDuration + "", fileUrlStat, playerType, videoType, "", statProfile + "", "", statFirstBufDuration + "");
		}
	}
	
	/**
	 * Runs only after onVideoBegin. It clears videoStarted first, so a repeated call does nothing.
	 */
	public void onVideoEnd(boolean isComplete, long videoPos, long videoDuration) {
		if(enabled && videoStreamNetwork && videoStarted) {
			videoStarted = false;
			if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter >> onVideoEnd");
			}
			// Closes whichever interval is open so the final play or pause stretch is counted
			// before the totals are read.
			if (playing) {
				calcPlayDuration();
			} else {
				calcPauseDuration();
			}
			
			MobclickAgent.onEvent(context, "VideoPlayCount");
			
			// This report and the analytics event are sent before the statistics themselves.
			ProductStatReporter.report(ClientHolder.getInstance().get(), "xlkk_android_pad");
				
			int statPlayCount = playCount;
			long statPlayDuration = playDuration;
			int statPauseCount = pauseCount;
			long statPauseDuration = pauseDuration;
			int statBufferInterruptCount = normalBufferCount;
			long statBufferInterruptDuration = normalBufferDuration;
			int statBufferSeekCount = dragBufferCount;
			long statBufferSeekDuration = dragBufferDuration;
			int statEndStatus = 0;
			
			// End status is 1 if any error was recorded during this video, otherwise 0.
			if (errorOccurred) {
				statEndStatus = 1; 
			} else {
				statEndStatus = 0; 
			}
			int statEndErrorCode = errorCode;
			
			if(PlayerConfig.enabled) {
				DebugLog.debug("PlayerStatReporter(哈勃统计:结束) >> "
						+ "playCount,playDuration,pauseCount,pauseDuration,bufferInterruptCount,bufferInterruptDuration,bufferSeekCount,bufferSeekDuration,endStatus,errorCode = " 
						+ statPlayCount + "," 
						+ statPlayDuration + "," 
						+ statPauseCount + "," 
						+ statPauseDuration + ","
						+ statBufferInterruptCount + ","
						+ statBufferInterruptDuration + ","
						+ statBufferSeekCount + ","
						+ statBufferSeekDuration + ","
					    + statEndStatus + ","
					    + statEndErrorCode);
			}
			
			StatsReporter.getInstance().reportPartial(statPlayDuration + "", statBufferInterruptCount + "", statBufferInterruptDuration + "",statPauseCount + "", statPauseDuration + "", "", "", statBufferSeekCount + "",statBufferSeekDuration + "", statEndStatus + "", statEndErrorCode + "");
		}
	}
	
	/**
	 * Errors before onVideoBegin are ignored. When several errors occur, the last code wins, but
	 * errorOccurred stays true.
	 */
	public void onVideoError(int errorCode) {
		if(enabled && videoStarted) {
			if(PlayerConfig.enabled) {
		    	DebugLog.debug("PlayerStatReporter >> onVideoError errorCode = " + errorCode);
			}
			errorOccurred = true;
			this.errorCode = errorCode;
		}
	}
	
	/**
	 * On a pause-to-play transition, this counts a play, stamps the start time and closes the open
	 * pause interval. Repeated calls while playing change nothing.
	 */
	public void onPlayState() {
		if(enabled && videoStarted) {
			if (!playing) {
				playing = true;
				playCount++;
				playStartTime = System.currentTimeMillis();
				if(PlayerConfig.enabled) {
			    	DebugLog.debug("PlayerStatReporter >> onPlayState");
			    }
				calcPauseDuration();
			}
		}
	}
	
	/**
	 * This mirrors onPlayState: it counts a pause, stamps its start and closes the running play
	 * interval.
	 */
	public void onPauseState() {
		if(enabled && videoStarted) {
			if (playing) {
				playing = false;
				pauseCount++;
				pauseStartTime = System.currentTimeMillis();
				if(PlayerConfig.enabled) {
			    	DebugLog.debug("PlayerStatReporter >> onPauseState");
			    }
				calcPlayDuration();
			}
		}
	}
	
	/**
	 * Only positive elapsed times are added, so a clock step backwards adds nothing. Zeroing
	 * playStartTime stops the same interval from being added twice.
	 */
	private void calcPlayDuration() {
		if (playStartTime > 0) {
			long duration = System.currentTimeMillis() - playStartTime;
			if (duration > 0) {
				playDuration += duration;
				if(PlayerConfig.enabled) {
			    	DebugLog.debug("PlayerStatReporter >> calcPauseDuration playDuration = " + playDuration);
			    }
			}
			playStartTime = 0;
		}
	}
	
	/**
	 * Works the same way for pause time. Because pauseStartTime is 0 before any pause, the first
	 * call from onPlayState adds nothing.
	 */
	private void calcPauseDuration() {
		if (pauseStartTime > 0) {
			long duration = System.currentTimeMillis() - pauseStartTime;
			if (duration > 0) {
				pauseDuration += duration;
				if(PlayerConfig.enabled) {
			    	DebugLog.debug("PlayerStatReporter >> calcPauseDuration pauseDuration = " + pauseDuration);
			    }
			}
			pauseStartTime = 0;
		}
	}
}
