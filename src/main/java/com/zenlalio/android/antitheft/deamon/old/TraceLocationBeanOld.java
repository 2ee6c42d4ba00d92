/*
 * Plain holder for one traced location point of a device; toString prints date, coordinates and
 * address but leaves out deviceId and time.
 */
package com.zenlalio.android.antitheft.deamon.old;

public class TraceLocationBeanOld {
    public String deviceId = "";
    public String date = "";
    public long time = 0;
    public double longitude = 0.0f;
    public double latitude = 0.0f;
    public String address = "";

    public String toString(){
        String msg = " date: " + date
                +" longitude: "+longitude
        +" latitude: "+latitude 
        +" addrs: "+address;
        return msg;
    }
}
