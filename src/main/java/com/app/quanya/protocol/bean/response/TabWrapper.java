package com.app.quanya.protocol.bean.response;

/**
 * tabs is itself a JSON string of a TabsResponse.
 */
public class TabWrapper {
    private String tabs;

    public String getTabs() {
        return tabs;
    }

    public void setTabs(String tabs) {
        this.tabs = tabs;
    }
}
