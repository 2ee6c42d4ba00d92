package com.zenlalio.android.antitheft.deamon.rcc.message;

import android.content.Context;

import com.zenlalio.android.antitheft.deamon.http.NetworkInfo;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;

/**
 * Body carrying the device position. The Location element is always present in the output, with
 * empty coordinates when none is set.
 */
public class ReqLocationBody extends BasicBody {

    private Context mContext;

    private NetworkInfo mNetworkInfo;

    /**
     * MapVendor defaults to empty and is written as <MapVendor/> until set.
     */
    private String mMapVendor = "";

    private String mWIFIAddress = "";

    private String mCellNumber = "";

    private Location mLocation;

    public ReqLocationBody(Context context, String commandId, String status) {
        super(commandId, status);

        mContext = context;
        mNetworkInfo = new NetworkInfoImpl(mContext);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Body>").append("\r\n");

        String mCommandId = getCommandId();
        if (mCommandId != null) {
            if (mCommandId.equals("")) {
                sb.append("<CommandId/>").append("\r\n");
            } else {
                sb.append("<CommandId>").append(mCommandId).append("</CommandId>").append("\r\n");
            }
        }

        sb.append("<Status>").append(getStatus()).append("</Status>").append("\r\n");

        if (mMapVendor != null) {
            if (mMapVendor.equals("")) {
                sb.append("<MapVendor/>").append("\r\n");
            } else {
                sb.append("<MapVendor>").append(mMapVendor).append("</MapVendor>").append("\r\n");
            }
        }

        // Overwritten with the current IP on every call, so setWIFIAddress only changes what the
        // getter returns until then.
        mWIFIAddress = mNetworkInfo.getIpAddress();
        if (mWIFIAddress != null) {
            if (mWIFIAddress.equals("")) {
                sb.append("<WIFIAddress/>").append("\r\n");
            } else {
                sb.append("<WIFIAddress>").append(mWIFIAddress).append("</WIFIAddress>").append("\r\n");
            }
        }

        if (mCellNumber != null) {
            if (mCellNumber.equals("")) {
                sb.append("<CellNumber/>").append("\r\n");
            } else {
                sb.append("<CellNumber>").append(mCellNumber).append("</CellNumber>").append("\r\n");
            }
        }
        // Latitude and longitude are written as Java's default double text, so 22.5 becomes
        // "22.5". The address is written as given: the element declares base64, so callers must
        // pass text that is already encoded.
        if (mLocation != null) {
            sb.append("<Location>").append("\r\n");
            sb.append("<latitude>").append(mLocation.getLatitude()).append("</latitude>").append("\r\n");
            sb.append("<longitude>").append(mLocation.getLongitude()).append("</longitude>").append("\r\n");
            sb.append("<address encoding=\"base64\">").append(mLocation.getAddress()).append("</address>").append("\r\n");
            sb.append("</Location>").append("\r\n");
        } else {
            // no location set: empty coordinates and address
            sb.append("<Location>").append("\r\n");
            sb.append("<latitude>").append("</latitude>").append("\r\n");
            sb.append("<longitude>").append("</longitude>").append("\r\n");
            sb.append("<address encoding=\"base64\">").append("</address>").append("\r\n");
            sb.append("</Location>").append("\r\n");
        }

        sb.append("</Body>").append("\r\n");
        return sb.toString();
    }

    public String getMapVendor() {
        return mMapVendor;
    }

    public void setMapVendor(String mapVendor) {
        mMapVendor = mapVendor;
    }

    public String getWIFIAddress() {
        return mWIFIAddress;
    }

    public void setWIFIAddress(String wIFIAddress) {
        mWIFIAddress = wIFIAddress;
    }

    public String getCellNumber() {
        return mCellNumber;
    }

    public void setCellNumber(String cellNumber) {
        mCellNumber = cellNumber;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location aLocation) {
        mLocation = aLocation;
    }

    /**
     * An inner class, not a static one, so creating one needs an enclosing body, as in body.new
     * Location().
     */
    public class Location {
        /**
         * Coordinates start at 0 and the address at null until set.
         */
        private double latitude = 0;
        private double longitude = 0;
        private String address;

        public Location() {

        }

        /**
         * @return the latitude
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * @param latitude
         *            the latitude to set
         */
        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        /**
         * @return the longitude
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * @param longitude
         *            the longitude to set
         */
        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * @return the address
         */
        public String getAddress() {
            return address;
        }

        /**
         * @param address
         *            the address to set
         */
        public void setAddress(String address) {
            this.address = address;
        }
    }

}
