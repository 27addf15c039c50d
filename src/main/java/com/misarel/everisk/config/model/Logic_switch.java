/*
 * Holds a flat set of thirty-nine int switches, one per named check or feature, each with a getter
 * and setter that store and return the value untouched. The constructor assigns nothing from its
 * JSONObject, so every switch reads 0 until its setter is called. Conf_global holds one instance,
 * reached through getLogic_switch. No switch depends on another: related names such as attframe
 * and attframe_so, or the crash fields, are stored separately, so setting one never turns a
 * related one on or off.
 */
package com.misarel.everisk.config.model;

import org.json.JSONObject;

public class Logic_switch{
     /**
      * Every switch is an int, not a boolean, and no setter limits it to 0 or 1. A value such as 2
      * or -1 is stored as given, so callers must compare against the exact values they expect
      * rather than assume a two-state flag.
      */
     private int c_hook;
     private int inotify;
     private int check_xprocess;
     /**
      * attframe, attframe_jar and attframe_so are three independent fields; enabling the general
      * one leaves the jar and so variants at whatever value they hold.
      */
     private int attframe;
     private int emulator;
     private int mockdev;
     private int speed;
     private int cpuflux;
     private int appblack;
     private int maliceout;
     private int apkscan;
     private int badprefs;
     private int secnor;
     /**
      * is_root and isroot further down are two distinct fields with their own accessors. For
      * example, setIs_root(1) leaves getIsroot() at 0 unless setIsroot is also called.
      */
     private int is_root;
     private int easygame;
     /**
      * xemu, xemu_cpucache and xemu_battery are stored separately; none is derived from the
      * others.
      */
     private int xemu;
     private int java_hook;
     private int scan_dex;
     private int cheataddr_setting;
     private int check_host;
     private int inject;
     private int install_apps;
     /**
      * crash, sig_crash and java_crash are three independent values, so reading one says nothing
      * about the other two.
      */
     private int crash;
     private int sig_crash;
     private int java_crash;
     private int xemu_cpucache;
     private int hook_dlopen;
     private int pscan;
     private int xemu_battery;
     private int attframe_jar;
     private int attframe_so;
     private int soana;
     private int isroot;
     private int reusebydev;
     private int touch;
     private int userview;
     private int uf_region;
     /**
      * userfeature is stored independently of uf_region and uf_location; setting it leaves both at
      * their own values.
      */
     private int userfeature;
     private int uf_location;


    /**
     * Leaves all thirty-nine switches at 0; values arrive only through the setters.
     */
    public Logic_switch(JSONObject jsonObject){

    }

    public void setC_hook(int c_hook){
        this.c_hook=c_hook;
    }
    public int getC_hook(){
        return this.c_hook;
    }
    public void setInotify(int inotify){
        this.inotify=inotify;
    }
    public int getInotify(){
        return this.inotify;
    }
    public void setCheck_xprocess(int check_xprocess){
        this.check_xprocess=check_xprocess;
    }
    public int getCheck_xprocess(){
        return this.check_xprocess;
    }
    public void setAttframe(int attframe){
        this.attframe=attframe;
    }
    public int getAttframe(){
        return this.attframe;
    }
    public void setEmulator(int emulator){
        this.emulator=emulator;
    }
    public int getEmulator(){
        return this.emulator;
    }
    public void setMockdev(int mockdev){
        this.mockdev=mockdev;
    }
    public int getMockdev(){
        return this.mockdev;
    }
    public void setSpeed(int speed){
        this.speed=speed;
    }
    public int getSpeed(){
        return this.speed;
    }
    public void setCpuflux(int cpuflux){
        this.cpuflux=cpuflux;
    }
    public int getCpuflux(){
        return this.cpuflux;
    }
    public void setAppblack(int appblack){
        this.appblack=appblack;
    }
    public int getAppblack(){
        return this.appblack;
    }
    public void setMaliceout(int maliceout){
        this.maliceout=maliceout;
    }
    public int getMaliceout(){
        return this.maliceout;
    }
    public void setApkscan(int apkscan){
        this.apkscan=apkscan;
    }
    public int getApkscan(){
        return this.apkscan;
    }
    public void setBadprefs(int badprefs){
        this.badprefs=badprefs;
    }
    public int getBadprefs(){
        return this.badprefs;
    }
    public void setSecnor(int secnor){
        this.secnor=secnor;
    }
    public int getSecnor(){
        return this.secnor;
    }
    /**
     * This writes is_root only; the similarly named isroot field is unaffected.
     */
    public void setIs_root(int is_root){
        this.is_root=is_root;
    }
    public int getIs_root(){
        return this.is_root;
    }
    public void setEasygame(int easygame){
        this.easygame=easygame;
    }
    public int getEasygame(){
        return this.easygame;
    }
    public void setXemu(int xemu){
        this.xemu=xemu;
    }
    public int getXemu(){
        return this.xemu;
    }
    public void setJava_hook(int java_hook){
        this.java_hook=java_hook;
    }
    public int getJava_hook(){
        return this.java_hook;
    }
    public void setScan_dex(int scan_dex){
        this.scan_dex=scan_dex;
    }
    public int getScan_dex(){
        return this.scan_dex;
    }
    public void setCheataddr_setting(int cheataddr_setting){
        this.cheataddr_setting=cheataddr_setting;
    }
    public int getCheataddr_setting(){
        return this.cheataddr_setting;
    }
    public void setCheck_host(int check_host){
        this.check_host=check_host;
    }
    public int getCheck_host(){
        return this.check_host;
    }
    public void setInject(int inject){
        this.inject=inject;
    }
    public int getInject(){
        return this.inject;
    }
    public void setInstall_apps(int install_apps){
        this.install_apps=install_apps;
    }
    public int getInstall_apps(){
        return this.install_apps;
    }
    public void setCrash(int crash){
        this.crash=crash;
    }
    public int getCrash(){
        return this.crash;
    }
    public void setSig_crash(int sig_crash){
        this.sig_crash=sig_crash;
    }
    public int getSig_crash(){
        return this.sig_crash;
    }
    public void setJava_crash(int java_crash){
        this.java_crash=java_crash;
    }
    public int getJava_crash(){
        return this.java_crash;
    }
    public void setXemu_cpucache(int xemu_cpucache){
        this.xemu_cpucache=xemu_cpucache;
    }
    public int getXemu_cpucache(){
        return this.xemu_cpucache;
    }
    public void setHook_dlopen(int hook_dlopen){
        this.hook_dlopen=hook_dlopen;
    }
    public int getHook_dlopen(){
        return this.hook_dlopen;
    }
    public void setPscan(int pscan){
        this.pscan=pscan;
    }
    public int getPscan(){
        return this.pscan;
    }
    public void setXemu_battery(int xemu_battery){
        this.xemu_battery=xemu_battery;
    }
    public int getXemu_battery(){
        return this.xemu_battery;
    }
    public void setAttframe_jar(int attframe_jar){
        this.attframe_jar=attframe_jar;
    }
    public int getAttframe_jar(){
        return this.attframe_jar;
    }
    public void setAttframe_so(int attframe_so){
        this.attframe_so=attframe_so;
    }
    public int getAttframe_so(){
        return this.attframe_so;
    }
    public void setSoana(int soana){
        this.soana=soana;
    }
    public int getSoana(){
        return this.soana;
    }
    /**
     * This writes isroot only; is_root keeps its own value.
     */
    public void setIsroot(int isroot){
        this.isroot=isroot;
    }
    public int getIsroot(){
        return this.isroot;
    }
    public void setReusebydev(int reusebydev){
        this.reusebydev=reusebydev;
    }
    public int getReusebydev(){
        return this.reusebydev;
    }
    public void setTouch(int touch){
        this.touch=touch;
    }
    public int getTouch(){
        return this.touch;
    }
    public void setUserview(int userview){
        this.userview=userview;
    }
    public int getUserview(){
        return this.userview;
    }
    public void setUf_region(int uf_region){
        this.uf_region=uf_region;
    }
    public int getUf_region(){
        return this.uf_region;
    }
    public void setUserfeature(int userfeature){
        this.userfeature=userfeature;
    }
    public int getUserfeature(){
        return this.userfeature;
    }
    /**
     * Like every setter here, it overwrites the field with no check, so the last call wins.
     */
    public void setUf_location(int uf_location){
        this.uf_location=uf_location;
    }
    public int getUf_location(){
        return this.uf_location;
    }


    
}
