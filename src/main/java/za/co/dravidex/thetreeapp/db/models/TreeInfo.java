/*
 * Holder for a tree's most used facts: code, name, family, species, a count and a flag, read and
 * written through unchecked getters and setters.
 */
package za.co.dravidex.thetreeapp.db.models;

/**
 *	The most commonly used gubbins about a tree.
 */
public class TreeInfo {
	/**
	 * Package-private, so classes in this package can set it without setCode.
	 */
	String code;
	private int count;
	private String name;
	private String family;
	private String species;
	private boolean flagged;
	public boolean isFlagged() {
		return flagged;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public int getCount() {
		return count;
	}
	public String getSpecies() {
		return species;
	}
	public String getFamily() {
		return family;
	}
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setSpecies(String species) {
		this.species = species;
	}
	public void setFamily(String family) {
		this.family = family;
	}
}
