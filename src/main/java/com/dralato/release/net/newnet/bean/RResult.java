package com.dralato.release.net.newnet.bean;

/**
 * A request's answer: the response body as text.
 */
public class RResult {
    public final String body;

    public RResult(String body) {
        this.body = body;
    }
}
