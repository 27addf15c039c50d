package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class SendPlot{

    /**
     * The JSON argument is not read, like the sibling models.
     */
    public SendPlot(JSONObject jsonObject){

    }
}
