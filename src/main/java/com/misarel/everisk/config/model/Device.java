package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class Device{

    /**
     * The JSON argument is not read, like the sibling models.
     */
    public Device(JSONObject jsonObject){

    }
}
