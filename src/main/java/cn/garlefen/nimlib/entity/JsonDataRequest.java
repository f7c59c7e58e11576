package cn.garlefen.nimlib.entity;

import java.io.Serializable;

/**
 * A request whose data is a JSON text.
 */
public class JsonDataRequest implements Serializable {
    private String json;

    public JsonDataRequest(String json) {
        this.json = json;
    }
}
