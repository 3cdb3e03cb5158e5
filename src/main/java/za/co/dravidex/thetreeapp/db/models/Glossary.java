/*
 * Serializable record for a glossary entry: id, structure id, info hotspot id, text and title, all
 * Strings with plain accessors.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class Glossary implements Serializable {
    String GlossID;
    private String StructureID;
    private String InfoHotspotID;
    private String GlossaryText;
    private String glossaryTitle;

    public String getGlossID() {
        return GlossID;
    }

    public String getGlossaryText() {
        return GlossaryText;
    }

    public String getGlossaryTitle() {
        return glossaryTitle;
    }

    public String getInfoHotspotID() {
        return InfoHotspotID;
    }

    public String getStructureID() {
        return StructureID;
    }


    public void setGlossID(String GlossID) {
        this.GlossID = GlossID;
    }

    public void setGlossaryText(String GlossaryText) {
        this.GlossaryText = GlossaryText;
    }

    /**
     * Null or empty titles are ignored, so an earlier title is kept and a new object keeps null.
     */
    public void setGlossaryTitle(String GlossaryTitle) {

        if (GlossaryTitle != null && !GlossaryTitle.isEmpty()) {
            this.glossaryTitle = GlossaryTitle;
        }
    }


    public void setInfoHotspotID(String InfoHotspotID) {
        this.InfoHotspotID = InfoHotspotID;
    }

    public void setStructureID(String StructureID) {
        this.StructureID = StructureID;
    }


}
