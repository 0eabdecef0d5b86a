package com.cyvolio.common.member;

/** One right another app may ask for when signing in through this one. */
public class XLUserScope {
}
