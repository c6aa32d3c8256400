package com.app.quanya.protocol.bean.response;

import com.app.quanya.protocol.bean.Base;

/**
 * type is one of IndexConfig's values (notRegistered: the phone is not registered).
 */
public class GetCodeResponse extends Base {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
