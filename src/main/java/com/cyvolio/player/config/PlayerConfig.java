/*
 * Holds one mutable static flag, true by default, shared process-wide.
 */
package com.cyvolio.player.config;

public class PlayerConfig {

    public static boolean enabled = true;
}
