/*
 * Holds a send-time type, a list of time strings and two storage limits as plain properties with
 * no validation. The constructor assigns nothing from its JSONObject.
 */
package com.misarel.everisk.config.model;

import java.util.List;

import org.json.JSONObject;

public class SendRule{
     private int sendTimeType;
     /**
      * Time entries are kept as unparsed strings; the list reference is stored as given and reads
      * null until set.
      */
     private List<String> sendTime;
     /**
      * Both storage limits are ints that read 0 until set, and nothing here checks that they are
      * positive.
      */
     private int storeMaxMsgNum;
     private int storeMaxMsgCapacity;

    public SendRule(JSONObject jsonObject){

    }

    public void setSendTimeType(int sendTimeType){
        this.sendTimeType=sendTimeType;
    }
    public int getSendTimeType(){
        return this.sendTimeType;
    }
    public void setSendTime(List<String> sendTime){
        this.sendTime=sendTime;
    }
    public List<String> getSendTime(){
        return this.sendTime;
    }
    public void setStoreMaxMsgNum(int storeMaxMsgNum){
        this.storeMaxMsgNum=storeMaxMsgNum;
    }
    public int getStoreMaxMsgNum(){
        return this.storeMaxMsgNum;
    }
    public void setStoreMaxMsgCapacity(int storeMaxMsgCapacity){
        this.storeMaxMsgCapacity=storeMaxMsgCapacity;
    }
    public int getStoreMaxMsgCapacity(){
        return this.storeMaxMsgCapacity;
    }

}
