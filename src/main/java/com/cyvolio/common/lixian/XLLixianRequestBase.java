/*
 * Base of every offline-space request. A subclass builds and sends its packet in execute, and
 * turns an answer into callback arguments in fireEvent. This class gives each request an id and
 * holds its listeners and user data. The order is: attach listeners and put user data first, then
 * call commitTask, which runs execute and returns the id, or 0 if nothing was sent.
 */
package com.cyvolio.common.lixian;

import com.cyvolio.common.lixian.base.XLInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the offline-space server: execute() sends it, and its answer goes to the
 * attached listeners through fireEvent.
 */
public abstract class XLLixianRequestBase {

    /**
     * One counter is shared by all requests. incrementAndGet starts at 1, so 0 can safely mean a
     * request that was not sent.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final List<XLLixianListener> listeners = new ArrayList<XLLixianListener>();
    private Object userData;

    public abstract boolean execute();

    public abstract boolean fireEvent(XLLixianListener listener, Object... args);

    public int getId() {
        return id;
    }

    public Object getUserData() {
        return userData;
    }

    public void putUserData(Object userData) {
        this.userData = userData;
    }

    public void attachListener(XLLixianListener listener) {
        // Null listeners are skipped, so fireEvent never receives null from fireListener.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void fireListener(Object... args) {
        // The loop runs over a copy, so a listener attached during delivery cannot break it. The
        // value returned by each fireEvent is dropped.
        for (XLLixianListener listener : new ArrayList<XLLixianListener>(listeners)) {
            fireEvent(listener, args);
        }
    }

    /** The signed-in user the request is made for. */
    public XLLX_INITDATA getInitData() {
        return XLLixianUtil.getInstance().getInitData();
    }

    /** Sends the request; 0 when it could not be sent, else its id. */
    public int commitTask() {
        return execute() ? id : 0;
    }

    public String readUTF8(XLInputStream in) throws IOException {
        return in.readString("UTF-8");
    }
}
