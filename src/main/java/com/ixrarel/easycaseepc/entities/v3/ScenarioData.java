/*
 * Holds one stored JSON payload with its date, and parses it on demand into a ScenarioPushPojo
 * with Gson; the parsed object is transient and never stored.
 */
package com.ixrarel.easycaseepc.entities.v3;

import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;

import java.util.Date;

public class ScenarioData {

    private long id;

    private String data; //JSON

    private Date date;

    private transient ScenarioPushPojo parsedData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Parses once and caches the result; setData does not reset the cache. A null data yields
     * null, so the parse is retried on every call.
     */
    public ScenarioPushPojo getParsedData() {
        if(parsedData == null)
        {
            parsedData = new com.google.gson.Gson().fromJson(this.data,
                    ScenarioPushPojo.class);
        }

        return parsedData;
    }

}
