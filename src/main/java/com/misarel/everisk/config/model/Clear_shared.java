package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class Clear_shared{

    /**
     * The JSON argument is not read, like the sibling models.
     */
    public Clear_shared(JSONObject jsonObject){

    }
}
