/*
 * Holds one sign-in request from another app: its key, action, redirect, name and version, plus
 * the state, error code and granted token of the answer.
 */
package com.cyvolio.common.member;

/** A sign-in request handed over by another app, and what it is answered. */
public class XLAppReq {
    public String app_key;
    public String app_action;
    public String app_redirect;
    public String app_name;
    public String app_ver;
    public int app_cookie;
    public String app_state;
    public int app_error;
    public XLOAuthInfo app_oau;
}
