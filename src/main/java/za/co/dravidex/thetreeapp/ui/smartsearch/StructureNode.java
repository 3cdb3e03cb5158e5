/*
 * Node of a structure tree with parent and child links, identifiers in both string and integer
 * form, and flags for selection, reachability, visibility and size limits. Children are created
 * lazily by addChild, so a node without any may hold null, and the helpers here check for that.
 * The traversal helpers fill a list the caller supplies, either children-first post-order or
 * pre-order, and compareTo sorts nodes by order.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import java.io.Serializable;
import java.util.ArrayList;

import za.co.dravidex.thetreeapp.utils.ManyManyLinkage;

public class StructureNode implements Serializable, Comparable<StructureNode> {

    public String GUID;

    public String jumpGUID;

    public String parentGUID;

    public String hotspotGUID;

    public int order;

    public int hotspotID;

    public StructureNode parent;

    public ArrayList<StructureNode> children;

    public int num;

    public int tabPos;

    public int jumpID;

    public int jump;

    public int ID;

    public int parentID;

    public int numTrees;

    public ManyManyLinkage.Source linkageSource;

    public boolean connectedToRoot;

    public int depth;

    public boolean isOE = false;

    public boolean itemJump;

    public boolean isChecked;

    public boolean isUnreachable;

    public boolean question;

    public String questionDescription;

    public boolean isChildCountable;

    public LimitType limitType;

    /**
     * Set to -1 by the constructor; getLimit also returns -1 when it has no result.
     */
    public int sizeLimit;

    public boolean categoryAttribute;

    @Deprecated
    public boolean isJump;

    public boolean visible;

    public boolean isCountable;

    public String description;

    public boolean isMarked;

    /**
     * Starts true for every new node.
     */
    public boolean isPermaHidden  = true;

    public StructureNode() {
        this.sizeLimit = -1;
    }

    /**
     * Post-order: children first, then this node. Leaves are always added, while an inner node is
     * added only when onlySearchable is false. For a root A with leaves B and C, true gives [B, C]
     * and false gives [B, C, A].
     */
    public void addAllDescLeftBottom(ArrayList<StructureNode> alloc, boolean onlySearchable) {
        if (hasChildren()) {
            for (StructureNode child : children) {
                child.addAllDescLeftBottom(alloc, onlySearchable);
            }

            if (!onlySearchable) {
                alloc.add(this);
            }
        } else {
           alloc.add(this);
        }
    }

    /**
     * Pre-order: this node first, then each subtree in children order.
     */
    public void addAllNodes(ArrayList<StructureNode> alloc) {
        alloc.add(this);

        if (children != null) {
            for (StructureNode child : children) {
                child.addAllNodes(alloc);
            }
        }
    }

    public void addChild(StructureNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }

        children.add(child);
    }

    /**
     * Unreachable children are skipped, and the result is true only if every reachable child is
     * checked. A node with no children gives false; a node whose children are all unreachable
     * gives true.
     */
    public boolean allChildrenSelected() {

        if (!hasChildren()) return false;

        for (StructureNode node : children) {

            if (!node.isUnreachable && !node.isChecked) return false;
        }

        return true;
    }

    /**
     * Unlike allChildrenSelected, unreachable children count here too.
     */
    public boolean anyChildSelected() {
        if (children == null) return false;

        for (StructureNode node : children) {
            if (node.isChecked) return true;
        }

        return false;
    }

    /**
     * Copies only descriptive fields; links such as parent and children, the integer IDs and state
     * flags such as isChecked and depth are left as they are in dest.
     */
    public void copyDataTo(StructureNode dest) {

        dest.jumpGUID = jumpGUID;
        dest.GUID = GUID;
        dest.parentGUID = parentGUID;
        dest.order = order;
        dest.question = question;
        dest.questionDescription = questionDescription;
        dest.isJump = isJump;
        dest.jump = jump;
        dest.itemJump = itemJump;
        dest.isCountable = isCountable;
        dest.isChildCountable = isChildCountable;
        dest.sizeLimit = sizeLimit;
        dest.description = description;
        dest.limitType = limitType;
        dest.hotspotGUID = hotspotGUID;
        dest.categoryAttribute = categoryAttribute;
        dest.isOE = isOE;
    }

    public String getLastChildId() {
        return children == null || children.isEmpty() ? null : children.get(children.size() - 1).GUID;
    }

    public Integer getLastChildIntId() {
        return children == null || children.isEmpty() ? null : children.get(children.size() - 1).ID;
    }

    /**
     * Returns -1 unless isChildCountable is set and there are children. The first reachable
     * child's sizeLimit seeds the result; after that, MAX children can only raise it and MIN
     * children can only lower it, and other types are ignored. For limits 3 (first), 5 MAX and 2
     * MIN the result goes 3, 5, 2. All children unreachable gives -1.
     */
    public int getLimit() {
        int min = -1;

        if (isChildCountable && children != null && children.size() > 0) {
            for (StructureNode child : children) {
                if (child.isUnreachable) continue;

                if (min == -1) min = child.sizeLimit;
                else {

                    if (child.limitType == LimitType.MAX && child.sizeLimit > min) min = child.sizeLimit;
                    if (child.limitType == LimitType.MIN && child.sizeLimit < min) min = child.sizeLimit;
                }
            }
        }

        return min;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * Walks up the parent links starting at this node, so a node counts as its own descendant.
     */
    public boolean isDescOf(StructureNode structureNode) {

        for (StructureNode node = this; node != null; node = node.parent) {
            if (node == structureNode) return true;
        }
        return false;
    }

    public boolean isOE() {
        return isOE;
    }

    public void remove(StructureNode node) {
        if (hasChildren()) {
            children.remove(node);
        }
    }

    /**
     * Null or blank input leaves the current value; any other input is stored trimmed.
     */
    public void setQuestionDescription(String qd) {
        if (qd == null) return;

        qd = qd.trim();
        if (qd.length() > 0) {
            questionDescription = qd;
        }
    }

    @Override
    public String toString() {
        return String.format("Structuretree node id:%s, %s, jump:%s, reachable: %b", GUID, description, jumpGUID, !isUnreachable);
    }

    @Override
    public int compareTo(StructureNode o) {

        // Ascending by order; equal orders compare as 0.
        return order - o.order;
    }

    /**
     * Carries only a description; every other field keeps the StructureNode defaults, such as
     * sizeLimit -1.
     */
    public static class DummyForListDisplay extends StructureNode {

        public DummyForListDisplay(String text) {
            this.description = text;
        }
    }

    public enum LimitType {
        NONE, MAX, MIN, BOTH
    }
}
