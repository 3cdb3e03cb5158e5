package za.co.dravidex.thetreeapp.db.services;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import za.co.dravidex.thetreeapp.db.models.Photo;
import za.co.dravidex.thetreeapp.db.models.Sighting;
import za.co.dravidex.thetreeapp.ui.treeinformation.SightingFragment;
import za.co.dravidex.thetreeapp.utils.TreeData;

/**
 * Links each untracked photo of a tree to the sighting of that tree whose time is nearest the
 * file's modification time.
 */
public class PhotoFixerService {
	private static final String LOG_TAG = "PhotoFixer";

	/**
	 * parseSightingDate uses this 14-character pattern when a time is wanted, and the 8-character
	 * one below when it is not.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	

	/**
	 * Order matters: sightings are keyed by time per tree first, then old-folder photos are moved
	 * into the new folder, and only then is every photo without a sighting linked.
	 */
	public static void fixPhotos() {
		
		// get all sightings
		List<Sighting> sightings = SightingService.getSightings(SightingService.idColumn);
		
		// map of tree id to maps of the dates of sightings for that tree
		TreeMap<Integer, TreeMap<Long,Sighting>> multiMap = new TreeMap<Integer, TreeMap<Long,Sighting>>();
		
		// put sightings in map by asc date
		for (Sighting si : sightings){ 
			Integer treeId = si.getTreeId();
			
			// alloc map if necessary
			TreeMap<Long, Sighting> map = multiMap.get(treeId);
			if (map == null) {
				map = new TreeMap<Long, Sighting>();
				multiMap.put(treeId, map);
			}
			
			long siDate = si.getDate().getTime();
			
			// if this sighting has only the date 
			// use the time of the last edit date if possible
			Date lastEditDate = parseSightingDate(si, false);
			Log.d(LOG_TAG, "last edit D:" + lastEditDate);
			// If the date-only value of the edit date equals the sighting time, the sighting sits
			// at midnight of that day, so the edit's time of day is used instead.
			if (lastEditDate != null && lastEditDate.getTime() == siDate) {
				lastEditDate = parseSightingDate(si, true);
				Log.d(LOG_TAG, "last edit DT:" + lastEditDate);
				if (lastEditDate != null)
					siDate = lastEditDate.getTime();
			}
			
			// if date/time exists allready find a new one
			// fudge factor is in ms
			while (map.containsKey(siDate)) { 
				siDate++;
			}
			map.put(siDate, si);
		}
		
		// now go though the trees
		for (Integer treeId : multiMap.keySet()) {
			TreeMap<Long, Sighting> map = multiMap.get(treeId);
			
			TreeData.ResourceFile newTarget = SightingFragment.createPhotoTarget(treeId, false);
			TreeData.ResourceFile oldTarget = SightingFragment.createPhotoTarget(treeId, true);
			// If either folder cannot be resolved, the whole tree is skipped.
			if (newTarget != null && oldTarget != null) {
			
				// move all photos to new folder, not tracking yet
				for (File newFile : oldTarget.listEntries()) { 
					try {
						File targetCopy = newTarget.newTempFile();
						// A failed rename leaves the file in the old folder, so it is not linked
						// on this run.
						if (!newFile.renameTo(targetCopy))
							Log.e(LOG_TAG, "Can't move picture to new folder!!! new name:" +targetCopy);

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
								
				// for each untracked file - match it to the sighting
				// nearest to its modification date
				for (File photo : newTarget.listEntries()){
					try {
						Photo photoRecord = PhotoService.getPhotoByFilename(photo.getCanonicalPath());
						// A photo that already has a nonzero sighting id keeps its link.
						if (photoRecord != null && photoRecord.sightingId != 0) {
							continue;
						}

						long lastModified = photo.lastModified();
						
						Log.d(LOG_TAG, "found photo without sighting: " + photoRecord +" date : " + new Date(lastModified));

						// find nearest date
						long dif = Long.MAX_VALUE;
						Sighting nearestSighting = null;
						// On equal distances the earlier time wins, because only a strictly
						// smaller difference replaces the current pick.
						for (Long sightingDate : map.keySet()) {
							long nowDif = Math.abs(sightingDate - lastModified);
							Log.d(LOG_TAG, "found possible sighting, sighting date:" +new Date(sightingDate));
							if (nowDif < dif) {
								dif = nowDif;
								nearestSighting = map.get(sightingDate);
							}
						}
						
						if (nearestSighting != null) {
							// Shifting right by 10 divides by 1024, so the logged seconds are
							// approximate.
							Log.d(LOG_TAG, "found possible sighting - time dif in seconds:" +(dif >> 10) +" id:" +nearestSighting.getSightingId());

							// update or add entry to photo table
							if (photoRecord == null) 
								new Photo(photo, nearestSighting);
							else {
								photoRecord.sightingId = nearestSighting.getSightingId();
								PhotoService.updatePhoto(photoRecord);
							}
							
							Log.d(LOG_TAG, "inserted photo record for " +photo);

						} else {
							Log.e(LOG_TAG, "No sigting found for photo! (but this shouldnt be possible)" + photo);
						}
						
						
					} catch (IOException e) {
						Log.e(LOG_TAG, "Can't get photo path name or size!" + photo);
						e.printStackTrace();
					}
				}
				
				
				
			} else {
				Log.e(LOG_TAG, "Can't find picture folder!!! tree id:" +treeId);
			}
		}
		
	}

	/**
	 * Reads the first 8 or 14 characters of remarks. Shorter text, null remarks or a parse error
	 * all give null.
	 */
	public static Date parseSightingDate(Sighting si, boolean withTime) {
		try {
			String date = si.remarks;
			if (date.length() < (withTime? 14 : 8)) return null;
			if (date.length() > (withTime? 14 : 8)) date = date.substring(0, (withTime? 14 : 8));
			return (withTime? dateTimeFormat : dateFormat).parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
