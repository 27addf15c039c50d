/*
 * Holds the codes written to the key log for plugin start-up, mode choice, queue reads, offline
 * licence checks and send results; each failure code is the negative of its success code, as in
 * 20003 and -20003.
 */
package com.misarel.everisk.util;

/**
 * 
 * 关键日志
 */
public class LogKey {
	public static String PluginStartSuccess="20000"; //插件启动成功
	
	public static String PluginStartInFullMode="20001"; //选择Full模式
	public static String PluginStartInKeepAliveMode="20002"; //选择keep alive模式
	public static String TakeOneRequestFromQueue = "20100"; //从队列取一条数据
	
	public static String OfflineLicenseValid="20003"; //离线license有效
	public static String OfflineLicenseInvalid="-20003"; //离线license无效
	
	public static String SendRequestFailed="-20101"; //发送失败
	public static String SendRequestSuccess="20101"; //发送成功
}
