// Stand-in for the Baidu location SDK (a device locator): one position fix.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private String addrStr;
    private String city;
    private int locType = TypeNetWorkLocation;
    private final String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            java.util.Locale.US).format(new java.util.Date());
    private String province;
    private String district;

    public BDLocation() {
    }

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** The city of the fix; the stand-in does no reverse geocoding, so none unless set. */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** When the fix was made. */
    public String getTime() {
        return time;
    }

    /** Accuracy in metres: the fed fix is taken as exact. */
    public float getRadius() {
        return 0f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public void setAddressParts(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    /** Points of interest near the fix: the stand-in knows none. */
    public boolean hasPoi() {
        return false;
    }

    public String getPoi() {
        return null;
    }
}
