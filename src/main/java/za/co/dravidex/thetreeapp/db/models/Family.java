/*
 * Serializable record for a plant family: a long id, the family name, change audit strings and a
 * list of TreeDetails, filled and read through plain accessors.
 */
package za.co.dravidex.thetreeapp.db.models;

import java.io.Serializable;
import java.util.List;

public class Family implements Serializable {

    long FamId;
    private String FamName;
    private String ChangedBy;
    /**
     * Kept as a raw String; nothing here parses or formats the date.
     */
    private String ChangedDate;
    private String Action;
    List<TreeDetails> trees;

    public String getAction() {
        return Action;
    }

    public String getChangedBy() {
        return ChangedBy;
    }

    public String getChangedDate() {
        return ChangedDate;
    }

    public long getFamId() {
        return FamId;
    }

    public String getFamName() {
        return FamName;
    }

    public void setAction(String Action) {
        this.Action = Action;
    }

    public void setChangedBy(String ChangedBy) {
        this.ChangedBy = ChangedBy;
    }

    public void setChangedDate(String ChangedDate) {
        this.ChangedDate = ChangedDate;
    }

    public void setFamId(long FamId) {
        this.FamId = FamId;
    }

    public void setFamName(String FamName) {
        this.FamName = FamName;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through here.
     */
    public void setTrees(List<TreeDetails> trees) {
        this.trees = trees;
    }
}
