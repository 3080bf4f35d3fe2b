package com.zendemex.library.stat.tortero.impl;

/**
 * One stored stats row of SqlitePersist: the encoded log and its bookkeeping columns.
 */
public final class DGStatEntity {
    /**
     * The data array passed in is kept as is, so later changes to it show through this row.
     */
    public final int _id;
    public final byte[] data;
    public final int priority;
    public final long insertTime;
    public final int extendOne;
    public final String extendTwo;

    public DGStatEntity(int _id, byte[] data, int priority, long insertTime, int extendOne, String extendTwo) {
        this._id = _id;
        this.data = data;
        this.priority = priority;
        this.insertTime = insertTime;
        this.extendOne = extendOne;
        this.extendTwo = extendTwo;
    }
}
