/*
 * Wraps a server file type number and reduces it to its class.
 */
package com.cyvolio.common.lixian;

/**
 * A file type number of the server: its hundreds are the class (100 video, 200 audio, 300
 * picture, 400 document, 500 archive, 600 program, ...).
 */
public class XLLixianFileType {

    private final int type;

    public XLLixianFileType(int type) {
        this.type = type;
    }

    /**
     * Integer division drops the last two digits before the multiply: 312 / 100 = 3, and 3 * 100 =
     * 300.
     */
    public int getClassType() {
        return type / 100 * 100;
    }
}
