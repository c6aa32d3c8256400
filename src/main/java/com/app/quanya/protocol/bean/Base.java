package com.app.quanya.protocol.bean;

/**
 * Common part of every server reply: code is one of NumberConfig's values.
 */
public class Base {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
