/*
 * Plain holder for the title, subtitle, summary and active flag used to show one tree record. Its
 * setters store values unchecked, and a field reads null or false until it is set.
 */
package za.co.dravidex.thetreeapp.db.models;

/**
 * Supports rendering a tree record.
 *
 */
public class Record {

	private String title;
	private String subtitle;
	private boolean active;
	private String summary;

	
	// -------------- getters
	
	public String getSummary() {
		return summary;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	// -------------- setters
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
