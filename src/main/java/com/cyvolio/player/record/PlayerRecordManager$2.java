package com.cyvolio.player.record;

import com.alnolia.pad.business.record.po.PlayRecordPo;

/**
 * Hands an online record's timing to the listener on the main thread.
 */
class PlayerRecordManager$2 implements Runnable {
	final PlayerRecordManager manager;
	final PlayRecordPo playRecordPo;

	PlayerRecordManager$2(
			final PlayerRecordManager manager, final PlayRecordPo playRecordPo) {
		this.manager = manager;
		this.playRecordPo = playRecordPo;
	}

	public void run() {
		if (manager.listener != null) {
			PlayerRecordManager$RecordPo recordPo = new PlayerRecordManager$RecordPo();
			// Read when this runs rather than when it was posted, so later changes to the record
			// are seen.
			recordPo.movieTiming = playRecordPo.movietiming;
			manager.listener.onRecord(recordPo);
		}
	}
}
