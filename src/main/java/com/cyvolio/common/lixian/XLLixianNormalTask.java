/*
 * Represents a one-file task. Besides the basic and detail info from XLLixianTask, it keeps the
 * XLLX_INDEXINFO passed to setData, which is null until then. isBtTask is always false.
 */
package com.cyvolio.common.lixian;

/** A task of one file: also the index the server keeps of it. */
public class XLLixianNormalTask extends XLLixianTask {

    private XLLX_INDEXINFO indexInfo;

    public XLLixianNormalTask(long taskId) {
        super(taskId);
    }

    @Override
    public boolean isBtTask() {
        return false;
    }

    public XLLX_INDEXINFO getIndexInfo() {
        return indexInfo;
    }

    public void setData(XLLX_INDEXINFO index) {
        indexInfo = index;
    }
}
