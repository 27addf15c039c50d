/*
 * Describes one entry of the plots list held by Config: a name, two int values, a Device, a
 * PlotUpdate and a list of SendPlot, all stored and returned through plain accessors. The
 * constructor assigns nothing from its JSONObject, so the ints read 0 and the references read null
 * until set.
 */
package com.misarel.everisk.config.model;

import java.util.List;

import org.json.JSONObject;

public class Plots{
     private String plotName;
     private int startSDK;
     private int inquire;
     private Device device;
     /**
      * The nested objects start null, so chained calls through getDevice or getPlotUpdate throw
      * NullPointerException until their setters have run.
      */
     private PlotUpdate plotUpdate;
     private List<SendPlot> sendPlot;

    public Plots(JSONObject jsonObject){

    }

    public void setPlotName(String plotName){
        this.plotName=plotName;
    }
    public String getPlotName(){
        return this.plotName;
    }
    public void setStartSDK(int startSDK){
        this.startSDK=startSDK;
    }
    public int getStartSDK(){
        return this.startSDK;
    }
    public void setInquire(int inquire){
        this.inquire=inquire;
    }
    public int getInquire(){
        return this.inquire;
    }
    public void setDevice(Device device){
        this.device=device;
    }
    public Device getDevice(){
        return this.device;
    }
    public void setPlotUpdate(PlotUpdate plotUpdate){
        this.plotUpdate=plotUpdate;
    }
    public PlotUpdate getPlotUpdate(){
        return this.plotUpdate;
    }
    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show
     * through getSendPlot.
     */
    public void setSendPlot(List<SendPlot> sendPlot){
        this.sendPlot=sendPlot;
    }
    public List<SendPlot> getSendPlot(){
        return this.sendPlot;
    }
}
