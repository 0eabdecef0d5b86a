/*
 * Bundle key names for a module id, download task id and last play position.
 */
package com.cyvolio.player.data;

public class PlayerEpisodeFactory$ExtraParam {
	public static String moduleId = "module_id";
	public static String downloadTaskId = "download_task_id";
	public static String lastPlayPos = "lastplaypos";
}
