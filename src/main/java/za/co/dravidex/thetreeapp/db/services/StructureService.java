/*
 * Turns rows of the Structure table into StructureNode objects and reads each structure's image
 * blob. loadNodesById builds a map keyed by integer StructureID, while loadTree fills a
 * StructureTree with only the rows where Status and Searchable are 1, in Sequence order, then runs
 * the tree's post-processing calls in a fixed order. getStructureImage reads the StructureImage
 * blob in pieces of 1,048,576 bytes through readImageChunk using SQL substr; getImage reads
 * through TreeData.structureTable instead.
 */
package za.co.dravidex.thetreeapp.db.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TreeMap;

import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;
import za.co.dravidex.thetreeapp.utils.TreeData;

public class StructureService {

    private static final String TAG = "StructureService";
    private final String structureColumns =
            "[StructureGUID]," +  //0
                    "[Description]," +  //1
                    "[Status],"  +       //2
                    "[ParentGuid],"+     //3
                    "[Sequence],"+        //4
                    "[Searchable], " +
                    "[Required], " +
                    "[SizeCategory],  " +
                    "[Question],[QuestionDescription]," +
                    "[ScientificDescription]," +
                    "[SearchLineancy]," +
                    "[ToolTip]," +
                    "[Jump]," +
                    "[SizeValue]," +
                    "[Unit]";


    public StructureService() {
    }

    /**
     * One node per row, keyed by StructureID, with GUID set to the ID as text; parents are only
     * recorded as parentID, not linked into a tree.
     */
    public static TreeMap<Integer,StructureNode> loadNodesById() {
        String sql = "Select StructureID, ParentID, Description, Sequence, Sequence, " +
                "SizeCategory, JumpID, Jump, HotspotID, CategoryAttribute, Question, QuestionDescription, IsGroupCategory " +
                "from Structure ";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        TreeMap<Integer, StructureNode> nodes = new TreeMap<Integer,StructureNode>();
        // Index 4 is a second copy of Sequence and is not read, which keeps SizeCategory at 5, the
        // same position loadTree uses.
        while (cursor.moveToNext()) {
            StructureNode n = new StructureNode();
            n.ID = cursor.getInt(0);
            n.GUID = "" + n.ID;
            nodes.put(n.ID, n);
            n.parentID = cursor.getInt(1);
            n.description = cursor.getString(2);
            n.order = cursor.getInt(3);
            n.isChildCountable = cursor.getInt(5) > 0;
            n.jumpID = cursor.getInt(6);
            int jump = cursor.getInt(7);
            n.jump = jump;
            // Any positive Jump counts as a jump and only 2 is an item jump, so 1 gives isJump
            // true and itemJump false.
            n.isJump = jump > 0;
            n.itemJump = jump == 2;
            n.hotspotID = cursor.getInt(8);
            n.categoryAttribute = cursor.getInt(9) > 0;
            n.question = cursor.getInt(10) > 0;
            n.setQuestionDescription(cursor.getString(11));
            boolean isOE = cursor.getInt(12) > 0;
            n.isOE = isOE;
            n.isPermaHidden = false;
        }
        cursor.close();
        return nodes;
    }

    /**
     * offset is zero-based and becomes SQL substr's one-based start, so offset 0 reads from byte
     * 1; returns null when no row matches or the image is null.
     */
    private byte[] readImageChunk(String guid, int offset, int chunkLength) {
        byte[] resultsChunk = null;
        String query = String.format("SELECT substr(StructureImage, %d, %d) from Structure where StructureGUID = ?",
                offset + 1,  // substr is 1-based
                chunkLength);
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(guid)});
        if (cursor.moveToFirst()) {
            if (!cursor.isNull(0)) {
                resultsChunk = cursor.getBlob(0);
            }
        }
        cursor.close();
        return resultsChunk;
    }

    public void loadTree(StructureTree tree) {
        String sql =
                "Select StructureGUID, ParentGUID, Description, Sequence, SizeValue, " +
                        "SizeCategory, JumpGUID, Jump, HotspotGUID, CategoryAttribute, Question, QuestionDescription, IsGroupCategory " +
                        "from Structure " +
                        "where Status = 1 and Searchable = 1 " +
                        "order by Sequence";
        SQLiteDatabase db = DatabaseConfigurator.getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // moveToFirst doubles as the empty check, so the tree is sized with init only when at
        // least one row came back.
        boolean hasNext = cursor.moveToFirst();
        if (hasNext) {
            tree.init(cursor.getCount());
            StructureNode structureNode;
            while (!cursor.isAfterLast()) {
                structureNode = new StructureNode();
                structureNode.GUID = cursor.getString(0);
                structureNode.parentGUID = cursor.getString(1);
                structureNode.description = cursor.getString(2);
                structureNode.order = cursor.getInt(3);
                // A null SizeValue leaves sizeLimit at the node's default instead of reading it as
                // 0.
                if (!cursor.isNull(4)) {
                    structureNode.sizeLimit = cursor.getInt(4);
                }

                structureNode.isChildCountable = cursor.getInt(5) > 0;
                structureNode.jumpGUID = cursor.getString(6);
                int jump = cursor.getInt(7);
                structureNode.jump = jump;
                structureNode.isJump = jump > 0;
                structureNode.itemJump = jump == 2;
                structureNode.hotspotGUID = cursor.getString(8);
                structureNode.categoryAttribute = cursor.getInt(9) > 0;
                structureNode.question = cursor.getInt(10) > 0;
                structureNode.setQuestionDescription(cursor.getString(11));
                boolean isOE = cursor.getInt(12) > 0;
                structureNode.isOE = isOE;
                tree.insert(structureNode);
                cursor.moveToNext();
            }
        }
        // These four calls run after every row is inserted and also when no row matched, in which
        // case init was never called; setNotPermaHidden takes its GUIDs from
        // TreeStructureChecksService.
        tree.removeInconsistent();
        tree.setNotPermaHidden(new TreeStructureChecksService().getStructureGuids());
        tree.setDepthsAndNum();
        tree.hideAllNodesExceptRoots();
        cursor.close();
    }

    public byte[] getImage(String guid) {
        return TreeData.structureTable.readBlob(guid);
    }


    /**
     * Reads the blob length first and returns null for a missing row, a null image or zero length,
     * then fills one array piece by piece; for 2,500,000 bytes it reads 1,048,576 at offset 0,
     * 1,048,576 at 1,048,576 and 402,848 at 2,097,152. Any exception is printed and null is
     * returned.
     */
    public byte[] getStructureImage(String guid) {
        try {
            SQLiteDatabase db = DatabaseConfigurator.getDatabase();
            Cursor cursor = db.rawQuery("Select length(StructureImage) from Structure where StructureGUID = ?", new String[]{String.valueOf(guid)});
            int structureImageSize = 0;
            int chunkSize = 1048576;
            if (cursor.moveToFirst() && ! cursor.isNull(0)) {
                structureImageSize = cursor.getInt(0);
            }
            cursor.close();
            if (structureImageSize == 0) {
                return null;
            }
            byte[] imageData = new byte[structureImageSize];
            int offset = 0;
            while (offset < structureImageSize) {
                // Shrinks the last piece to what is left, so the copy never runs past the end of
                // imageData.
                if (offset + chunkSize > structureImageSize) {
                    chunkSize = structureImageSize - offset;
                }
                byte[] chunk = readImageChunk(guid, offset, chunkSize);
                System.arraycopy(chunk, 0, imageData, offset, chunkSize);
                offset += chunkSize;
            }

            return imageData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
