package com.app.quanya.protocol.bean.response;

import java.util.List;

public class TabsResponse {
    private List<Tab> data;

    public List<Tab> getData() {
        return data;
    }

    public void setData(List<Tab> data) {
        this.data = data;
    }

    public static class Tab {
        private String name;
        private String url;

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
    }
}
