/*
 * A named group of sightings, sorted by name. It can be built from a database cursor, from a name
 * alone, or from a server sighting's trip fields. initialiseDefaults fills only a missing guid and
 * start date, and it stamps lastEdited only when that is empty. sequence is set by none of the
 * constructors.
 */
package za.co.dravidex.thetreeapp.db.models;

import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.UUID;

import za.co.dravidex.thetreeapp.comms.SightingServerSyncer;

/**
 * A group of tree sightings.
 *
 */
public class Trip implements    Comparable<Trip> {

	public int sequence;  // sequence of trips from server
	public int id;
	public String name;
	public String label;
	public String startDate;
	public String guid;

	public String lastEdited;

	/**
	 * Return Trip from database
	 * @param data Cursor with data
	 */
	public Trip(Cursor data) {

		// Cursor columns are read by position: id, name, label, startDate, guid, lastEdited; the
		// query must select them in this order.
		this.id = data.getInt(0);
		this.name = data.getString(1);
		this.label = data.getString(2);
		this.startDate = data.getString(3);
		this.guid = data.getString(4);
		this.lastEdited = data.getString(5);
	}

	@Override
	public int compareTo(@NonNull Trip other) {
		// Case-sensitive lexicographic order on name; a null name throws.
		return this.name.compareTo(other.name);
	}
	
	public void initialiseDefaults() {
		if (guid==null)
			guid= UUID.randomUUID().toString();
		if (startDate==null)
			startDate=SightingServerSyncer.shortDateFormat.format(new Date());
		touchLastEdited(true);
	}
	
	
	public void touchLastEdited(boolean ifNull) {
		// With ifNull true the stamp is set only when absent; with false it is always refreshed to
		// now.
		if (!ifNull||lastEdited==null)
			lastEdited=SightingServerSyncer.dateTimeFormat.format(new Date());
	}
	
	@Override
	public String toString () {
		return "trip" + id +" name:" + name + " seq:"+sequence;
	}


	public Trip(String name){
		this.name=name;
		this.label=name;
	}
	/**
	 * Construct for server sync.
	 * @param sighting
	 */
	public Trip(SightingServerSyncer.ServerResponse.Sighting sighting) {
		// The trip description is used as both name and label.
		this.name=sighting.TripDescription;
		this.label=this.name;
		this.guid=sighting.TripGuid;
		this.startDate=sighting.FDate;
		this.lastEdited=sighting.LastEditedDate;
	}
}
