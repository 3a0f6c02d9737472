/*
 * Application-wide holder for the server base address and a shared serial string.
 */
package com.privaro;

import android.app.Application;

public class GlobalVariable extends Application {//變數
     public String server_ip = "http://server.example";
     public String global_serial = "";
     
}
