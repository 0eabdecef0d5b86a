/*
 * Returns a class rather than an instance, so the caller constructs the player and calls init
 * itself, and must handle null for unknown types.
 */
package com.cyvolio.player.media;

/**
 * PlayerFactory - 播放器工厂
 * 
 */
public class PlayerFactory {

	/**
	 * [@proPlayerType] 播放器类型：0 为 Kankan 播放器，1 为系统播放器，其他值返回 null
	 * 
	 */
	public static Class<? extends VideoPlayer> getPlayerClass(int proPlayerType) {
		Class<? extends VideoPlayer> playerClass = null;
		switch (proPlayerType) {
		case 0:
			playerClass = KankanVideoPlayer.class;
			break;
		case 1:
			playerClass = AndroidVideoPlayer.class;
			break;
		default:
			break;
		}
		return playerClass;
	}
}
