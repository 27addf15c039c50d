/*
 * Finds the proxy the device would use, either per URI through the default ProxySelector or from
 * the global http and https proxy system properties, and returns it as a host/port JSON object
 * that stays empty when no proxy is set.
 */
package com.misarel.everisk.checkers.host;

import android.text.TextUtils;

import com.misarel.everisk.util.EveriskLog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class SysProxy{
	
	
	/**
	 * 获取 启用代理的 host:port.
	 * 
	 * @return JSONObject  like: 
	 * 		{
	 *		    "host": "192.168.2.231",
	 *		    "port": 8888
	 *		}
	 */
	public static JSONObject getUriProxy(String sUri) {
		JSONObject jData = new JSONObject();
		try {
			if(!TextUtils.isEmpty(sUri)){
				URI mUri=URI.create(sUri);  
				ProxySelector mProxySelector = ProxySelector.getDefault();  
				List<Proxy> list = mProxySelector.select(mUri);  
				for (int i = 0; (list != null) && (i<list.size()); i++) {  
					Proxy mItem = list.get(i);  
					EveriskLog.i("SysProxy.getUriProxy()->" + mItem);
					// DIRECT entries mean a connection without a proxy, so they are passed over.
					if (mItem.type() != Proxy.Type.DIRECT) {  
						if (mItem.address() instanceof InetSocketAddress) {  
							InetSocketAddress address = (InetSocketAddress) mItem.address();  
							jData.put("host",address.getHostName());
							jData.put("port",address.getPort());
							break;
						}  
					}  
				}
			}			
		} catch (Exception e) {
			EveriskLog.e("SysProxy.getUriProxy()-> URI.create("+sUri+"),Error!",e);
		}
		return jData;
	}

	/**
	 * HttpConnection 全局获取默认设置的 设备代理端口
	 * @return JSONObject  like: 
	 * 		{
	 *		    "host": "192.168.2.231",
	 *		    "port": 8888
	 *		}
	 */
	public static JSONObject getHttpDefaultProxy() {
		JSONObject jData = new JSONObject();
		try {
			String proxyHost = System.getProperty("http.proxyHost", ""); // 代理的主机
			String proxyPort = System.getProperty("http.proxyPort", ""); // 代理的端口
			if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
				jData.put("host",proxyHost);
				jData.put("port",Integer.parseInt(proxyPort));
			}
		} catch (Exception e) {
			EveriskLog.e("SysProxy.getProxy()->Get global proxy Error!",e);
		}
		return jData;
	}
	
	/**
	 * HttpsConnection 全局获取默认设置的 设备代理端口
	 * @return JSONObject  like: 
	 * 		{
	 *		    "host": "192.168.2.231",
	 *		    "port": 8888
	 *		}
	 */
	public static JSONObject getHttpsDefaultProxy() {
		JSONObject jData = new JSONObject();
		try {
			String proxyHost = System.getProperty("https.proxyHost", ""); // 代理的主机
			String proxyPort = System.getProperty("https.proxyPort", ""); // 代理的端口
			if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
				jData.put("host",proxyHost);
				jData.put("port",Integer.parseInt(proxyPort));
			}
		} catch (Exception e) {
			EveriskLog.e("SysProxy.getHttpsDefaultProxy()->Get global proxy Error!",e);
		}
		return jData;
	}
}
