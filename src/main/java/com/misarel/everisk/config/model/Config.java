/*
 * Top-level holder that groups one LoaderConfig, one JavaConfig, one Conf_global and a list of
 * Plots, each stored and returned as is through plain accessors.
 */
package com.misarel.everisk.config.model;

import java.util.List;

import org.json.JSONObject;

public class Config{
    private LoaderConfig loaderConfig;
    private JavaConfig javaConfig;
    private Conf_global conf_global;
    private List<Plots> plots;

    /**
     * Assigns no field, so all four parts read null until their setters run.
     */
    public Config(JSONObject jsonObject){

    }

    public void setLoaderConfig(LoaderConfig loaderConfig){
        this.loaderConfig=loaderConfig;
    }
    public LoaderConfig getLoaderConfig(){
        return this.loaderConfig;
    }
    public void setJavaConfig(JavaConfig javaConfig){
        this.javaConfig=javaConfig;
    }
    public JavaConfig getJavaConfig(){
        return this.javaConfig;
    }
    public void setConf_global(Conf_global conf_global){
        this.conf_global=conf_global;
    }
    public Conf_global getConf_global(){
        return this.conf_global;
    }
    /**
     * The list reference is kept as given, so caller edits to it stay visible through getPlots.
     */
    public void setPlots(List<Plots> plots){
        this.plots=plots;
    }
    public List<Plots> getPlots(){
        return this.plots;
    }
}
