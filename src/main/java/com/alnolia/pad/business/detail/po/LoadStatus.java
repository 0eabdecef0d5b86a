/*
 * The two states of a load: finished, or still in progress.
 */
package com.alnolia.pad.business.detail.po;

public enum LoadStatus {
	LOAD_COMPLETE, LOAD_ING
}
