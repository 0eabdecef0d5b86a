/*
 * Names the two sources a video can come from, with no data attached.
 */
package com.cyvolio.player.constant;

/** Where the played video comes from: a file on the device, or the network. */
public enum VideoStream {
    LOCAL, NETWORK
}
