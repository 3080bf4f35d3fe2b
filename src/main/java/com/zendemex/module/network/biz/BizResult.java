/*
 * Holds one server answer as errcode, errmsg and data. The no-argument constructor lets the JSON
 * converter fill the fields, while the three-argument one builds results locally, for example for
 * empty bodies.
 */
package com.zendemex.module.network.biz;

import com.zendemex.module.network.DGNetworkCode;

/**
 * The app server's answer: {@code {"errcode":0,"errmsg":"","data":{...}}}; errcode 0 is success.
 */
public class BizResult<T> {

    private int errcode;
    private String errmsg;
    private T data;

    public BizResult() {
    }

    public BizResult(int errcode, String errmsg, T data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    /**
     * Only errcode decides success; errmsg and data are not consulted.
     */
    public boolean isSuccessful() {
        return errcode == DGNetworkCode.SUCCESS;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
