package com.cyvolio.player.record;

/**
 * Called on the main thread by the runnables posted from PlayerRecordManager.
 */
public interface PlayerRecordManager$RecordListener {
	void onRecord(PlayerRecordManager$RecordPo recordPo);
}
