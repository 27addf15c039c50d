/*
 * Holds the global tuning values of a loaded configuration as plain mutable properties: two dozen
 * int settings, two booleans, one version string, two string lists and three nested setting
 * objects. Config reaches it through its conf_global field. Its constructor takes a JSONObject but
 * assigns no field, so every value starts at its Java default and is filled in only through the
 * setters. Each setter overwrites one field and each getter returns it as stored. There is no
 * validation, copying or cross-field check, so the order of setter calls does not matter and the
 * last write wins.
 */
package com.misarel.everisk.config.model;

import java.util.List;

import org.json.JSONObject;

public class Conf_global{
     /**
      * None of the int settings has a unit, range or lower bound enforced here. A setter stores
      * zero or a negative number as given, and a setting that is never set reads 0, so code that
      * divides by or waits on one of these values has to handle 0 itself.
      */
     private int time_inc_unit;
     private int max_vol;
     private int max_retry_wait;
     private int url_timeout;
     private int loop_times;
     private int min_vol;
     private int msg_timeout;
     private int quit_to_wait;
     private int app_timeout;
     private int net_type_buftime;
     private int max_msg_queue;
     private int max_change_key;
     private int wait_broad;
     /**
      * This field is independent of the self_version fields in JavaConfig and LoaderConfig;
      * setting any one of them changes none of the others.
      */
     private int self_version;
     private int plot_timeout;
     /**
      * This is the only scalar reference field, so getVersion_name returns null until
      * setVersion_name has been called.
      */
     private String version_name;
     private int time_start_unit;
     private int addr_api_timeout;
     /**
      * logic_stop and stop are two separate flags. Both start false, and each changes only through
      * its own setter, never together with the other.
      */
     private boolean logic_stop;
     private int min_size_retry;
     private int max_temp;
     private int update_time;
     private int max_exception_crash_msg;
     private int max_msg_retry;
     private int key_timeout;
     private boolean stop;
     private int app_out_time;

     /**
      * Both list fields keep the exact reference passed to their setter, so later changes the
      * caller makes to that list show through the getter. Both read null until set.
      */
     private List<String> host_white_list;
     /**
      * The nested setting objects start null. A chained call such as getLogic_switch().getC_hook()
      * throws NullPointerException until setLogic_switch has stored an instance.
      */
     private Logic_switch logic_switch;
     private List<String> baidu_key;
     private Emu_escape emu_escape;
     private Clear_shared clear_shared;

    /**
     * Leaves every field at 0, false or null; values arrive afterwards through the setters.
     */
    public Conf_global(JSONObject jsonObject){

    }

    public void setTime_inc_unit(int time_inc_unit){
        this.time_inc_unit=time_inc_unit;
    }
    public int getTime_inc_unit(){
        return this.time_inc_unit;
    }
    public void setMax_vol(int max_vol){
        this.max_vol=max_vol;
    }
    public int getMax_vol(){
        return this.max_vol;
    }
    public void setMax_retry_wait(int max_retry_wait){
        this.max_retry_wait=max_retry_wait;
    }
    public int getMax_retry_wait(){
        return this.max_retry_wait;
    }
    public void setUrl_timeout(int url_timeout){
        this.url_timeout=url_timeout;
    }
    public int getUrl_timeout(){
        return this.url_timeout;
    }
    public void setLoop_times(int loop_times){
        this.loop_times=loop_times;
    }
    public int getLoop_times(){
        return this.loop_times;
    }
    public void setMin_vol(int min_vol){
        this.min_vol=min_vol;
    }
    public int getMin_vol(){
        return this.min_vol;
    }
    public void setMsg_timeout(int msg_timeout){
        this.msg_timeout=msg_timeout;
    }
    public int getMsg_timeout(){
        return this.msg_timeout;
    }
    public void setQuit_to_wait(int quit_to_wait){
        this.quit_to_wait=quit_to_wait;
    }
    public int getQuit_to_wait(){
        return this.quit_to_wait;
    }
    public void setApp_timeout(int app_timeout){
        this.app_timeout=app_timeout;
    }
    public int getApp_timeout(){
        return this.app_timeout;
    }
    public void setNet_type_buftime(int net_type_buftime){
        this.net_type_buftime=net_type_buftime;
    }
    public int getNet_type_buftime(){
        return this.net_type_buftime;
    }
    public void setMax_msg_queue(int max_msg_queue){
        this.max_msg_queue=max_msg_queue;
    }
    public int getMax_msg_queue(){
        return this.max_msg_queue;
    }
    public void setMax_change_key(int max_change_key){
        this.max_change_key=max_change_key;
    }
    public int getMax_change_key(){
        return this.max_change_key;
    }
    public void setWait_broad(int wait_broad){
        this.wait_broad=wait_broad;
    }
    public int getWait_broad(){
        return this.wait_broad;
    }
    public void setSelf_version(int self_version){
        this.self_version=self_version;
    }
    public int getSelf_version(){
        return this.self_version;
    }
    public void setPlot_timeout(int plot_timeout){
        this.plot_timeout=plot_timeout;
    }
    public int getPlot_timeout(){
        return this.plot_timeout;
    }
    public void setVersion_name(String version_name){
        this.version_name=version_name;
    }
    public String getVersion_name(){
        return this.version_name;
    }
    public void setTime_start_unit(int time_start_unit){
        this.time_start_unit=time_start_unit;
    }
    public int getTime_start_unit(){
        return this.time_start_unit;
    }
    public void setAddr_api_timeout(int addr_api_timeout){
        this.addr_api_timeout=addr_api_timeout;
    }
    public int getAddr_api_timeout(){
        return this.addr_api_timeout;
    }
    public void setLogic_stop(boolean logic_stop){
        this.logic_stop=logic_stop;
    }
    public boolean getLogic_stop(){
        return this.logic_stop;
    }
    public void setMin_size_retry(int min_size_retry){
        this.min_size_retry=min_size_retry;
    }
    public int getMin_size_retry(){
        return this.min_size_retry;
    }
    public void setMax_temp(int max_temp){
        this.max_temp=max_temp;
    }
    public int getMax_temp(){
        return this.max_temp;
    }
    public void setUpdate_time(int update_time){
        this.update_time=update_time;
    }
    public int getUpdate_time(){
        return this.update_time;
    }
    public void setMax_exception_crash_msg(int max_exception_crash_msg){
        this.max_exception_crash_msg=max_exception_crash_msg;
    }
    public int getMax_exception_crash_msg(){
        return this.max_exception_crash_msg;
    }
    public void setMax_msg_retry(int max_msg_retry){
        this.max_msg_retry=max_msg_retry;
    }
    public int getMax_msg_retry(){
        return this.max_msg_retry;
    }
    public void setKey_timeout(int key_timeout){
        this.key_timeout=key_timeout;
    }
    public int getKey_timeout(){
        return this.key_timeout;
    }
    public void setStop(boolean stop){
        this.stop=stop;
    }
    public boolean getStop(){
        return this.stop;
    }
    public void setApp_out_time(int app_out_time){
        this.app_out_time=app_out_time;
    }
    public int getApp_out_time(){
        return this.app_out_time;
    }



    /**
     * Stores the caller's list itself, not a copy, and passing null clears the setting again.
     */
    public void setHost_white_list(List<String> host_white_list){
        this.host_white_list=host_white_list;
    }
    public List<String> getHost_white_list(){
        return this.host_white_list;
    }
    public void setLogic_switch(Logic_switch logic_switch){
        this.logic_switch=logic_switch;
    }
    public Logic_switch getLogic_switch(){
        return this.logic_switch;
    }
    public void setBaidu_key(List<String> baidu_key){
        this.baidu_key=baidu_key;
    }
    public List<String> getBaidu_key(){
        return this.baidu_key;
    }
    public void setEmu_escape(Emu_escape emu_escape){
        this.emu_escape=emu_escape;
    }
    public Emu_escape getEmu_escape(){
        return this.emu_escape;
    }
    /**
     * The new reference replaces any earlier one, null included; nothing is merged from the
     * previous instance.
     */
    public void setClear_shared(Clear_shared clear_shared){
        this.clear_shared=clear_shared;
    }
    public Clear_shared getClear_shared(){
        return this.clear_shared;
    }


    
    
}
