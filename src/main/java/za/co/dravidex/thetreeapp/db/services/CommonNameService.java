package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.util.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Pattern;

import za.co.dravidex.thetreeapp.containers.AppContainer;
import za.co.dravidex.thetreeapp.db.models.Language;
import za.co.dravidex.thetreeapp.utils.ThreadSafeFlag;

/**
 * Manages searching on common names.
 *
 */
public class CommonNameService {
	private static final String logTag="CommonNameService";
	/**
	 * Store the common names based on treeId key, used for fuzzy searches
	 */
	private static HashMap<Integer,CommonNameEntry>cache=new HashMap<Integer, CommonNameEntry>();
	/**
	 * Up to four names per tree. A null slot scores 0 in fuzzySearch.
	 */
	static class CommonNameEntry {
		Integer treeId;
		String primaryName;
		String secondaryName;
		String thirdName;
		String fourthName;
		CommonNameEntry(Integer treeId,String primaryName,String secondaryName,String primary2,String secondary2) {
			this.treeId=treeId;
			this.primaryName=primaryName;
			this.secondaryName=secondaryName;
			this.thirdName=primary2;
			this.fourthName=secondary2;
		}
		public CommonNameEntry(Integer treeId) {
			this.treeId=treeId;
		}
	}

	/**
	 * Store name in cache
	 * @param cache
	 * @param treeId
	 * @param name
	 * @param isPrimary if true is primary name, if false is secondary name.
	 */

	private static void putName(HashMap<Integer, CommonNameEntry> cache, Integer treeId, String name,boolean isPrimary) {
		// Creates the entry for a treeId on first use, then overwrites one slot.
		CommonNameEntry entry=cache.get(treeId);
		if (entry==null) {
			entry=new CommonNameEntry(treeId);
			cache.put(treeId,entry);
		}
		if (isPrimary)
			entry.primaryName=name;
		else
			entry.secondaryName=name;
	}
	private static void putNameByType(HashMap<Integer, CommonNameEntry> cache, Integer treeId, String name,int type) {
		CommonNameEntry entry=cache.get(treeId);
		if (entry==null) {
			entry=new CommonNameEntry(treeId);
			cache.put(treeId,entry);
		}
		switch (type) {
			case 0: entry.primaryName= name;break;
			case 1: entry.secondaryName= name;break;
			case 2: entry.thirdName= name;break;
			case 3: entry.fourthName= name;break;
		}

	}
	/**
	 * Pseudo relevancy search with a minimum percentage to participate.
	 * Uses original fuzzy search from compare lib; falls back to a like search
	 * (as in {@see searchByLike}) when nothing fuzzy matches.
	 *
	 * @param text text to search for
	 * @param interruptFlag any other thread that wants to interrupt fuzzy search sets this
	 * @return results with percentage nearness ratings in range 0-100
	 */
	public static HashMap<Integer, Integer> fuzzySearch(String text, ThreadSafeFlag interruptFlag) {
		HashMap<Integer, Integer> results = new HashMap<Integer, Integer>();
		// Null or empty text returns an empty map.
		if (text != null && !text.isEmpty()) {
			HashMap<Integer, CommonNameEntry> names = getCommonNames();

			me.xdrop.fuzzywuzzy.algorithms.BasicAlgorithm test = new me.xdrop.fuzzywuzzy.algorithms.WeightedRatio();
			int primRate,secRate,primRate2,secRate2;
			Log.d(logTag,"searching for names matching in prim and sec:"+text);
			int loop=0;
			// The first and third names need a score above 55, the second and fourth above 60. A
			// score equal to the threshold does not count.
			int minPrim=55,minSec=60;

			for (Integer treeId : names.keySet()) {
				loop++;
				// Checks the flag every 16 entries (loop 16, 32, ...) to keep the loop cheap. An
				// interrupt returns an empty map, not partial results.
				if ((loop&0xf)==0 && interruptFlag.isFlag()) {
					return new HashMap<>();
				}
				CommonNameEntry entry = names.get(treeId);
				String primary = entry.primaryName;
				String sec = entry.secondaryName;
				String primary2 = entry.thirdName;
				String sec2 = entry.fourthName;

				primRate = primary == null ? 0 : test.apply(text, primary);
				secRate = sec == null ? 0 : test.apply(text, sec);
				primRate2 = primary2 == null ? 0 : test.apply(text, primary2);
				secRate2 = sec2 == null ? 0 : test.apply(text, sec2);

				if (primRate > minPrim || primRate2 > minPrim || secRate > minSec || secRate2 > minSec) {
					// The stored rating is the best of all four scores, even when that score came
					// from a slot below its threshold.
					results.put(treeId, Math.max(Math.max(primRate, secRate),Math.max(primRate2, secRate2)));
				}
			}
			Log.d(logTag,"done fuzzy wuzzy searching for "+text);
			if (!results.isEmpty())
				return results;  // like search is only used if no fuzzy ones found
			String sql = "select TreeId, commonname from CommonNames where CommonName like '%";
			StringBuilder matchBuilder = new StringBuilder("(?i)");  // regex ignore case
			StringBuilder queryBuilder = new StringBuilder(sql);
			// Only letters are kept. "Oak" gives LIKE '%O%a%k%%' and the regex (?i)O\W*a\W*k\W*.
			// Text with no letters gives LIKE '%%' and a bare "(?i)", which match every name.
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (Character.isLetter(ch)) {
					queryBuilder.append(ch).append("%");
					matchBuilder.append(ch).append("\\W*");
				}
			}
			queryBuilder.append("%'");
			String query = queryBuilder.toString();
			Log.d(logTag,"query:"+query);
			// The regex narrows the LIKE hits: the letters may be separated only by non-word
			// characters. "Olive bark" passes the LIKE for "Oak" but fails the regex.
			Pattern matcher=Pattern.compile(matchBuilder.toString());
			Log.d(logTag,"matcher:"+matcher.pattern());

			Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery(query, null);
			while (cursor.moveToNext()) {
				String matchText=cursor.getString(1);
				if (matcher.matcher(matchText).find())
					results.put(cursor.getInt(0), 100);
			}
			cursor.close();
		}
		return results;
	}
	/**
	 * Key of the language selection the cache was last loaded for.
	 */
	static String lastKey="";
	// Returns the cached common names, reloading them when the key changes.
	public static  HashMap<Integer, CommonNameEntry> getCommonNames( ) {

		int primId=Language.getLanguageId(true);
		int secId=Language.getLanguageId(false);
		// The key joins both language ids and AppContainer.scientificLangId, so a change in any of
		// them reloads on the next call. Ids 1, 2 and 3 give "p1s2s3".
		String nameKey="p"+primId+"s"+secId+"s"+AppContainer.scientificLangId;
		if (nameKey.equals(lastKey))
			return cache;

		try {
			Log.d(logTag,"Loading common names");
			cache = new HashMap<>();
			loadNames(cache, primId, 1,0);
			loadNames(cache, secId, 1,1);
			loadNames(cache, primId,0,2);
			loadNames(cache, secId,0,3);
			lastKey=nameKey;
			Log.d(logTag,"Loaded common names");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cache;
	}

	/**
	 * Load names with common name and tree id from specified language.
	 *
	 * @param addTo
	 * @param primId
	 * @param primary value of the PrimaryName column
	 * @param nameType to pass to {@see putNameByType}
	 * @throws SQLException
	 */
	private static void loadNames(HashMap<Integer, CommonNameEntry> addTo, int primId,int primary,int nameType) throws SQLException {
		// primary is the PrimaryName flag, 1 or 0 as passed from getCommonNames.
		String sql = "select treeid, commonname from commonnames where PrimaryName ="+primary+" and LanguageId = " + primId;
		Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CommonNameService.putNameByType(addTo, cursor.getInt(0), cursor.getString(1),nameType);
		}
		cursor.close();
	}

	/**
	 * Search for common names that match like with text.
	 *
	 * @param text
	 * @return map of matching tree ids
	 */
	public HashMap<String, Integer> searchByLike(String text) {
		// Same matching as the fuzzy fallback, but the keys are TreeId as text and every value is
		// 1.
		HashMap<String, Integer> results = new HashMap<String, Integer>();
		if (text != null && !text.isEmpty()) {
			String sql = "select TreeId, commonname from CommonNames where CommonName like '%";
			StringBuilder matchBuilder = new StringBuilder("(?i)");  // regex ignore case
			StringBuilder queryBuilder = new StringBuilder(sql);
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (Character.isLetter(ch)) {
					queryBuilder.append(ch).append("%");
					matchBuilder.append(ch).append("\\W*");
				}
			}
			queryBuilder.append("%'");
			String query = queryBuilder.toString();
			Log.d(logTag,"query:"+query);
			Pattern matcher=Pattern.compile(matchBuilder.toString());
			Log.d(logTag,"matcher:"+matcher.pattern());

			Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery(query, null);
			while (cursor.moveToNext()) {
				String matchText=cursor.getString(1);
				if (matcher.matcher(matchText).find())
					results.put(cursor.getString(0), 1);
			}
			cursor.close();
		}
		return results;
	}
}
