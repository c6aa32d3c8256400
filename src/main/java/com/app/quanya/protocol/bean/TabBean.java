package com.app.quanya.protocol.bean;

import java.io.Serializable;

/**
 * One bottom tab. A -1 colour or resource means none; check marks the selected tab.
 */
public class TabBean implements Serializable {
    private String name;
    private String url;
    private int checkColor = -1;
    private int color = -1;
    private int resId = -1;
    private int checkResId = -1;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getCheckResId() {
        return checkResId;
    }

    public void setCheckResId(int checkResId) {
        this.checkResId = checkResId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
