/*
 * Keeps the server base URL in mutable static fields and builds the two WSDL endpoint URLs from
 * SERVER, so endpoints fetched after setAddress point at the new host.
 */
package com.mm.dss.webservice.utils;

import android.util.Log;

public class UrlManager
{
    public static String SERVER1 = "http://203.0.113.11:80"; 
    public static String SERVER2 = "http://203.0.113.12:80";
    public static String SERVER3 = "http://172.28.2.121:8000";
    public static String SERVER = "http://203.0.113.10:8084";
    
    public static String getGisService()
    {
        return SERVER + "/admin/services/FindCarService?wsdl";
    }

    public static String getAdminService()
    {
        return SERVER + "/admin/services/AdminService?wsdl";
    }

    public static void setAddress(String ip, String port)
    {
        String p = "";
        if(port.equals(""))
        {
            p = "";
        }
        else
        {
            p = ":"+port;
        }
        
        if(!ip.startsWith("http://") && !ip.startsWith("https://"))
        {
          ip = "http://"+ip;  
        }
        SERVER =  ip + p;
        Log.e("WS: ", SERVER);
    }
}
