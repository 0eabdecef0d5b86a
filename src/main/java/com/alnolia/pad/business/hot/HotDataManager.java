/*
 * A single, eagerly created Observable for the whole process; refresh marks it changed first,
 * because notifyObservers skips observers otherwise, and then notifies them all with a null
 * argument.
 */
package com.alnolia.pad.business.hot;

import java.util.Observable;

/**
 * Tells the hot clip players that what they show is stale, e.g. because the full player starts.
 */
public class HotDataManager extends Observable {

    private static final HotDataManager instance = new HotDataManager();

    public static HotDataManager getInstance() {
        return instance;
    }

    public void refresh() {
        setChanged();
        notifyObservers();
    }
}
