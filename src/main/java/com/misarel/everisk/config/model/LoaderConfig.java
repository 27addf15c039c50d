/*
 * Groups six int settings (self version, C and Java versions, update share, newest flag, delay)
 * and four MD5 strings, exposed through plain accessors. The constructor assigns nothing from its
 * JSONObject, so ints read 0 and strings null until set.
 */
package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class LoaderConfig{
      private int self_version;
      /**
       * Any int is stored; no bound or scaling is applied to this value here.
       */
      private int update_pct_1000;
      /**
       * must_newest is an int, not a boolean, so readers must decide which non-zero values count
       * as set.
       */
      private int must_newest;
      private int c_ver;
      private int java_ver;
      private int delay;
      /**
       * The four MD5 values are kept exactly as given. Their case, length and hex format are not
       * checked, and each one reads null until set.
       */
      private String md5_armeabi;
      private String md5_armeabi_v7a;
      private String md5_x86;
      private String md5_java;

    public LoaderConfig(JSONObject jsonObject){

    }

    public void setSelf_version(int self_version){
        this.self_version=self_version;
    }
    public int getSelf_version(){
        return this.self_version;
    }
    public void setUpdate_pct_1000(int update_pct_1000){
        this.update_pct_1000=update_pct_1000;
    }
    public int getUpdate_pct_1000(){
        return this.update_pct_1000;
    }
    public void setMust_newest(int must_newest){
        this.must_newest=must_newest;
    }
    public int getMust_newest(){
        return this.must_newest;
    }
    public void setC_ver(int c_ver){
        this.c_ver=c_ver;
    }
    public int getC_ver(){
        return this.c_ver;
    }
    public void setJava_ver(int java_ver){
        this.java_ver=java_ver;
    }
    public int getJava_ver(){
        return this.java_ver;
    }
    public void setDelay(int delay){
        this.delay=delay;
    }
    public int getDelay(){
        return this.delay;
    }
    public void setMd5_armeabi(String md5_armeabi){
        this.md5_armeabi=md5_armeabi;
    }
    public String getMd5_armeabi(){
        return this.md5_armeabi;
    }
    /**
     * md5_armeabi_v7a is its own field, separate from md5_armeabi; setting one leaves the other
     * unchanged.
     */
    public String getMd5_armeabi_v7a() {
        return this.md5_armeabi_v7a;
    }
    public void setMd5_armeabi_v7a(String md5_armeabi_v7a) {
        this.md5_armeabi_v7a = md5_armeabi_v7a;
    }
    public void setMd5_x86(String md5_x86){
        this.md5_x86=md5_x86;
    }
    public String getMd5_x86(){
        return this.md5_x86;
    }
    public void setMd5_java(String md5_java){
        this.md5_java=md5_java;
    }
    /**
     * Returns the stored string unchanged, or null if setMd5_java was never called.
     */
    public String  getMd5_java(){
        return this.md5_java;
    }
}
