/*
 * Serializable record for one tree as stored: identifying guids, common and scientific names,
 * several boolean flags, inline text, a shape file name and change audit fields, each read and
 * written through a plain getter and setter. CommonNames links back to a tree by holding an
 * instance of this class.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class TreeDetails implements Serializable {

    /**
     * The tree is identified by a String guid here, unlike the Integer tree id used by
     * FullTreeInformation.
     */
    private String TreeGuid;
    /**
     * Refers to a family by a String guid, while Family exposes a long id; no conversion happens
     * in this class.
     */
    private String FamGuid;
    private String CommonName;
    private String ScientificName;
    /**
     * The boolean flags start false until their setters are called.
     */
    private boolean Kruger;
    private boolean Endangered;
    private boolean Poisonous;
    private boolean AdminUseOnly;
    /**
     * Text is held inline on this record, whereas FullTreeInformation reads tree text from
     * TreeData by guid.
     */
    private String TreeText;
    private String ShapeFile;
    private String ChangedBy;
    /**
     * Kept as a raw String; nothing here parses or formats the date.
     */
    private String ChangedDate;
    private String Action;

    public String getAction() {
        return Action;
    }

    public boolean getAdminUseOnly() {
        return AdminUseOnly;
    }

    public String getChangedBy() {
        return ChangedBy;
    }

    public String getChangedDate() {
        return ChangedDate;
    }

    public String getCommonName() {
        return CommonName;
    }

    public boolean getEndangered() {
        return Endangered;
    }

    public String getFamGuid() {
        return FamGuid;
    }

    public boolean getKruger() {
        return Kruger;
    }

    public boolean getPoisonous() {
        return Poisonous;
    }

    public String getScientificName() {
        return ScientificName;
    }

    public String getShapeFile() {
        return ShapeFile;
    }

    public String getTreeGuid() {
        return TreeGuid;
    }

    public String getTreeText() {
        return TreeText;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public void setAdminUseOnly(boolean AdminUseOnly) {
        this.AdminUseOnly = AdminUseOnly;
    }

    public void setChangedBy(String ChangedBy) {
        this.ChangedBy = ChangedBy;
    }

    public void setChangedDate(String ChangedDate) {
        this.ChangedDate = ChangedDate;
    }

    public void setCommonName(String CommonName) {
        this.CommonName = CommonName;
    }

    public void setEndangered(boolean Endangered) {
        this.Endangered = Endangered;
    }

    public void setFamGuid(String FamGuid) {
        this.FamGuid = FamGuid;
    }

    public void setKruger(boolean Kruger) {
        this.Kruger = Kruger;
    }

    public void setPoisonous(boolean Poisonous) {
        this.Poisonous = Poisonous;
    }

    public void setScientificName(String ScientificName) {
        this.ScientificName = ScientificName;
    }

    public void setShapeFile(String ShapeFile) {
        this.ShapeFile = ShapeFile;
    }

    public void setTreeGuid(String TreeGuid) {
        this.TreeGuid = TreeGuid;
    }

    public void setTreeText(String TreeText) {
        this.TreeText = TreeText;
    }

}
