package za.co.dravidex.thetreeapp.db.models;

/**
 * Utility class to pass a pair of names into methods.
 */
public class NamePair {
	/**
	 * Plain holder with no checks; either name may be null.
	 */
	String first;
	String second;
	public String getSecond() {
		return second;
	}
	public String getFirst() {
		return first;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public void setFirst(String first) {
		this.first = first;
	}
}
