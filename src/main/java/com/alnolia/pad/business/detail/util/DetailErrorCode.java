package com.alnolia.pad.business.detail.util;

/**
 * Error kinds a detail page can end in, one per missing piece: access rights, the movie, or an
 * episode.
 */
public enum DetailErrorCode {
	ERROR_CODE_AUTHORITY,//无访问权限
	ERROR_CODE_MOVIE,//无影片
	ERROR_CODE_EPISODE//无分集
}
