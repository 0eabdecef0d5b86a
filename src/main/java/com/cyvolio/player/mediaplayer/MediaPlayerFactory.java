/*
 * Maps a player type code to a class: 0 gives CustomMediaPlayer, 1 SystemMediaPlayer, anything
 * else null.
 */
package com.cyvolio.player.mediaplayer;

public class MediaPlayerFactory
{
	public static Class<? extends IMediaPlayer> getPlayerClass(int playerType)
	{
		Class<? extends IMediaPlayer> playerClass = null;
		switch(playerType){
		case 0:
			playerClass = CustomMediaPlayer.class;
			break;
		case 1:
			playerClass = SystemMediaPlayer.class;
			break;
		default:
			break;
		}
		return playerClass;
	}
}
