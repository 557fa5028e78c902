/*
 * Tracks the device's current network kind in one static field shared by every instance. Each
 * broadcast delivered to onReceive, or a direct call to setConnectivityType, reads the active
 * network from ConnectivityManager and maps it to NONE, MOBILE or WIFI. The static getters answer
 * from that cached value without querying the system. The value therefore reflects only the last
 * update and is NONE before the first one.
 */
package com.veltavo.health.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.veltavo.health.managers.LogMgr;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
    /**
     * Pairs each category with the number returned by getConnectivityType and the short label used
     * in logs and by getConnectivityTypeText.
     */
    private static enum ConnectivityType
    {
        NONE(TYPE_NONE, "none"),
        MOBILE(ConnectivityManager.TYPE_MOBILE, "cell"),
        WIFI(ConnectivityManager.TYPE_WIFI, "wifi");
        
        private final int connectionType;
        private final String connectionTypeString;
        
        private ConnectivityType(int connType, String typeString)
        {
            this.connectionType = connType;
            this.connectionTypeString = typeString;
        }
        
        int getConnectionType()
        {
            return this.connectionType;
        }
        
        String getConnectionTypeString()
        {
            return this.connectionTypeString;
        }
    }
    
    private final static String CLASS =
        ConnectionChangeReceiver.class.getSimpleName();
    
    private static ConnectivityType connectivityType = ConnectivityType.NONE;
    
    /**
     * Compared with NetworkInfo.getType(); 6 is the platform's type number for WiMAX, written out
     * here as a plain number.
     */
    public static final int TYPE_WIMAX = 6;
    
    /**
     * Reported by NONE, so getConnectivityType returns -1 both with no active network and with an
     * unrecognised type.
     */
    public static final int TYPE_NONE = -1;
    
    public static boolean isHighSpeedConnection()
    {
        // Also true for WiMAX, since setConnectivityType maps it to WIFI.
        return (connectivityType == ConnectivityType.WIFI);
    }
    
    public static int getConnectivityType()
    {
        return connectivityType.getConnectionType();
    }
    
    public static String getConnectivityTypeText()
    {
        return connectivityType.getConnectionTypeString();
    }
    
    @Override
    public void onReceive( Context context, Intent intent )
    {
        setConnectivityType( context );
    }
    
    public static void setConnectivityType( Context context )
    {
        // get the network status information
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        if( netInfo == null )
        {
            connectivityType = ConnectivityType.NONE;
            if( LogMgr.isLoggable( Log.INFO ) ) {
            	LogMgr.info( CLASS, "Network Status: None" );
            }
        }
        else
        {
            // get the current network type
            int type = netInfo.getType();
            
            // Any type other than Wi-Fi, WiMAX and mobile, such as Ethernet or Bluetooth, ends up
            // as NONE below.
            if( type == ConnectivityManager.TYPE_WIFI
                || type == TYPE_WIMAX )
            {
                // Wi-Fi and WiMAX both count as a high speed connection
                connectivityType = ConnectivityType.WIFI;
            }
            else if( type == ConnectivityManager.TYPE_MOBILE )
            {
                connectivityType = ConnectivityType.MOBILE;
            }
            else
            {
                connectivityType = ConnectivityType.NONE;
            }
            
            if( LogMgr.isLoggable( Log.INFO ) ) {
            	LogMgr.info( CLASS, "Network Status: " +
            			connectivityType.connectionTypeString );
            }
        }
    }
    
}
