package com.braveto.getLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the geolocation lookup: the phone's home network, the cells it sees and the
 * Wi-Fi access points around it. Serialised with Gson, so the field names are the names the
 * lookup expects.
 */
public class Locate {
	private Integer homeMobileCountryCode;
	private Integer homeMobileNetworkCode;
	private String radioType;
	private String carrier;
	private boolean considerIp = false;
	private List<CellTower> cellTowers = new ArrayList<CellTower>();
	private List<WifiAccessPoint> wifiAccessPoints = new ArrayList<WifiAccessPoint>();

	public Locate(Integer homeMobileCountryCode, Integer homeMobileNetworkCode, String carrier) {
		this.homeMobileCountryCode = homeMobileCountryCode;
		this.homeMobileNetworkCode = homeMobileNetworkCode;
		this.carrier = carrier;
	}

	/** Radio of the registered cell: gsm, wcdma, lte or nr. */
	public void setRadioType(String radioType) {
		this.radioType = radioType;
	}

	public void addCellTower(CellTower cellTower) {
		cellTowers.add(cellTower);
	}

	public void addWifiAccessPoint(WifiAccessPoint accessPoint) {
		wifiAccessPoints.add(accessPoint);
	}

	public boolean isEmpty() {
		return cellTowers.isEmpty() && wifiAccessPoints.isEmpty();
	}

	public static class CellTower {
		private long cellId;
		private int locationAreaCode;
		private int mobileCountryCode;
		private int mobileNetworkCode;
		private int signalStrength;

		public CellTower(long cellId, int locationAreaCode, int mobileCountryCode, int mobileNetworkCode,
				int signalStrength) {
			this.cellId = cellId;
			this.locationAreaCode = locationAreaCode;
			this.mobileCountryCode = mobileCountryCode;
			this.mobileNetworkCode = mobileNetworkCode;
			this.signalStrength = signalStrength;
		}
	}

	public static class WifiAccessPoint {
		private String macAddress;
		private int signalStrength;

		public WifiAccessPoint(String macAddress, int signalStrength) {
			this.macAddress = macAddress;
			this.signalStrength = signalStrength;
		}
	}
}
