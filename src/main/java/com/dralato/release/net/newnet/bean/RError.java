package com.dralato.release.net.newnet.bean;

/**
 * Why a request failed: the HTTP status ("responseCode=500") or the exception's text.
 */
public class RError {
    public final String msg;

    public RError(String msg) {
        this.msg = msg;
    }
}
