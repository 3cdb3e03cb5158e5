/*
 * Holds the smart-search tree of structure nodes in memory, plus the search state kept on those
 * nodes. The tree is built in one of two ways. init followed by repeated insert calls keys nodes
 * by GUID into structureNodes, creating placeholder parents when a child arrives first.
 * populateFromDb instead loads nodes keyed by numeric ID from StructureService and links them in
 * one pass. Once built, nodes carry checked, marked, visible, reachable and size-limit flags, and
 * filters are tracked in two sets plus an insertion-order list. Guided search keeps a current
 * index into structureNodes and a stack of earlier nodes. GUID lookups depend on GUIDtoIndexMap,
 * which only init and insert fill, while numeric-ID lookups depend on IDtoNodeMap, which only
 * populateFromDb fills.
 */
package za.co.dravidex.thetreeapp.ui.smartsearch;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import za.co.dravidex.thetreeapp.containers.SettingsStore;
import za.co.dravidex.thetreeapp.db.services.StructureService;
import za.co.dravidex.thetreeapp.db.services.TreeStructureChecksService;
import za.co.dravidex.thetreeapp.utils.BaseApp;

public class StructureTree implements Serializable {

    public static final String ALL_TREES = "";
    public static final String NO_TREES = "no trees";
    private static final String TREE_LOG_TAG = "StructureTree";
    private static final String SENTINEL_GUID = "ddb06d43-1c10-490f-be16-23c8b0d3a66f";
    private static final String LOG_TAG = "StructureTree";
    // maps a structure GUID to its index in structureNodes.
    public HashMap<String, Integer> GUIDtoIndexMap;
    /**
     * Filled only by populateFromDb, with key 0 mapped to root so that nodes whose parentID is 0
     * hang under it; numeric-ID lookups and setReachableNodesID read it.
     */
    public TreeMap<Integer, StructureNode> IDtoNodeMap;
    /**
     * Defaults lazily to root in getCurrentFreeFlowNode, and reset sets it back to root.
     */
    public StructureNode currentFreeFlowNode;

    /**
     * Checked plain filters, meaning leaves or category-attribute nodes, as accepted by addFilter.
     */
    private HashSet<StructureNode> filterNodes = new HashSet<>();
    /**
     * Checked filters whose children are countable; removeFilter clears their sizeLimit to -1 when
     * they leave.
     */
    private HashSet<StructureNode> measureFilterNodes = new HashSet<>();
    /**
     * Holds every node in either set, in the order addFilter accepted it; hasChecks and the
     * ordered getters read this list rather than the sets.
     */
    private List<StructureNode> filtersInOrderAdded = new ArrayList<>();
    /**
     * Earlier guided-search nodes; addHistory refuses to push a node equal to the current top.
     */
    private Stack<StructureNode> guidedSearchHistory = new Stack<>();

    /**
     * Synthetic top node with no GUID; init replaces it, and populateFromDb registers it under ID
     * 0.
     */
    public StructureNode root = new StructureNode();
    /**
     * After insert, slots follow the order in which each GUID was first seen, parent placeholders
     * included. After populateFromDb, accepted nodes are packed from slot 0 and rejected ones
     * leave trailing nulls, so every loop over this array skips null.
     */
    public StructureNode[] structureNodes;

    /**
     * -1 means no node is chosen yet; getCurrentGuidedSearchStructureNode then resolves it to
     * root's first child.
     */
    private int mCurrentGuidedSearchIndex = -1;
    public String filteredTreeGuids = "";
    public boolean shouldLoadPreviousItem = false;

    /**
     * Pre-order walk that collects every non-countable node below sn, except root and root's
     * direct children. For root → A → B → C, starting at root collects B then C. Reassigning a
     * null targetList only changes the local copy, so callers must pass their own list, as every
     * caller here does.
     */
    private void collectNodes(ArrayList<StructureNode> targetList, StructureNode sn) {

        if (sn == null) return;
        if (targetList == null) targetList = new ArrayList<>();

        if (sn != root && sn.parent != root) {
            if (!sn.isCountable) {

                targetList.add(sn);
            }
        }

        if (sn.children == null) {

            return;
        }

        for (StructureNode child : sn.children) {

            collectNodes(targetList, child);
        }
    }

    /**
     * Walks the parent chain upward starting at root itself, and returns true if child is met on
     * the way, including when the two are the same node. populateFromDb uses it to refuse linking
     * a node under one of its own descendants.
     */
    private static boolean hasAncestor(StructureNode root, StructureNode child) {

        for (; root != null; root = root.parent) {

            if (root == child) {

                return true;
            }
        }

        return false;
    }

    /**
     * isCountable is set before validation, so even a rejected node keeps the flag. The
     * description must be exactly three space-separated words: a number, any middle word, then
     * "max" or "min" in any case. "5 m max" gives MAX with limit 5, and "5 max" fails on the word
     * count. "x m min" fails in parseInt, but only after limitType has already been set to MIN.
     */
    private boolean parseCountable(StructureNode child) {

        child.isCountable = true;
        final String[] tmp = child.description.split(" ");

        if (tmp.length != 3) {

            return false;
        }

        if (tmp[2].toLowerCase().equals("max")) {

            child.limitType = StructureNode.LimitType.MAX;
        } else if (tmp[2].toLowerCase().equals("min")) {

            child.limitType = StructureNode.LimitType.MIN;
        } else {

            return false;
        }

        try {

            child.sizeLimit = Integer.parseInt(tmp[0]);
        } catch (Exception ex) {

            return false;
        }

        return true;
    }

    /**
     * Same result as getFilterIds(true), in the set's hash order.
     */
    private ArrayList<String> getMeasureFilterGuids() {

        ArrayList<String> result = new ArrayList<>();

        for (StructureNode node : measureFilterNodes) {

            result.add(node.GUID);
        }

        return result;
    }

    // marks every node below the springboard as connected and unlinks children whose GUID
    // already appears on the current path (cycles).
    private void markConnectedAndRemoveCycles(TreeSet<String> seqHistory, StructureNode springboard) {

        // seqHistory holds the GUIDs of the nodes on the path above springboard. A GUID is added
        // only while descending into it and removed afterwards, so the same GUID may appear again
        // in a separate branch.
        Iterator<StructureNode> it = springboard.children.iterator();
        StructureNode c;
        String theStructGuid;

        while (it.hasNext()) {

            c = it.next();
            // The flag is set before the cycle check, so a child that is then unlinked still reads
            // as connected; its parent is nulled, so removeInconsistent passes over it.
            c.connectedToRoot = true;

            theStructGuid = c.GUID;

            if (seqHistory.contains(theStructGuid)) {

                c.parent = null;
                // Removing the child through the iterator also drops its whole subtree from this
                // walk.
                it.remove();
                Log.w(TREE_LOG_TAG, "removed badly linked node: " + theStructGuid);
                continue;
            }

            if (c.hasChildren()) {

                seqHistory.add(theStructGuid);
                markConnectedAndRemoveCycles(seqHistory, c);
                seqHistory.remove(theStructGuid);
            }
        }
    }

    /**
     * Prunes every perma-hidden node, and with it its subtree, from the children lists under
     * springBoard. The pruned nodes stay in structureNodes, and their parent field is left as it
     * was.
     */
    private void removePermaHidden(StructureNode springBoard) {

        if (springBoard.children == null) return;

        // i advances only when nothing was removed, because a removal shifts the next child into
        // slot i.
        for (int i = 0; i < springBoard.children.size(); ) {

            if (springBoard.children.get(i).isPermaHidden) {

                springBoard.children.remove(i);
            } else {

                removePermaHidden(springBoard.children.get(i));
                i++;
            }
        }
    }

    /**
     * With mark true, the node and every ancestor up to and including root become marked. With
     * mark false, the climb stops at the first ancestor that is a checked category attribute or
     * still has a marked child. For example, if leaves L1 and L2 under P are both marked,
     * unmarking L1 leaves P marked because L2 still is. isChecked changes only on the starting
     * node.
     */
    private void propagateMark(StructureNode theNode, boolean mark) {

        theNode.isChecked = mark;
        theNode.isMarked = mark;
        theNode = theNode.parent;

        while (theNode != null) {

            if (!mark) {

                // The starting node is already unmarked at this point, so it no longer counts as a
                // marked child in the sibling scan below.
                if (theNode.categoryAttribute && theNode.isChecked) break;

                boolean keepGoing = false;

                for (StructureNode child : theNode.children) {

                    if (child.isMarked) {

                        keepGoing = true;
                        break;
                    }
                }

                if (keepGoing) break;
            }

            theNode.isMarked = mark;
            theNode = theNode.parent;
        }
    }

    /**
     * Sorts each children list in place by StructureNode's natural order, then numbers the
     * children from 1 and gives each one the parent's depth plus 1.
     */
    private void assignDepths(StructureNode node, int depth) {

        if (node == null) return;
        node.depth = depth;
        if (node.children == null) return;

        int childNum = 1;

        Collections.sort(node.children);

        for (StructureNode child : node.children) {

            child.num = childNum;
            childNum++;
            assignDepths(child, depth + 1);
        }
    }

    /**
     * propagateMark runs before the filter is classified, so a rejected node still ends up checked
     * and marked, and so do its ancestors. A node with an empty but non-null children list, and no
     * category attribute, is rejected. The order list grows only when the set really gained the
     * node, which keeps re-adding from making duplicates.
     */
    public boolean addFilter(StructureNode filter) {

        propagateMark(filter, true);

        boolean result;

        if (filter.isChildCountable) {


            result = measureFilterNodes.add(filter);
        } else if (filter.children == null || filter.categoryAttribute) {


            result = filterNodes.add(filter);
        } else {

            result = false;
        }

        if (result) {

            filtersInOrderAdded.add(filter);
        }

        return result;
    }

    public boolean addHistory(StructureNode historyItem) {

        if (historyItem == null) {

            return false;
        } else if (hasHistory() && historyItem.equals(guidedSearchHistory.peek())) {

            return false;
        }

        guidedSearchHistory.push(historyItem);

        return true;
    }

    /**
     * mapIndex is a slot in structureNodes, not a node ID.
     */
    public ArrayList<StructureNode> buildList(int mapIndex) {

        final ArrayList<StructureNode> toCollect = new ArrayList<>();
        collectNodes(toCollect, structureNodes[mapIndex]);

        return toCollect;
    }

    /**
     * IDtoNodeMap is read for its size, so populateFromDb must have run first; the size only
     * presizes the list, and root.addAllNodes fills it.
     */
    public List<StructureNode> getAllNodesInTreeOrder() {

        final int size = IDtoNodeMap.size();

        final ArrayList<StructureNode> result = new ArrayList<>(size);

        root.addAllNodes(result);

        return result;
    }

    /**
     * lists[0] holds the valid GUIDs and lists[1] the invalid ones. A MAX child is valid when its
     * limit is at least the parent's, and a MIN child when its limit is at most the parent's. With
     * a parent limit of 10, "12 m max" and "8 m min" are valid, while "8 m max" is invalid.
     * Children with neither limit type count as invalid, and a cleared parent limit of -1 leaves
     * both lists empty.
     */
    public ArrayList<String>[] getCountableValidandInvalidGUIDs(StructureNode parent) {

        ArrayList<String>[] lists = new ArrayList[2];
        lists[0] = new ArrayList<>();
        lists[1] = new ArrayList<>();

        lists[0] = new ArrayList<>();

        lists[1] = new ArrayList<>();

        if (parent.isChildCountable && parent.children != null && parent.sizeLimit >= 0) {

            for (StructureNode curr : parent.children) {

                if ((curr.limitType == StructureNode.LimitType.MAX && curr.sizeLimit >= parent.sizeLimit)
                        || (curr.limitType == StructureNode.LimitType.MIN && curr.sizeLimit <= parent.sizeLimit)) {

                    lists[0].add(curr.GUID);
                } else {

                    lists[1].add(curr.GUID);
                }
            }
        }

        return lists;
    }

    public StructureNode getCurrentFreeFlowNode() {

        if (currentFreeFlowNode == null) {

            currentFreeFlowNode = root;
        }

        return currentFreeFlowNode;
    }

    /**
     * The first call picks root's first child and keeps its slot until reset or
     * setCurrentGuidedSearchStructureGUID changes it. An empty but non-null children list makes
     * get(0) throw, and a first child missing from GUIDtoIndexMap makes the unboxing throw.
     */
    public StructureNode getCurrentGuidedSearchStructureNode() {

        if (mCurrentGuidedSearchIndex == -1) {

            if (root == null || root.children == null) {

                return null;
            }

            final StructureNode firstNodeInTree = root.children.get(0);
            mCurrentGuidedSearchIndex = GUIDtoIndexMap.get(firstNodeInTree.GUID);
        }

        return structureNodes[mCurrentGuidedSearchIndex];
    }

    /**
     * Returns the live set, so changes made by the caller alter the filter state.
     */
    public HashSet<StructureNode> getCurrentlyCheckedBinaryNodes() {

        return filterNodes;
    }

    /**
     * Snapshot of the GUIDs of one set, taking the measure set when measure is true; order follows
     * the hash set.
     */
    public ArrayList<String> getFilterIds(boolean measure) {

        final ArrayList<String> result = new ArrayList<>((measure ? measureFilterNodes : filterNodes).size());

        HashSet<StructureNode> fr = measure ? measureFilterNodes : filterNodes;

        for (StructureNode node : fr) {

            result.add(node.GUID);
        }

        return result;
    }

    public ArrayList<StructureNode> getFilterNodes(boolean measure) {

        final ArrayList<StructureNode> result = new ArrayList<>((measure ? measureFilterNodes : filterNodes).size());

        HashSet<StructureNode> fr = measure ? measureFilterNodes : filterNodes;

        for (StructureNode node : fr) {

            result.add(node);
        }

        return result;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<StructureNode> getFilterNodesInOrderAdded() {

        return filtersInOrderAdded;
    }

    public List<String> getFilterNodesInOrderAddedDescriptions() {

        final List<String> result = new ArrayList<>(filtersInOrderAdded.size());

        for (StructureNode filterNode : filtersInOrderAdded) {

            result.add(filterNode.description);
        }

        return result;
    }

    public List<String> getFilterNodesInOrderAddedGuids() {

        final List<String> result = new ArrayList<>(filtersInOrderAdded.size());

        for (StructureNode filterNode : filtersInOrderAdded) {

            result.add(filterNode.GUID);
        }

        return result;
    }

    public List<Integer> getFilterNodesInOrderAddedids() {

        final List<Integer> result = new ArrayList<>(filtersInOrderAdded.size());

        for (StructureNode filterNode : filtersInOrderAdded) {

            result.add(filterNode.ID);
        }

        return result;
    }

    /**
     * Builds quoted, comma-separated GUIDs from the plain filters only; for GUIDs a and b it gives
     * "'a','b'" in set order, and an empty string when there are no filters.
     */
    public String getGUIDFilterString() {

        String result = "";
        boolean firstOne = true;

        for (StructureNode node : filterNodes) {

            if (!firstOne) {

                result += ",";
            }

            result += "'" + node.GUID + "'";
            firstOne = false;
        }

        return result;
    }

    public ArrayList<String> getGUIDFilterStringArray() {

        ArrayList<String> result = new ArrayList<>();

        for (StructureNode node : filterNodes) {

            result.add(node.GUID);
        }

        return result;
    }

    /**
     * Uses the strict inverse of the validity rule for MAX and MIN children only, so with a parent
     * limit of 10, "8 m max" is listed. A child with neither type appears neither here nor in the
     * valid string.
     */
    public String getInvalidCountableChildrenGUIDString(StructureNode parent) {

        String result = "";

        if (parent.isChildCountable && parent.children != null && parent.sizeLimit >= 0) {

            boolean firstOne = true;

            for (StructureNode curr : parent.children) {

                if ((curr.limitType == StructureNode.LimitType.MAX && curr.sizeLimit < parent.sizeLimit)
                        || (curr.limitType == StructureNode.LimitType.MIN && curr.sizeLimit > parent.sizeLimit)) {

                    if (!firstOne) {

                        result += ",";
                    }

                    result += "'" + curr.GUID + "'";
                    firstOne = false;
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the current guided node is unreachable, and an empty list when that node
     * is a leaf or counts its children; otherwise it returns its reachable children.
     */
    public ArrayList<StructureNode> getLatestGuidedSearchList() {

        final StructureNode node = getCurrentGuidedSearchStructureNode();

        if (node.isUnreachable) {

            return null;
        }

        final ArrayList<StructureNode> result = new ArrayList<>();

        if (node.children != null && !node.isChildCountable) {

            for (StructureNode child : node.children) {

                if (!child.isUnreachable) {

                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Pops, so each call consumes one history entry.
     */
    public StructureNode getPrevFromHistory() {

        if (guidedSearchHistory.isEmpty()) {

            return null;
        }

        return guidedSearchHistory.pop();
    }

    /**
     * Looks the node up by numeric ID in IDtoNodeMap.
     */
    public StructureNode getStructureNode(Integer shouldLoadPreviousAt) {

        return IDtoNodeMap.get(shouldLoadPreviousAt);
    }

    public ArrayList<StructureNode> getValidCountableChildren(StructureNode parent) {

        final ArrayList<StructureNode> result = new ArrayList<>();

        if (parent.isChildCountable && parent.children != null && parent.sizeLimit >= 0) {

            for (StructureNode curr : parent.children) {

                if ((curr.limitType == StructureNode.LimitType.MAX && curr.sizeLimit >= parent.sizeLimit)
                        || (curr.limitType == StructureNode.LimitType.MIN && curr.sizeLimit <= parent.sizeLimit)) {

                    result.add(curr);
                }
            }
        }

        return result;
    }

    public String getValidCountableChildrenGUIDString(StructureNode parent) {

        String result = "";

        if (parent.isChildCountable && parent.children != null && parent.sizeLimit >= 0) {

            boolean firstOne = true;

            // Logs the parent limit, then each child's type and limit, to trace the validity check
            // below.
            Log.d(TREE_LOG_TAG, "getvalid..() ... parent.limit = " + parent.sizeLimit);

            for (StructureNode curr : parent.children) {

                Log.d(TREE_LOG_TAG, "getvalid..() ... limitType = " + curr.limitType + ", value = " + curr.sizeLimit);

                if ((curr.limitType == StructureNode.LimitType.MAX && curr.sizeLimit >= parent.sizeLimit)
                        || (curr.limitType == StructureNode.LimitType.MIN && curr.sizeLimit <= parent.sizeLimit)) {

                    if (!firstOne) {

                        result += ",";
                    }

                    result += "'" + curr.GUID + "'";
                    firstOne = false;
                }
            }
        }

        return result;
    }

    public ArrayList<String> getValidCountableChildrenGUIDs(StructureNode parent) {

        final ArrayList<String> result = new ArrayList<>();

        if (parent.isChildCountable && parent.children != null && parent.sizeLimit >= 0) {

            for (StructureNode curr : parent.children) {

                if ((curr.limitType == StructureNode.LimitType.MAX && curr.sizeLimit >= parent.sizeLimit)
                        || (curr.limitType == StructureNode.LimitType.MIN && curr.sizeLimit <= parent.sizeLimit)) {

                    result.add(curr.GUID);
                }
            }
        }

        return result;
    }

    /**
     * Despite its name, this filters on isUnreachable and ignores the visible flag. It returns
     * null for an unreachable node and an empty list for a leaf or a countable parent.
     */
    public ArrayList<StructureNode> getVisibleChildren(StructureNode node) {

        if (node.isUnreachable) {

            return null;
        }

        final ArrayList<StructureNode> result = new ArrayList<>();

        if (node.children != null && !node.isChildCountable) {

            for (StructureNode child : node.children) {

                if (!child.isUnreachable) {

                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * The caller must set isChecked to the new state first, because this only routes the node to
     * addFilter or removeFilter.
     */
    public boolean handleChangedNode(StructureNode node) {

        return node.isChecked ? addFilter(node) : removeFilter(node);
    }

    public boolean hasChecks() {

        return !filtersInOrderAdded.isEmpty();
    }

    public boolean hasHistory() {

        return !guidedSearchHistory.isEmpty();
    }

    /**
     * Hides every descendant. Only descendants that have children are unchecked, so leaf flags and
     * the filter sets stay as they were.
     */
    public void hideAllChildren(StructureNode parent) {

        if (parent.children == null) {

            return;
        }

        for (StructureNode child : parent.children) {

            child.visible = false;

            if (child.children != null) {

                child.isChecked = false;
            }

            hideAllChildren(child);
        }
    }

    /**
     * After hiding every node in the array, only root's grandchildren become visible again; the
     * top-level nodes themselves stay hidden.
     */
    public void hideAllNodesExceptRoots(){

        if (root == null || root.children == null || structureNodes == null) {

            return;
        }

        for (StructureNode n : structureNodes) {

            if (n != null) {

                n.visible = false;
            }
        }

        for (StructureNode child : root.children) {

            // A top-level node whose children list is null makes this loop throw.
            for (StructureNode node : child.children) {

                node.visible = true;
            }
        }
    }

    public void init(int size) {

        // Gives 50% headroom for the placeholder parents that insert creates, so a size of 10
        // gives 15 slots and integer division turns 3 into 4. insert writes past the end once more
        // GUIDs than that are seen. IDtoNodeMap and the guided index are not reset here.
        structureNodes = new StructureNode[size * 3 / 2];

        guidedSearchHistory.clear();
        filterNodes.clear();
        measureFilterNodes.clear();
        filtersInOrderAdded.clear();

        root = new StructureNode();
        root.children = new ArrayList<>();

        GUIDtoIndexMap = new HashMap<>();
    }

    public void insert(StructureNode newStructureNode) {

        StructureNode structureNodeInArray, parentStructureNodeInArray;
        int index;

        final String guid = newStructureNode.GUID;
        final String parentGUID = newStructureNode.parentGUID;

        // The map's size is the next free slot, because every entry added to the map also fills
        // the next array slot.
        index = GUIDtoIndexMap.size();

        // An existing entry may be a placeholder that was created when one of its children arrived
        // first; the incoming data is copied onto that same object so the links already made stay
        // intact.
        if (GUIDtoIndexMap.containsKey(guid)) {

            // StructureNode is already in array:
            index = GUIDtoIndexMap.get(guid);
            structureNodeInArray = structureNodes[index];
        } else {

            // Needs to be added to array:
            structureNodeInArray = new StructureNode();
            structureNodeInArray.GUID = guid;
            GUIDtoIndexMap.put(guid, index);
            structureNodes[index] = structureNodeInArray;
        }

        newStructureNode.copyDataTo(structureNodeInArray);

        String trim;

        // Only the parent GUID is trimmed. A null, empty or "root" value (in any case) attaches
        // the node to root.
        if (parentGUID != null) {

            trim = parentGUID.trim();
        } else {

            trim = parentGUID;
        }

        if (trim == null || trim.isEmpty() || trim.equalsIgnoreCase("root")) {

            root.children.add(structureNodeInArray);
            structureNodeInArray.parent = root;
        } else {

            index = GUIDtoIndexMap.size();

            if (GUIDtoIndexMap.containsKey(trim)) {

                final int i = GUIDtoIndexMap.get(trim);
                parentStructureNodeInArray = structureNodes[i];
            } else {

                // An unknown parent gets a placeholder with an empty children list; its own data
                // arrives when its insert call comes, or removeInconsistent later detaches its
                // children if that never happens.
                GUIDtoIndexMap.put(trim, index);
                parentStructureNodeInArray = new StructureNode();
                parentStructureNodeInArray.children = new ArrayList<>();
                parentStructureNodeInArray.GUID = trim;
                structureNodes[index] = parentStructureNodeInArray;
            }

            if (parentStructureNodeInArray.children == null) {

                parentStructureNodeInArray.children = new ArrayList<>();
            }

            parentStructureNodeInArray.children.add(structureNodeInArray);
            structureNodeInArray.parent = parentStructureNodeInArray;
        }

        // A node under a countable parent must parse as countable. If it does not, it is dropped
        // from the parent's children, but it stays in structureNodes and the GUID map and still
        // points to that parent.
        if (structureNodeInArray.parent != null && structureNodeInArray.parent.isChildCountable) {

            if (!parseCountable(structureNodeInArray)) {

                structureNodeInArray.parent.children.remove(structureNodeInArray);
            }
        }

        // The children may have been inserted before this node's countable flag was known, for
        // example under a placeholder, so they are validated now and any invalid ones are dropped.
        if (structureNodeInArray.isChildCountable && structureNodeInArray.children != null) {

            int i = 0;

            while (i < structureNodeInArray.children.size()) {

                if (!parseCountable(structureNodeInArray.children.get(i))) {

                    structureNodeInArray.children.remove(i);
                } else {

                    i++;
                }
            }
        }
    }

    /**
     * Only null checks are made, so after init, with an empty but non-null children list, this
     * returns false.
     */
    public boolean isEmpty() {

        return (root == null || root.children == null);
    }

    /**
     * Appends one option per node flagged isOE, labelled with its description, in array order.
     */
    public void loadStaticOE(Vector<SettingsStore.GroupOption> theVec) {

        for (StructureNode node : structureNodes) {

            if (node != null && node.isOE) {

                theVec.add(new SettingsStore.GroupOption(node.description, node));
            }
        }
    }

    public void populateFromDb() {

        IDtoNodeMap = StructureService.loadNodesById();

        // Registering root under ID 0 lets nodes with parentID 0 link to it. The array is sized
        // for every loaded node plus root.
        IDtoNodeMap.put(0, root);
        structureNodes = new StructureNode[IDtoNodeMap.size()];

        int j = 0;

        // The TreeMap gives ascending ID order. Take nodes 1 and 2 that name each other as parent:
        // node 1 is linked under 2 first, then node 2 is rejected because 1's parent chain reaches
        // 2. Node 1 therefore hangs under a node that is itself not linked.
        for (StructureNode node : IDtoNodeMap.values()) {

            StructureNode parentNode = IDtoNodeMap.get(node.parentID);

            if (parentNode == null || hasAncestor(parentNode, node)) {

                Log.e(TREE_LOG_TAG, "Bad parent structure! on node " + node.ID);
            } else {

                // Under a countable parent, a badly formatted node is skipped entirely and gets no
                // slot in the array.
                if (parentNode.isChildCountable && !parseCountable(node)) {

                    Log.e(TREE_LOG_TAG, "Bad countable format! " + node.description + " on " + node.ID);
                } else {

                    node.parent = parentNode;
                    parentNode.addChild(node);

                    structureNodes[j] = node;
                    j++;
                }
            }
        }

        // Depths and numbers must be set after every link exists, and visibility is reset last.
        // Filter sets, history and GUIDtoIndexMap are not touched here.
        setDepthsAndNum();

        hideAllNodesExceptRoots();
    }

    /**
     * Returns whether the node was in its set. It is taken out of the order list before
     * propagateMark, and clearing sizeLimit to -1 makes the countable getters return empty results
     * for this parent.
     */
    public boolean removeFilter(StructureNode filter) {

        filtersInOrderAdded.remove(filter);
        propagateMark(filter, false);

        if (filter.isChildCountable) {

            filter.sizeLimit = -1;
            return measureFilterNodes.remove(filter);
        } else {

            return filterNodes.remove(filter);
        }
    }

    /**
     * Meant for trees built with insert. First it marks everything reachable from root and cuts
     * cycles; then every node still unmarked is detached from its parent. A node under a
     * placeholder GUID that was never inserted itself is detached, while the placeholder, having
     * no parent, stays where it is. connectedToRoot is never cleared here.
     */
    public void removeInconsistent() {

        markConnectedAndRemoveCycles(new TreeSet<String>(), root);
        Log.w(TREE_LOG_TAG, "removing unconnected nodes... ");

        int counter = 0;

        for (StructureNode node : structureNodes) {

            if (node != null && !node.connectedToRoot && node.parent != null) {

                node.parent.remove(node);
                node.parent = null;
                Log.w(TREE_LOG_TAG, String.format("%d, %s - %s", ++counter, node.GUID, node.description));
            }
        }

        Log.w(TREE_LOG_TAG, "done removing unconnected nodes: " + counter);
    }

    /**
     * Every node is made visible and then hideAllNodesExceptRoots runs, so in the end only root's
     * grandchildren are visible. Countable parents lose their size limit, and the guided index
     * returns to -1 so that the next lookup restarts at root's first child.
     */
    public void reset() {

        for (StructureNode n : structureNodes) {

            if (n == null) continue;
            n.isChecked = false;
            n.isMarked = false;
            n.isUnreachable = false;
            n.visible = true;
            if (n.isChildCountable) n.sizeLimit = -1;
        }

        filterNodes.clear();
        measureFilterNodes.clear();
        filtersInOrderAdded.clear();

        guidedSearchHistory.clear();
        hideAllNodesExceptRoots();
        currentFreeFlowNode = root;
        mCurrentGuidedSearchIndex = -1;
        shouldLoadPreviousItem = false;
        BaseApp.getContainer().reset(true);

        filteredTreeGuids = "";
    }

    /**
     * Resolves through GUIDtoIndexMap only, and logs and returns false when the GUID is unknown.
     */
    public boolean setCurrentGuidedSearchStructureGUID(String jumpTo) {

        if (GUIDtoIndexMap.containsKey(jumpTo)) {

            mCurrentGuidedSearchIndex = GUIDtoIndexMap.get(jumpTo);

            return true;
        }

        Log.e(TREE_LOG_TAG, "Jump guid " + jumpTo + " specified but not found");

        return false;
    }

    public void setDepthsAndNum() {

        if (root == null) {

            return;
        }

        // Starting at -2 and then fixing root at -1 means root's direct children also get -1, and
        // their children start at 0.
        assignDepths(root, -2);
        root.depth = -1;
    }
    
    /**
     * GUID-based entry point; returns false without changing anything when the GUID is unknown.
     */
    public boolean setNodeReachable(String guid, boolean reachable) {

        if (!GUIDtoIndexMap.containsKey(guid)) {

            return false;
        }

        final StructureNode node = structureNodes[GUIDtoIndexMap.get(guid)];

        if (reachable) {

            setNodeReachable(node);
        } else {

            setNodeUnreachable(node);
        }

        return true;
    }

    /**
     * Marks the node, then climbs while every child of the ancestor being looked at is
     * unreachable. The climb stops at the first ancestor that still has a reachable child, and
     * root is never changed. For example, if P has children a and b and a is already unreachable,
     * marking b makes P unreachable and the check moves on to P's parent.
     */
    public void setNodeUnreachable(StructureNode node) {

        if (node == null) {

            return;
        }
        
        node.isUnreachable = true;
        
        StructureNode curr = node.parent;
        boolean allUnreachable = true;

        while (curr != null && curr != root && allUnreachable) {

            for (StructureNode child : curr.children) {

                if (!child.isUnreachable) {

                    allUnreachable = false;
                    break;
                }
            }

            if (allUnreachable) {

                curr.isUnreachable = true;
            }
            
            curr = curr.parent;
        }

    }

    /**
     * Each listed GUID clears its own flag and the flag of each perma-hidden ancestor in an
     * unbroken run above it, so the path down to it survives the pruning. Null or unknown GUIDs
     * are skipped. The pruning walks from root, so only subtrees linked under root are affected.
     */
    public void setNotPermaHidden(ArrayList<String> perma) {

        for (String p : perma) {

            if (p == null || !GUIDtoIndexMap.containsKey(p)) {
                
                continue;
            }
            
            StructureNode theNode = structureNodes[GUIDtoIndexMap.get(p)];
            theNode.isPermaHidden = false;
            StructureNode curr = theNode.parent;

            while (curr != null && curr.isPermaHidden) {

                curr.isPermaHidden = false;
                curr = curr.parent;
            }
        }

        removePermaHidden(root);
    }

    public void setReachableNodes(boolean fullAccess) {

        if (structureNodes == null) {

            return;
        }

        setReachableNodesID(fullAccess);
    }

    /**
     * Every node starts out unreachable, and each ID returned by the service is then made
     * reachable together with its ancestors below root. An empty list leaves every node
     * unreachable. A null list falls back to countable parents with an active limit, and that loop
     * also clears root's flag.
     */
    public void setReachableNodesID(boolean showAll) {

        StructureNode curr;

        // The timings are logged only for the debug log.
        long time = System.currentTimeMillis();

        final List<Integer> reachable = new TreeStructureChecksService()
                .getFilteredIds(showAll);

        Log.d(TREE_LOG_TAG, "setReachebleNodes() exec time getReachableStructureGuids: " + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();

        for (StructureNode n : structureNodes) {

            if (n == null) continue;
            n.isUnreachable = true;
        }

        if (reachable != null) {

            for (final Integer g : reachable) {

                setNodeReachable(g, true);
            }
        } else {

            for (StructureNode node : structureNodes) {

                if (node != null && node.isChildCountable && node.sizeLimit >= 0) {

                    node.isUnreachable = false;
                    curr = node.parent;

                    while (curr != null) {

                        curr.isUnreachable = false;
                        curr = curr.parent;
                    }
                }
            }
        }

        Log.d(TREE_LOG_TAG, "setReachebleNodes() exec time for loop " + (System.currentTimeMillis() - time));
    }

    /**
     * Makes every descendant visible, recursing through the whole subtree.
     */
    public void showAllChildren(StructureNode parent) {

        if (parent.children == null) {

            return;
        }

        for (StructureNode child : parent.children) {

            child.visible = true;
            showAllChildren(child);
        }
    }

    /**
     * Shows only the immediate children and leaves deeper nodes as they are.
     */
    public void showDirectChildren(StructureNode parent) {

        if (parent.children == null) {

            return;
        }

        for (StructureNode child : parent.children) {

            child.visible = true;
        }
    }

    /**
     * Leaves and countable parents are removed as filters when checked, and a countable parent's
     * children are not visited. A checked category-attribute node is removed and then also
     * descended into. Other inner nodes are only descended into.
     */
    public void uncheckAllChildren(StructureNode parent) {

        if (parent == null) return;

        if (parent.children == null || parent.isChildCountable) {

            if (parent.isChecked) removeFilter(parent);
        } else {

            if (parent.categoryAttribute && parent.isChecked) removeFilter(parent);

            for (StructureNode child : parent.children) {

                uncheckAllChildren(child);
            }
        }
    }

    /**
     * Returns null for an unknown GUID instead of throwing.
     */
    public StructureNode getStructureNode(String guid) {

        if (!GUIDtoIndexMap.containsKey(guid)) {

            return null;
        }

        return structureNodes[GUIDtoIndexMap.get(guid)];
    }

    /**
     * An unknown GUID makes the map return null, and unboxing it throws.
     */
    public ArrayList<StructureNode> buildList(String guid) {

        final ArrayList<StructureNode> toCollect = new ArrayList<>();
        collectNodes(toCollect, structureNodes[GUIDtoIndexMap.get(guid)]);

        return toCollect;
    }

    public ArrayList<StructureNode> buildList(StructureNode node) {

        final ArrayList<StructureNode> toCollect = new ArrayList<>();
        collectNodes(toCollect, node);

        return toCollect;
    }

    /**
     * ID-based entry point via IDtoNodeMap; returns false when the ID was not loaded.
     */
    public boolean setNodeReachable(Integer reachable, boolean reachableNode) {

        if (!IDtoNodeMap.containsKey(reachable)) {

            return false;
        }

        final StructureNode node = IDtoNodeMap.get(reachable);

        if (reachableNode) {

            setNodeReachable(node);
        } else {

            setNodeUnreachable(node);
        }

        return true;
    }

    /**
     * Clears the node and every ancestor below root. Unlike marking a node unreachable, no sibling
     * check is needed, because a single reachable child is enough to make its parent reachable.
     */
    public void setNodeReachable(StructureNode node) {

        if (node == null) {

            return;
        }

        node.isUnreachable = false;

        StructureNode curr = node.parent;

        while (curr != null && curr != root) {

            curr.isUnreachable = false;
            curr = curr.parent;
        }
    }
}
