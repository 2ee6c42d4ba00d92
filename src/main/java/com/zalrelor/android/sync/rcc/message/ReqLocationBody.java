/*
 * Serializes a location reply body as CRLF-separated XML text: CommandId and Status from
 * BasicBody, then MapVendor, WIFIAddress, CellNumber and a Location block. The string elements
 * follow one rule. A null value drops the element, an empty value writes a self-closing tag, and
 * any other value is wrapped in an open/close pair exactly as stored. toString also refreshes the
 * WIFI address from the NetworkInfo built in the constructor, so serializing changes that field.
 * The inner Location class carries the coordinates and the address that fill the Location block.
 */
package com.zalrelor.android.sync.rcc.message;

import android.content.Context;

import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;

public class ReqLocationBody extends BasicBody {
	private String mMapVendor = "";
	private String mWIFIAddress = "";
	private String mCellNumber = "";
	/**
	 * Stays null until setLocation is called; toString still writes a Location block with empty
	 * children in that case.
	 */
	private com.zalrelor.android.sync.rcc.message.ReqLocationBody.Location mLocation;

	private Context mContext;
	private NetworkInfo mNetworkInfo;

	public ReqLocationBody(Context context, String type, String CommandResult) {
		super(type, CommandResult);
		mContext = context;
		// The context is used only here, to build the NetworkInfo that toString queries on every
		// call.
		mNetworkInfo = new NetworkInfoImpl(mContext);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("<Body>\r\n");

		String commandId = getCommandId();
		if (commandId != null) {
			if ("".equals(commandId)) {
				buf.append("<CommandId/>\r\n");
			} else {
				buf.append("<CommandId>").append(commandId)
						.append("</CommandId>\r\n");
			}
		}

		// Status is written without the null/empty check the other elements get, so an empty
		// status yields <Status></Status> rather than <Status/>.
		buf.append("<Status>").append(getStatus()).append("</Status>\r\n");

		if (mMapVendor != null) {
			if ("".equals(mMapVendor)) {
				buf.append("<MapVendor/>\r\n");
			} else {
				buf.append("<MapVendor>").append(mMapVendor)
						.append("</MapVendor>\r\n");
			}
		}

		// Every call replaces any value given to setWIFIAddress with the current IP from
		// NetworkInfo, so getWIFIAddress returns whatever the last serialization fetched.
		mWIFIAddress = mNetworkInfo.getIpAddress();
		if (mWIFIAddress != null) {
			if ("".equals(mWIFIAddress)) {
				buf.append("<WIFIAddress/>\r\n");
			} else {
				buf.append("<WIFIAddress>").append(mWIFIAddress)
						.append("</WIFIAddress>\r\n");
			}
		}

		if (mCellNumber != null) {
			if ("".equals(mCellNumber)) {
				buf.append("<CellNumber/>\r\n");
			} else {
				buf.append("<CellNumber>").append(mCellNumber)
						.append("</CellNumber>\r\n");
			}
		}

		if (mLocation != null) {
			buf.append("<Location>\r\n");
			// Doubles pass through Double.toString, so 31.25 prints as 31.25 while 0.00001 prints
			// as 1.0E-5.
			buf.append("<latitude>").append(mLocation.getLatitude())
					.append("</latitude>\r\n");
			buf.append("<longitude>").append(mLocation.getLongitude())
					.append("</longitude>\r\n");
			// The address is appended as stored, so it must already be base64 text to match the
			// declared encoding; a null address is written as the text null.
			buf.append("<address encoding=\"base64\">")
					.append(mLocation.getAddress()).append("</address>\r\n");
			buf.append("</Location>\r\n");
		} else {
			// With no location set, the same three children are emitted empty, so the element
			// layout never changes.
			buf.append("<Location>\r\n");
			buf.append("<latitude>").append("")
					.append("</latitude>\r\n");
			buf.append("<longitude>").append("")
					.append("</longitude>\r\n");
			buf.append("<address encoding=\"base64\">").append("")
					.append("</address>\r\n");
			buf.append("</Location>\r\n");
		}

		buf.append("</Body>\r\n");
		return buf.toString();
	}

	/**
	 * @return the mMapVendor
	 */
	public String getMapVendor() {
		return mMapVendor;
	}

	/**
	 * @param mapVendor
	 *            the mMapVendor to set
	 */
	public void setMapVendor(String mapVendor) {
		this.mMapVendor = mapVendor;
	}

	/**
	 * @return the mWIFIAddress
	 */
	public String getWIFIAddress() {
		return mWIFIAddress;
	}

	/**
	 * @param wifiAddress
	 *            the mWIFIAddress to set
	 */
	public void setWIFIAddress(String wifiAddress) {
		this.mWIFIAddress = wifiAddress;
	}

	/**
	 * @return the mCellNumber
	 */
	public String getCellNumber() {
		return mCellNumber;
	}

	/**
	 * @param cellNumber
	 *            the mCellNumber to set
	 */
	public void setCellNumber(String cellNumber) {
		this.mCellNumber = cellNumber;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		this.mLocation = location;
	}

	/**
	 * Non-static inner class, so instances must be created through an existing body, e.g. body.new
	 * Location(); both coordinates start at 0.0 and the address starts null.
	 */
	public class Location {
		private double latitude = 0.0f;
		private double longitude = 0.0f;
		private String address;

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

	}
}
