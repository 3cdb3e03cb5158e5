/*
 * Serializable record for a text file entry: an int id, two category strings, a linked flag, an
 * int tree number, change audit strings and an attribute string, each with a getter and setter.
 * TextFileGuid and TreeGuid are package-visible fields without accessors.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;

public class TextFiles implements Serializable {

    private int ID;
    private String Cat1;
    private String Cat2;
    private boolean Linked;
    /**
     * An int tree number, while TreeGuid refers to a tree by String.
     */
    private int Tree;
    private String ChangedBy;
    /**
     * Kept as a raw String; nothing here parses or formats the date.
     */
    private String ChangedDate;
    private String Att;
    String TextFileGuid;
    String TreeGuid;

    public String getAtt() {
        return Att;
    }

    public String getCat1() {
        return Cat1;
    }

    public String getCat2() {
        return Cat2;
    }

    public String getChangedBy() {
        return ChangedBy;
    }

    public String getChangedDate() {
        return ChangedDate;
    }

    public int getID() {
        return ID;
    }

    public boolean getLinked() {
        return Linked;
    }

    public int getTree() {
        return Tree;
    }

    public void setAtt(String Att) {
        this.Att = Att;
    }

    public void setCat1(String Cat1) {
        this.Cat1 = Cat1;
    }

    public void setCat2(String Cat2) {
        this.Cat2 = Cat2;
    }

    public void setChangedBy(String ChangedBy) {
        this.ChangedBy = ChangedBy;
    }

    public void setChangedDate(String ChangedDate) {
        this.ChangedDate = ChangedDate;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLinked(boolean Linked) {
        this.Linked = Linked;
    }

    public void setTree(int Tree) {
        this.Tree = Tree;
    }

}
