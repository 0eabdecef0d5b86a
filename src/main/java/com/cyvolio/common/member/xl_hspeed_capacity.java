package com.cyvolio.common.member;

/** The user's high-speed download allowance. */
public class xl_hspeed_capacity {
}
