/*
 * One sighting of a tree: tree code and id, trip, location text, description, date, remarks, guid
 * and a dirty flag. The location is kept as "(lat, lng)" text and parsed back on demand. Tree id
 * and trip are looked up lazily through TreeService and TripService and then cached in the object.
 * Dates are formatted and parsed with one shared yyyy-MM-dd formatter in the default locale.
 */
package za.co.dravidex.thetreeapp.db.models;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import za.co.dravidex.thetreeapp.db.services.TreeService;
import za.co.dravidex.thetreeapp.db.services.TripService;

/**
 * A single tree sighting entry.
 *
 * A fix location is set when the appUser needs to specify a location for himself,
 * in which case the location needs to be preserved in any sightings uploads.
 */
public class Sighting {
	int sightingId;
	String treeCode;

	private Integer treeId;
	private Integer tripId;
	private Trip trip;
	private String location;
	private String description;
	private Date date;
	public String remarks;
	private String dateText;
	private String guid;
	public boolean dirty;
	/**
	 * Starts true; only setLatLng overwrites it, while setLocation and setLocationString leave it
	 * as it is.
	 */
	private boolean locationFixed=true; // if true is a fixed location set up by appUser

	/**
	 * Shared static formatter used by getFormattedDate and setDateFromText.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public Sighting() {
	}
	public void setTrip(Trip trip){
		this.trip=trip;
	}
	public void setTripId(Integer tripId) {
		this.tripId=tripId;
	}
	public void ensureGuid(){
		// An existing guid is kept, so repeated calls never change it.
		if (guid == null)
			guid = UUID.randomUUID().toString();
	}

	public String getGuid() {
		return guid;
	}

	public int getSightingId() {
		return sightingId;
	}

	public LatLng getLatLng() {
		if (location == null)
			return null;
		// location is stored as "(lat, lng)"
		String[] parts = location.substring(1, location.length() - 1).split(",");
		// For "(-33.9, 18.4)" the brackets are cut off and the split gives "-33.9" and " 18.4";
		// parseDouble trims the space. Any other part count returns null.
		if (parts.length == 2) {
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			return new LatLng(lat, lng);
		} else
			return null;
	}

	public String getLocationString() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public Date getDate() {
		return date;
	}

	public String getFormattedDate() {
		// date must be set first, because format is called on it directly.
		return dateFormat.format(date);
	}

	
	public String getTreeCode() {
		return treeCode;
	}

	public Integer getTreeId() {
		// A missing or non-positive id is resolved from treeCode and cached for later calls.
		if (treeId == null || treeId <= 0)
			treeId = TreeService.getTreeIdByGuid(treeCode);
		return treeId;
	}

	public Trip getTrip() {
		// Loaded by tripId only when no Trip was set through setTrip, then cached.
		if (trip == null )
			trip = TripService.getTripById(tripId);
		return trip;
	}
	public Integer getTripId() {
		return tripId;
	}
	public boolean isLocationFixed() {
		return locationFixed;
	}

	public boolean hasTreeId() {
		return treeId != null && treeId > 0;
	}

	// --------------------
	// setters
	// --------------------
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public void setSightingId(int sightingId) {
		this.sightingId = sightingId;
	}

	public void setLocation(double lat, double lng) {
		// Writes the same "(lat, lng)" form that getLatLng parses.
		setLocationString("(" + lat + ", " + lng + ")");
	}

	public void setLatLng(LatLng latLng,boolean fixed) {
		// A null position leaves both location and locationFixed unchanged.
		if (latLng == null)
			return;
		locationFixed=fixed;
		setLocationString("(" + latLng.latitude + ", " + latLng.longitude + ")");
	}
	public void setLocationString(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	/**
	 * Reads date in server format into date value
	 * @param dateText
	 */
	public void setDateFromText(String dateText) {
		parseDate(dateText, dateFormat);
	}

	/**
	 * On a parse failure the date becomes the current time; dateText keeps the raw input either
	 * way.
	 */
	public void parseDate(String s, SimpleDateFormat sdf) {
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date(); // show something
		}
		dateText = s;
	}

	public void setDateToNow() {
		date = new Date();
	}
	public void setTreeCode(String treeCode) {
		this.treeCode = treeCode;
	}
	public void setTreeId(Integer treeId) {
		this.treeId = treeId;
	}
}
