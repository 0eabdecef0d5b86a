package com.cyvolio.common.member;

/** The user's offline-space allowance. */
public class xl_lixian_capacity {
}
