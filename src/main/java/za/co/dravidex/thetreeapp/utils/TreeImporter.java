/*
 * Desktop JDBC tool for a SQLite tree database. importDatabase opens the file into the static
 * connection and prunes it: structure rows are linked into a tree through parentid, every row
 * named in TreeStructureChecks marks itself and its ancestors, and unmarked rows are deleted in
 * one transaction. printTree, which needs that connection open first, rebuilds the tree by guid,
 * prints each node's path and exits the JVM.
 */
package za.co.dravidex.thetreeapp.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class TreeImporter {
    /**
     * Shared by every method; assigned only by importDatabase.
     */
    private static Connection connection;

    private static void pruneUnusedNodes() throws SQLException {
        Statement query = connection.createStatement();
        try {
            String idQuery = "select structureid, parentid from structure";
            ResultSet resultSet = query.executeQuery(idQuery);
            //find nodes with no check ancestors or descendants and delete them
            TreeMap<Integer, StructureNode2> nodeMap = new TreeMap<Integer, StructureNode2>();

            while (resultSet.next()) {
                // getInt returns 0 for a NULL parentid, so such rows attach to the root built
                // below.
                StructureNode2 structureNode2 = new StructureNode2(resultSet.getInt(1), resultSet.getInt(2));
                nodeMap.put(structureNode2.id, structureNode2);
            }
            resultSet.close();
            StructureNode2 rootNode = new StructureNode2(0, 0);
            // Replaces any row with id 0, so every parentid of 0 leads to this synthetic root.
            nodeMap.put(0, rootNode);
            //build tree
            for (StructureNode2 node : nodeMap.values()) {
                if (node == rootNode) continue;
                StructureNode2 parent = nodeMap.get(node.parentId);
                // Orphans stay detached, so a check below one climbs no higher than the orphan.
                if (parent != null) parent.addChild(node);
                else log("Structure problem: node id:" + node.id + " orphan, parentid:" + node.parentId);
            }
            //mark ancestors as checked
            ResultSet checkRs =  query.executeQuery("select DISTINCT StructureID from TreeStructureChecks");
            while (checkRs.next()) {
                int structureId = checkRs.getInt(1);
                StructureNode2 structureNode2 = nodeMap.get(structureId);
                if (structureNode2 == null) log("check to non-existing structure id:" + structureId);
                else structureNode2.markAncestorsChecked();
            }
            checkRs.close();
            // All deletes join one transaction, committed only after the loop; an exception skips
            // the commit.
            connection.setAutoCommit(false);
            PreparedStatement delete = connection.prepareStatement("delete from structure where structureId = ?");
            try {
                for (StructureNode2 node : nodeMap.values()) {
                    if (!node.checked) {
                        log("useless structure node - no checks self or descendants, deleting:"+node.id);
                        delete.setInt(1, node.id);
                        delete.execute();
                    }
                }
                connection.commit();
            } finally {
                delete.close();
            }
        } finally {
            query.close();
        }
    }

    public static void importDatabase(final File databaseFile) throws Exception {
        // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite: URL
        // built from the file's path.
        Class.forName("org.sqlite.JDBC");
        connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile);
        pruneUnusedNodes();
        afterImport();
    }

    public static void printTree() throws SQLException {
        final Statement statement = connection.createStatement();
        final ResultSet resultSet = statement.executeQuery("select structureguid, parentguid,sequence, description, length(structureImage) from structure");
        TreeMap<String, GuidNode> nodeMap = new TreeMap<String, GuidNode>();
        while (resultSet.next()) {
            GuidNode node = new GuidNode(resultSet.getString(1), resultSet.getString(2), resultSet.getInt(3), resultSet.getString(4), resultSet.getInt(5));
            nodeMap.put(node.guid, node);
        }
        resultSet.close();
        // Colliding lengths step down to the next free key: two nodes of length 100 land at 100
        // and 99.
        TreeMap<Integer, GuidNode> imageSized = new TreeMap();
        GuidNode root = new GuidNode();
        for (GuidNode node : nodeMap.values()) {
            GuidNode parent = nodeMap.get(node.parentGuid);
            // A parent guid that matches no row puts the node under the synthetic root.
            if (parent == null) parent = root;
            parent.addChild(node);
            int imageLength = node.imageLength;
            while (imageSized.containsKey(imageLength)) imageLength--;
            imageSized.put(imageLength, node);
        }
        root.printSubtree();
        // The JVM exits once the tree is printed, so nothing after a printTree call runs.
        System.exit(0);
    }

    static class StructureNode2 {
        private StructureNode2 parent;
        private final int id;
        private final int parentId;
        boolean checked = false;
        Vector<StructureNode2> children = new Vector<StructureNode2>();

        public StructureNode2(final int id, int parentId) {
            this.id = id;
            this.parentId = parentId;
        }

        public void markAncestorsChecked() {
            StructureNode2 ancestor = this;
            while (ancestor != null) {
                ancestor.checked = true;
                ancestor = ancestor.parent;
            }
        }

        public void addChild(final StructureNode2 child) {
            // Walks up from this node; if the child is already among its ancestors, linking it
            // would make a loop, so it is logged and left out, which keeps markAncestorsChecked's
            // upward walk finite.
            StructureNode2 checkForCircular = this;
            while (checkForCircular != null) {
                if (checkForCircular == child) {
                    log("Circular on " + checkForCircular.id);
                    return;
                }
                checkForCircular = checkForCircular.parent;
            }
            children.add(child);
            child.parent = this;
        }

        /**
         * Pre-order: adds this id when unchecked, then each child's.
         */
        public void collectIds(List<Integer> garbage) {
            if (!checked) garbage.add(id);
            for (StructureNode2 child : children) child.collectIds(garbage);
        }
    }

    private static class GuidNode {
        GuidNode parent;
        /**
         * Keyed by sequence, so children come out in sequence order and a later child with the
         * same sequence replaces the earlier one.
         */
        TreeMap<Integer, GuidNode> children;
        private final String guid;
        private final String parentGuid;
        private final int sequence;
        private final String description;
        private final int imageLength;

        GuidNode(final String guid, final String parentGuid, final int sequence, final String description, final int imageLength) {
            this.guid = guid;
            this.parentGuid = parentGuid;
            this.sequence = sequence;
            this.description = description;
            this.imageLength = imageLength;
        }

        public GuidNode() {
            this("", null, 0, "root", 0);
        }

        /**
         * Builds "root->a->b" by recursing to the root first; past 300 characters or 20 levels it
         * returns false, and every level on the way back logs "Bad!" and stops appending, which
         * keeps the walk finite even if parent links form a loop.
         */
        private boolean appendPath(final StringBuilder text, int n) {
            int maxLineLength = 300;
            int maxDepth = 20;
            if (text.length() > maxLineLength || n > maxDepth) return false;
            else if (parent == null) text.append(description);
            else {
                boolean relevant = parent.appendPath(text, n + 1);
                if (!relevant) {
                    log("Bad! guid=" + guid + ", text=" + description);
                    return false;
                } else text.append("->").append(description);
            }
            return true;
        }

        void addChild(final GuidNode child) {
            if (children == null) children = new TreeMap<Integer, GuidNode>();
            children.put(child.sequence, child);
            child.parent = this;
        }

        /**
         * Depth first: logs this node's path, then each child's subtree in sequence order.
         */
        public void printSubtree() {
            log(this);
            if (children == null) return;
            for (GuidNode child : children.values()) {
                child.printSubtree();
            }
        }

        @Override
        public String toString() {
            final StringBuilder text = new StringBuilder();
            appendPath(text, 1);
            return text.toString();
        }
    }

    public static void main(String[] args) throws Exception {
        importDatabase(new File("c:/tmp/data.db"));
    }

    private static void log(final Object text) {
        System.out.println(text);
    }

    private static void afterImport() {
    }
}
