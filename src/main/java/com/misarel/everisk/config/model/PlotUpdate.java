package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class PlotUpdate{

    /**
     * The JSON argument is not read, like the sibling models.
     */
    public PlotUpdate(JSONObject jsonObject){

    }
}
