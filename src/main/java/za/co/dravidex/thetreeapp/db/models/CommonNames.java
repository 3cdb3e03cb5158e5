/*
 * Serializable holder for one common name of a tree: the name text, the TreeDetails object it
 * belongs to, a language id and a flag for whether it is the primary name, each read and written
 * through a plain getter and setter.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class CommonNames implements Serializable {

    private String CommonName;
    /**
     * Holds the whole TreeDetails object rather than a key, so serializing this also serializes
     * that tree record.
     */
    private TreeDetails TreeID;
    private int LanguageID;
    private boolean PrimaryName;
    long LangLinkID;

    public String getCommonName() {
        return CommonName;
    }

    public int getLanguageID() {
        return LanguageID;
    }

    public boolean getPrimaryName() {
        return PrimaryName;
    }

    public TreeDetails getTreeID() {
        return TreeID;
    }

    public void setCommonName(String CommonName) {
        this.CommonName = CommonName;
    }

    public void setLanguageID(int LanguageID) {
        this.LanguageID = LanguageID;
    }

    public void setPrimaryName(boolean PrimaryName) {
        this.PrimaryName = PrimaryName;
    }

    public void setTreeID(TreeDetails TreeID) {
        this.TreeID = TreeID;
    }
}
