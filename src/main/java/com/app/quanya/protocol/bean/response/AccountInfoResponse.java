package com.app.quanya.protocol.bean.response;

import com.app.quanya.protocol.bean.Base;
import java.util.List;

public class AccountInfoResponse extends Base {
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public void setData(List<Item> data) {
        this.data = data;
    }

    /**
     * A bound platform: "1" QQ, "2" WeChat, "3" Weibo.
     */
    public static class Item {
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
