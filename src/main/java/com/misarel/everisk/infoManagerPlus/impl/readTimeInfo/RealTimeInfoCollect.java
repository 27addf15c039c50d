/*
 * Answers three device questions from Android system services: whether mock locations are allowed
 * or in use, whether the active data connection is CDMA mobile data, and whether the phone radio
 * is CDMA. Each method takes a Context and falls back to false when the answer cannot be read. The
 * two CDMA checks catch and log any exception instead of passing it on.
 */
package com.misarel.everisk.infoManagerPlus.impl.readTimeInfo;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misarel.everisk.infoManagerPlus.IRealTimeInfo;
import com.misarel.everisk.util.EveriskLog;

public class RealTimeInfoCollect implements IRealTimeInfo{

    @Override
    public boolean isAllowMockLocation(Context context) {
        // A null context gives false at once instead of failing on the service lookups below.
        if(context == null)
            return false;

        boolean isMock = false;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){//6.0以前
            // Up to API 22, the secure setting is read directly. A stored 1 gives true, and a
            // missing setting defaults to 0, which gives false.
            isMock = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
        } else {
            //1. 通过设置测试位置提供器检测是否使用了模拟定位
            try {
                // On newer releases, the check tries to register a GPS test provider. Only an app
                // with mock location allowed can do this, so an exception from any of these calls
                // lands in the catch and leaves isMock false.
                LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String mockLocationProvider = LocationManager.GPS_PROVIDER;
                LocationProvider provider = locationManager.getProvider(mockLocationProvider);
                if (provider != null) {
                    // The test provider copies the real GPS provider's requirements, accuracy and
                    // power so that it matches the existing one.
                    locationManager.addTestProvider(provider.getName(), provider.requiresNetwork(),
                            provider.requiresSatellite(), provider.requiresCell(), provider.hasMonetaryCost(),
                            provider.supportsAltitude(), provider.supportsSpeed(), provider.supportsBearing(),
                            provider.getPowerRequirement(), provider.getAccuracy());
                } else {
                    //没有GPS提供器时使用默认参数
                    locationManager.addTestProvider(mockLocationProvider, true, true,
                            false, false, true,
                            true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                }
                // Enabling the provider and setting its status must also succeed before the result
                // becomes true.
                locationManager.setTestProviderEnabled(mockLocationProvider, true);
                locationManager.setTestProviderStatus(mockLocationProvider, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                isMock = true;//如果没有抛出异常，说明已经开启了模拟定位
                if (isMock) {//清理刚添加的测试位置提供器
                    try {
                        // Errors during cleanup are ignored so that they cannot turn a positive
                        // result back to false.
                        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
                    } catch (Exception ignore) {
                    }
                }
                EveriskLog.i("detect moc position by test provider");
            } catch (Exception e) {//没开启模拟定位，是不能添加测试位置提供器的
                isMock = false;
            }

            //2. 读取最后一次定位信息，通过该信息来检测是否使用了模拟定位
            if (!isMock) {
                // This second pass runs only when registering the test provider failed. It looks
                // for a cached fix that the system flags as coming from a mock provider.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String [] providers =  new String [] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                try {
                    // GPS is checked before network, and the first mock fix found ends the loop,
                    // so only one provider is logged.
                    for (String providerName:providers) {
                        Location location = locationManager.getLastKnownLocation(providerName);
                        if (location != null && location.isFromMockProvider()) {
                            isMock = true;
                            EveriskLog.i("detect moc position from " + providerName + " provider");
                            break;
                        }
                    }
                } catch (Exception e) {//没位置权限，获取位置信息失败
                    // A failure here, for example a missing location permission, leaves isMock
                    // false.
                    EveriskLog.i("check mock position fail as no permission to get position : "+e);
                }
            }
        }//END android 6.0以上
        return isMock;
    }



    @Override
    public boolean mobileNetWorkTypeIsCDMA(Context context) {
        boolean isCDMA = false;
        try{
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(conMan != null){
                // getActiveNetworkInfo returns null when there is no active network. The resulting
                // NullPointerException is caught below, so the method returns false.
                NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
                // Both conditions are required, so Wi-Fi, or mobile data on any non-CDMA subtype,
                // gives false.
                isCDMA = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE //当前网络是数据连接
                        && activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA; //CDMA制式
            }
        }catch (Exception e){
            EveriskLog.e(e);
        }
        return isCDMA;
    }

    @Override
    public boolean phoneNetworkStandardIsCDMA(Context context) {
        boolean isCDMA = false;
        try{
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null){
                // This reads the radio type rather than the current connection, so it can return
                // true on a CDMA phone even while Wi-Fi carries the data.
                isCDMA = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;//电话制式获取
            }
        }catch (Exception e){
            EveriskLog.e(e);
        }
        return isCDMA;
    }
}
