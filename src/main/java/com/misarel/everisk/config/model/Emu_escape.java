/*
 * Wraps a single boolean flag that starts false and changes only through its setter; the
 * constructor reads nothing from its JSONObject.
 */
package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class Emu_escape{
     private boolean TianTianEmuName;

    public Emu_escape(JSONObject jsonObject){

    }

    public void setTianTianEmuName(boolean TianTianEmuName){
        this.TianTianEmuName=TianTianEmuName;
    }
    public boolean getTianTianEmuName(){
        return this.TianTianEmuName;
    }
    
    
}
