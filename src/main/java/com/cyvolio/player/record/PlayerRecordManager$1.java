package com.cyvolio.player.record;

/**
 * Hands an offline play time captured at post time to the listener.
 */
class PlayerRecordManager$1 implements Runnable {
	final PlayerRecordManager manager;
	final long playTime;

	PlayerRecordManager$1(
			final PlayerRecordManager manager, final long playTime) {
		this.manager = manager;
		this.playTime = playTime;
	}

	public void run() {
		// The listener is read when this runs, so a listener cleared after posting drops the
		// result.
		if (manager.listener != null) {
			PlayerRecordManager$RecordPo recordPo = new PlayerRecordManager$RecordPo();
			recordPo.movieTiming = playTime;
			manager.listener.onRecord(recordPo);
		}
	}
}
