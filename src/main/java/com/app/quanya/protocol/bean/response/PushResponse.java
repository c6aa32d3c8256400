package com.app.quanya.protocol.bean.response;

/**
 * Payload of a push message.
 */
public class PushResponse {
    private String title;
    private String content;
    private String icon;
    private String url;
    private String showStatistUrl;
    private String clickStatistUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowStatistUrl() {
        return showStatistUrl;
    }

    public void setShowStatistUrl(String showStatistUrl) {
        this.showStatistUrl = showStatistUrl;
    }

    public String getClickStatistUrl() {
        return clickStatistUrl;
    }

    public void setClickStatistUrl(String clickStatistUrl) {
        this.clickStatistUrl = clickStatistUrl;
    }
}
