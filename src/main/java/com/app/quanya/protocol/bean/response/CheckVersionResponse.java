package com.app.quanya.protocol.bean.response;

import com.app.quanya.protocol.bean.Base;

public class CheckVersionResponse extends Base {
    private Version data;

    public Version getData() {
        return data;
    }

    public void setData(Version data) {
        this.data = data;
    }

    /**
     * The newest version the server offers.
     */
    public static class Version {
        // "1": ask the user to update
        private String remind;
        // version name
        private String type;
        private String downUrl;

        public String isRemind() {
            return remind;
        }

        public void setRemind(String remind) {
            this.remind = remind;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }
    }
}
