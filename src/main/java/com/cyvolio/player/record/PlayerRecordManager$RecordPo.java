package com.cyvolio.player.record;

/**
 * Resume position passed to RecordListener; filled only from values checked to be >= 0.
 */
public class PlayerRecordManager$RecordPo {
	public long movieTiming;
}
