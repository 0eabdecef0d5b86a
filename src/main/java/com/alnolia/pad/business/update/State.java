/*
 * Holds one mutable status code, which starts at 1 on construction.
 */
package com.alnolia.pad.business.update;

public class State {
    public int status = 1;//1:ing; 2:cancel
}
