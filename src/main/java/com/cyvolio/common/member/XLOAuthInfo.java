/*
 * Holds a token granted to another app, with its expiry and a message.
 */
package com.cyvolio.common.member;

/** A token granted to another app signing in through this one. */
public class XLOAuthInfo {
    public String oau_token;
    public long oau_expires;
    public String oau_message;
}
