/*
 * Holds a small block of settings as eight int fields and two strings, each with a getter and
 * setter that store and return the value unchanged. The constructor assigns nothing, so the ints
 * read 0 and the strings read null until set.
 */
package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class JavaConfig{
     /**
      * This field is separate from the self_version fields in LoaderConfig and Conf_global; the
      * three never share a value.
      */
     private int self_version;
     private int s;
     private int t1;
     private int t2;
     private int w;
     private int l;
     private int d;
     /**
      * is_def is an int, not a boolean, and its setter accepts any value, not just 0 or 1.
      */
     private int is_def;
     private String p;
     /**
      * Kept as a raw string; nothing here parses or checks its contents.
      */
     private String risk_sdk_param;

    public JavaConfig(JSONObject jsonObject){

    }

    public void setSelf_version(int self_version){
        this.self_version=self_version;
    }
    public int getSelf_version(){
        return this.self_version;
    }
    public void setS(int s){
        this.s=s;
    }
    public int getS(){
        return this.s;
    }
    public void setT1(int t1){
        this.t1=t1;
    }
    public int getT1(){
        return this.t1;
    }
    public void setT2(int t2){
        this.t2=t2;
    }
    public int getT2(){
        return this.t2;
    }
    public void setW(int w){
        this.w=w;
    }
    public int getW(){
        return this.w;
    }
    public void setL(int l){
        this.l=l;
    }
    public int getL(){
        return this.l;
    }
    public void setD(int d){
        this.d=d;
    }
    public int getD(){
        return this.d;
    }
    public void setP(String p){
        this.p=p;
    }
    public String getP(){
        return this.p;
    }
    public void setIs_def(int is_def){
        this.is_def=is_def;
    }
    public int getIs_def(){
        return this.is_def;
    }
    public void setRisk_sdk_param(String risk_sdk_param){
        this.risk_sdk_param=risk_sdk_param;
    }
    public String getRisk_sdk_param(){
        return this.risk_sdk_param;
    }

}
