package com.cyvolio.common.lixian;

/** A peer of a task; the server sends none that the client reads. */
public class XLLX_PEERINFO {

}
