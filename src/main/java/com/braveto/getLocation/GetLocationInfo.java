/*
 * Gathers the visible mobile cells and Wi-Fi access points into a Locate request. getLocate first
 * reads the SIM and network operator codes. It then passes each cell to addCell, which pulls the
 * identity fields for its radio kind. addCell hands them to add, which drops incomplete cells and
 * fills missing country and network codes from the network operator. Wi-Fi results are appended
 * last, and an empty request becomes null.
 */
package com.braveto.getLocation;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * Collects the cells and Wi-Fi access points the phone sees, for the network location lookup.
 */
public class GetLocationInfo {
	private static final String TAG = GetLocationInfo.class.getSimpleName();
	/**
	 * Matches the platform's marker for an unknown int cell field; add compares ids, areas and
	 * codes against it.
	 */
	private static final int UNAVAILABLE = Integer.MAX_VALUE;

	private Context context;

	public GetLocationInfo(Context context) {
		// The application context is kept so this object never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Scans synchronously. Returns null when neither a cell nor an access point was found (no
	 * radio, no permission).
	 */
	public Locate getLocate() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager, two-null arrays keep the indexing below valid; the home
		// codes then stay null.
		Integer[] home = tm == null ? new Integer[2] : parseOperator(tm.getSimOperator());
		Integer[] network = tm == null ? new Integer[2] : parseOperator(tm.getNetworkOperator());
		Locate locate = new Locate(home[0], home[1], tm == null ? null : tm.getNetworkOperatorName());

		String radioType = null;
		if (tm != null) {
			try {
				List<CellInfo> cells = tm.getAllCellInfo();
				if (cells != null) {
					for (CellInfo cell : cells) {
						String type = addCell(locate, cell, network);
						// Only the first registered cell that add accepted sets the radio type.
						// Neighbour cells never do, so with no registered cell it stays null.
						if (type != null && radioType == null && cell.isRegistered()) {
							radioType = type;
						}
					}
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for the cell scan");
			}
		}

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			try {
				List<ScanResult> results = wm.getScanResults();
				if (results != null) {
					for (ScanResult result : results) {
						locate.addWifiAccessPoint(new Locate.WifiAccessPoint(result.BSSID, result.level));
					}
				}
				// fresher results for the next lookup
				wm.startScan();
			} catch (SecurityException e) {
				Log.w(TAG, "no permission for the Wi-Fi scan");
			}
		}

		if (locate.isEmpty()) {
			return null;
		}
		// Set only after the empty check, so a null return carries no radio type.
		locate.setRadioType(radioType);
		return locate;
	}

	/** Adds a GSM, WCDMA, LTE or NR cell; returns its radio type, or null when skipped. */
	@SuppressWarnings("deprecation")
	private String addCell(Locate locate, CellInfo cell, Integer[] network) {
		if (cell instanceof CellInfoGsm) {
			CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
			return add(locate, id.getCid(), id.getLac(), id.getMcc(), id.getMnc(),
					((CellInfoGsm) cell).getCellSignalStrength().getDbm(), network) ? "gsm" : null;
		} else if (cell instanceof CellInfoWcdma) {
			CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
			return add(locate, id.getCid(), id.getLac(), id.getMcc(), id.getMnc(),
					((CellInfoWcdma) cell).getCellSignalStrength().getDbm(), network) ? "wcdma" : null;
		} else if (cell instanceof CellInfoLte) {
			CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
			return add(locate, id.getCi(), id.getTac(), id.getMcc(), id.getMnc(),
					((CellInfoLte) cell).getCellSignalStrength().getDbm(), network) ? "lte" : null;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
			// CellInfoNr declares its identity as the general CellIdentity, hence the cast.
			CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
			// NR gives its codes as strings. A null or non-numeric code becomes UNAVAILABLE, so
			// add substitutes the network operator's code.
			Integer[] mccMnc = { parseInt(id.getMccString()), parseInt(id.getMncString()) };
			return add(locate, id.getNci(), id.getTac(), mccMnc[0] == null ? UNAVAILABLE : mccMnc[0],
					mccMnc[1] == null ? UNAVAILABLE : mccMnc[1], ((CellInfoNr) cell).getCellSignalStrength().getDbm(), network)
					? "nr" : null;
		}
		return null;
	}

	/**
	 * Cells without an id or area are skipped; a cell without its own country/network code gets
	 * the registered network's.
	 */
	private boolean add(Locate locate, long cellId, int area, int mcc, int mnc, int dbm, Integer[] network) {
		// Int ids arrive widened to long and are unknown at UNAVAILABLE, while NR's long id is
		// unknown at Long.MAX_VALUE. Negative ids and areas are dropped as well.
		if (cellId == UNAVAILABLE || cellId == Long.MAX_VALUE || cellId < 0 || area == UNAVAILABLE || area < 0) {
			return false;
		}
		if (mcc == UNAVAILABLE || mnc == UNAVAILABLE) {
			// With no parsable network operator there is nothing to substitute, so the cell is
			// skipped rather than sent without codes.
			if (network[0] == null || network[1] == null) {
				return false;
			}
			mcc = network[0];
			mnc = network[1];
		}
		locate.addCellTower(new Locate.CellTower(cellId, area, mcc, mnc, dbm));
		return true;
	}

	/** "46000" → {460, 00}: three digits of country code, the rest network code. */
	private static Integer[] parseOperator(String operator) {
		Integer[] codes = new Integer[2];
		// Strings of three characters or fewer give two nulls. "46000" gives 460 and 0, because
		// the network code is parsed as an int and its leading zeros are lost.
		if (operator != null && operator.length() > 3) {
			codes[0] = parseInt(operator.substring(0, 3));
			codes[1] = parseInt(operator.substring(3));
		}
		return codes;
	}

	private static Integer parseInt(String s) {
		try {
			// Null stays null, and any non-numeric text also yields null instead of throwing.
			return s == null ? null : Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
