package za.co.dravidex.thetreeapp.utils;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

import za.co.dravidex.thetreeapp.db.services.DatabaseConfigurator;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureNode;
import za.co.dravidex.thetreeapp.ui.smartsearch.StructureTree;

/**
 * An in-memory many-to-many link table from sources S to destinations D, read from two columns
 * of a table such as TreeStructureChecks. Sources keep the order they were added in, so with the
 * structure nodes in tree order a node's subtree is one range that expandLinks folds into the
 * node. A ScoreCard holds a state and a count for every destination.
 */
public class ManyManyLinkage<S, D> {

    private final ArrayList<Source> sources = new ArrayList<>();
    private final HashMap<S, Source> sourceIndex = new HashMap<>();
    private final ArrayList<D> dests;
    private final HashMap<D, Integer> destIndex;

    private ManyManyLinkage() {
        dests = new ArrayList<>();
        destIndex = new HashMap<>();
    }

    /**
     * A copy of other with its sources in the given order. A key of order that other does not
     * know gets a source without links; sources of other missing from order are left out.
     */
    public ManyManyLinkage(ManyManyLinkage<S, D> other, List<S> order) {
        dests = other.dests;
        destIndex = other.destIndex;
        for (S key : order) {
            Source source = addSource(key);
            Source from = other.sourceIndex.get(key);
            if (from != null) {
                source.links.or(from.links);
            }
        }
    }

    /**
     * Links each row's source column value to its destination column value.
     */
    public static ManyManyLinkage<String, String> createFromQuery(String table, String sourceColumn, String destColumn) {
        ManyManyLinkage<String, String> linkage = new ManyManyLinkage<>();
        Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("select " + sourceColumn + ", " + destColumn + " from " + table, null);
        while (cursor.moveToNext()) {
            linkage.addLink(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return linkage;
    }

    public static ManyManyLinkage<Integer, Integer> createIntIntFromQuery(String table, String sourceColumn, String destColumn) {
        ManyManyLinkage<Integer, Integer> linkage = new ManyManyLinkage<>();
        Cursor cursor = DatabaseConfigurator.getDatabase().rawQuery("select " + sourceColumn + ", " + destColumn + " from " + table, null);
        while (cursor.moveToNext()) {
            linkage.addLink(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return linkage;
    }

    private Source addSource(S key) {
        Source source = sourceIndex.get(key);
        if (source == null) {
            source = new Source(key, sources.size());
            sources.add(source);
            sourceIndex.put(key, source);
        }
        return source;
    }

    private void addLink(S source, D dest) {
        Integer index = destIndex.get(dest);
        if (index == null) {
            index = dests.size();
            dests.add(dest);
            destIndex.put(dest, index);
        }
        addSource(source).links.set(index);
    }

    /**
     * Returns null for an unknown key.
     */
    public Source getSource(S key) {
        return sourceIndex.get(key);
    }

    /**
     * Gives from the links of every source after it, up to and including lastChild. With the
     * sources in tree order and the children expanded first, a node ends up with the links of
     * its whole subtree.
     */
    public void expandLinks(S from, S lastChild) {
        Source first = sourceIndex.get(from);
        Source last = sourceIndex.get(lastChild);
        if (first == null || last == null) {
            return;
        }
        for (int i = first.position + 1; i <= last.position; i++) {
            first.links.or(sources.get(i).links);
        }
    }

    public ScoreCard makeScoreCard() {
        return new ScoreCard();
    }

    /**
     * The links read the other way, from each destination to its sources.
     */
    public LinkMap getReverse() {
        LinkMap reverse = new LinkMap();
        for (Source source : sources) {
            for (int d = source.links.nextSetBit(0); d >= 0; d = source.links.nextSetBit(d + 1)) {
                ArrayList<S> linked = reverse.links.get(dests.get(d));
                if (linked == null) {
                    linked = new ArrayList<>();
                    reverse.links.put(dests.get(d), linked);
                }
                linked.add(source.key);
            }
        }
        return reverse;
    }

    public Linkage createLinkage() {
        return new Linkage();
    }

    public class Source {
        private final S key;
        private final int position;
        private final BitSet links = new BitSet();

        private Source(S key, int position) {
            this.key = key;
            this.position = position;
        }

        public int getNumLinks() {
            return links.cardinality();
        }
    }

    public class LinkMap {
        private final HashMap<D, ArrayList<S>> links = new HashMap<>();

        /**
         * Appends the sources linked to key; an unknown key adds nothing.
         */
        public void addLinked(D key, List<S> out) {
            ArrayList<S> linked = links.get(key);
            if (linked != null) {
                out.addAll(linked);
            }
        }
    }

    public class Linkage {
        /**
         * Returns the destinations linked to key in reuse, cleared first, or in a new list when
         * reuse is null.
         */
        public List<D> collectLinks(S key, List<D> reuse) {
            List<D> result = reuse == null ? new ArrayList<D>() : reuse;
            result.clear();
            Source source = sourceIndex.get(key);
            if (source != null) {
                for (int d = source.links.nextSetBit(0); d >= 0; d = source.links.nextSetBit(d + 1)) {
                    result.add(dests.get(d));
                }
            }
            return result;
        }
    }

    /**
     * Per destination a state, set through the links of a source, and a count, raised by weights.
     * total is the sum of all weights given; a destination whose count reaches it matched every
     * weighted criterion.
     */
    public class ScoreCard {
        private final char[] states = new char[dests.size()];
        private final int[] counts = new int[dests.size()];
        public int total;
        /**
         * The total at the last getNextDests, the score of a full match.
         */
        public int weightSum;
        /**
         * The highest count at the last getNextDests.
         */
        public int maxScore;

        public void clear() {
            Arrays.fill(states, (char) 0);
            Arrays.fill(counts, 0);
            total = 0;
            weightSum = 0;
            maxScore = 0;
        }

        /**
         * An empty card on the same linkage.
         */
        public ScoreCard newScoreCard() {
            return new ScoreCard();
        }

        /**
         * Sets the state of every destination linked from source; a null source sets nothing.
         */
        public void setLinkValues(Source source, char value) {
            if (source == null) {
                return;
            }
            for (int d = source.links.nextSetBit(0); d >= 0; d = source.links.nextSetBit(d + 1)) {
                states[d] = value;
            }
        }

        public void setState(S key, char value) {
            setLinkValues(sourceIndex.get(key), value);
        }

        public void setSourceValue(S key, char value) {
            setLinkValues(sourceIndex.get(key), value);
        }

        /**
         * Counts the destinations whose state is at least min and below max; clear resets all
         * states afterwards.
         */
        public int countStates(int min, int max, boolean clear) {
            int count = 0;
            for (int d = 0; d < states.length; d++) {
                if (states[d] >= min && states[d] < max) {
                    count++;
                }
                if (clear) {
                    states[d] = 0;
                }
            }
            return count;
        }

        /**
         * Adds weight to target's count of every destination with a state set here, and to
         * target's total. The states here are reset, so the card can mark the next criterion.
         */
        public void addTo(ScoreCard target, int weight) {
            for (int d = 0; d < states.length; d++) {
                if (states[d] != 0) {
                    target.counts[d] += weight;
                }
                states[d] = 0;
            }
            target.total += weight;
        }

        public void addUnitTo(ScoreCard target) {
            addTo(target, 1);
        }

        /**
         * Adds weight to the count of every destination linked from key. Returns false, adding
         * nothing, when the key is unknown.
         */
        public boolean addSource(S key, int weight) {
            Source source = sourceIndex.get(key);
            if (source == null) {
                return false;
            }
            for (int d = source.links.nextSetBit(0); d >= 0; d = source.links.nextSetBit(d + 1)) {
                counts[d] += weight;
            }
            total += weight;
            return true;
        }

        /**
         * The destinations whose count is at least min and below max, added to result or to a new
         * list when result is null. clear resets all counts and the total afterwards.
         */
        public List<D> collectDests(int min, int max, boolean clear, List<D> result) {
            if (result == null) {
                result = new ArrayList<>();
            }
            for (int d = 0; d < counts.length; d++) {
                if (counts[d] >= min && counts[d] < max) {
                    result.add(dests.get(d));
                }
                if (clear) {
                    counts[d] = 0;
                }
            }
            if (clear) {
                total = 0;
            }
            return result;
        }

        public void addDestCount(D dest, int count) {
            Integer d = destIndex.get(dest);
            if (d != null) {
                counts[d] += count;
            }
        }

        /**
         * Replaces the content of result with the destinations whose count reached total, and
         * sets weightSum to total and maxScore to the highest count.
         */
        public List<D> getNextDests(List<D> result) {
            result.clear();
            weightSum = total;
            maxScore = 0;
            for (int d = 0; d < counts.length; d++) {
                maxScore = Math.max(maxScore, counts[d]);
                if (counts[d] >= total) {
                    result.add(dests.get(d));
                }
            }
            return result;
        }

        /**
         * The destinations with a positive count, added to result or to a new list when result
         * is null.
         */
        public List<D> getMatches(List<D> result) {
            return collectDests(1, Integer.MAX_VALUE, false, result);
        }

        public int getScore(D dest) {
            Integer d = destIndex.get(dest);
            return d == null ? 0 : counts[d];
        }

        /**
         * Scores the checked nodes of the tree on this card, by the links of each node's
         * linkageSource: a checked binary node adds 2 when it is a category attribute, otherwise
         * 1; a range node adds 1 to the destinations of its children within the chosen size.
         */
        public void scoreTree(StructureTree tree) {
            ScoreCard tmpScore = newScoreCard();
            for (StructureNode node : tree.getCurrentlyCheckedBinaryNodes()) {
                tmpScore.setLinkValues(node.linkageSource, (char) 1);
                tmpScore.addTo(this, node.categoryAttribute ? 2 : 1);
            }
            for (StructureNode rangeNode : tree.getFilterNodes(true)) {
                int searchValue = rangeNode.sizeLimit;
                for (StructureNode child : rangeNode.children) {
                    if (child.limitType == StructureNode.LimitType.MAX && child.sizeLimit >= searchValue ||
                            child.limitType == StructureNode.LimitType.MIN && child.sizeLimit <= searchValue) {
                        tmpScore.setLinkValues(child.linkageSource, (char) 1);
                    }
                }
                for (StructureNode child : rangeNode.children) {
                    if (child.limitType == StructureNode.LimitType.MAX && child.sizeLimit < searchValue ||
                            child.limitType == StructureNode.LimitType.MIN && child.sizeLimit > searchValue) {
                        tmpScore.setLinkValues(child.linkageSource, (char) 0);
                    }
                }
                tmpScore.addUnitTo(this);
            }
        }
    }
}
