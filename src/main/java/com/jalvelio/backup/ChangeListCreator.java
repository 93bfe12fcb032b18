/*
 * Computes what changed between the previous index and a fresh scan by merging the two entry
 * sequences in one pass, like the merge step of a merge sort. computeChangeList pulls the scan
 * entries from the supplier and the index entries from the VolumeIndex. compare then walks both
 * with two iterators, using compareEntries to decide which side is behind and wasEntryModified to
 * classify entries found on both sides. Each step adds one Removed, New, Modified or Unmodified
 * event to a ChangeListBuilder, whose built list is returned. The merge pairs entries correctly
 * only when both sequences are sorted by path and, within a path, by the same item, link, node
 * rank that compareEntries uses.
 */
package com.jalvelio.backup;

import com.jalvelio.change.ChangeList;
import com.jalvelio.change.ChangeListBuilder;
import com.jalvelio.change.ModifiedChangeEvent;
import com.jalvelio.change.NewChangeEvent;
import com.jalvelio.change.RemovedChangeEvent;
import com.jalvelio.change.UnmodifiedChangeEvent;
import com.jalvelio.index.BaseIndexEntry;
import com.jalvelio.index.BooleanIndexEntryVisitor;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.LinkIndexEntry;
import com.jalvelio.index.NodeIndexEntry;
import com.jalvelio.index.PatchIndexEntry;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.scan.BooleanScanEntryVisitor;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;

import java.util.Iterator;

public class ChangeListCreator {
    /**
     * Called once on every computeChangeList call.
     */
    private final Supplier<Iterable<ScanEntry>> scanEntriesSupplier;
    private final VolumeIndex volumeIndex;

    /**
     * Only the exhausted-side cases return exactly GT or LT. A path tie between different kinds
     * returns the rank difference, which can be 2 or -2, so callers must test the sign, not
     * equality with these constants.
     */
    public static final int GT = 1;
    public static final int EQ = 0;
    public static final int LT = -1;

    public ChangeListCreator(final Supplier<Iterable<ScanEntry>> scanEntriesSupplier,
                             final VolumeIndex volumeIndex) {
        this.scanEntriesSupplier = scanEntriesSupplier;
        this.volumeIndex = volumeIndex;
    }

    public ChangeList computeChangeList() {
        final Iterable<ScanEntry> scanEntries = scanEntriesSupplier.get();
        final Iterable<IndexEntry> indexEntries = volumeIndex.getIndexEntries();

        // A new builder per call, so repeated calls never share events.
        final ChangeListBuilder changeListBuilder = new ChangeListBuilder();
        compare(scanEntries, indexEntries, changeListBuilder);
        return changeListBuilder.build();
    }

    // An exhausted side sorts last; entries with equal paths are ordered item < link < node.
    public static int compareEntries(final Optional<IndexEntry> indexEntry, final Optional<ScanEntry> scanEntry) {
        boolean indexEOF = !indexEntry.isPresent();
        boolean scanEOF = !scanEntry.isPresent();
        
        // If both sides are absent this returns GT, but compare never asks, because its loop stops
        // first.
        if (indexEOF) return GT;
        if (scanEOF) return LT;
        
        final int ITEM = 0;
        final int LINK = 1;
        final int NODE = 2;              
        
        // Ranking tests exact classes with getClass, so a subclass of NodeIndexEntry or
        // LinkIndexEntry would rank as an item. Base and patch entries both rank as items.
        int indexEntryType = ITEM;
        if ( indexEntry.get().getClass() == NodeIndexEntry.class ) indexEntryType = NODE;
        else if (indexEntry.get().getClass() == LinkIndexEntry.class) indexEntryType = LINK;
      
        int scanEntryType = ITEM;
        // Junctions and mounts rank with directories as nodes. ScanError ranks as an item like
        // ScanItem, so an error at a file's path ties with that file's index entry.
        if ( scanEntry.get().getClass() == ScanNode.class || scanEntry.get().getClass() == ScanJunction.class || scanEntry.get().getClass() == ScanMount.class ) scanEntryType = NODE;
        else if (scanEntry.get().getClass() == ScanSymLink.class) scanEntryType = LINK;
        
        // Paths decide first, and only a tie falls through to the kind ranks. Example: an index
        // node and a scan item at the same path give 2 - 0 = 2. compare then reports the scan item
        // as new and advances only the scan side, so the node entry meets the next scan entry.
        int result = indexEntry.get().getPath().compareTo( scanEntry.get().getPath() );        
        if (result == 0) return indexEntryType - scanEntryType;       
                   
        return result;
    }

    /**
     * Decides whether a pair already matched by path and rank has changed. Same-kind pairs compare
     * their last-modified values with !=, and every other pairing, including any ScanError, counts
     * as modified. The outer visitor dispatches on the index entry kind and the inner one on the
     * scan entry kind.
     */
    static boolean wasEntryModified(final IndexEntry indexEntry, final ScanEntry scanEntry) {

        return indexEntry.accept(new BooleanIndexEntryVisitor() {

            @Override
            public boolean visit(final BaseIndexEntry baseIndexEntry) {

                return scanEntry.accept(new BooleanScanEntryVisitor() {

                    @Override
                    public boolean visit(ScanItem scanItem) {

                        // Base and patch entries are checked the same way, against the scan item's
                        // last-modified value only.
                        return baseIndexEntry.getLastModified() != scanItem.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanSymLink scanSymLink) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanNode scanNode) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanJunction scanJunction) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanMount scanMount) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanError scanError) {

                        return true;
                    }
                });
            }

            @Override
            public boolean visit(final PatchIndexEntry patchIndexEntry) {

                return scanEntry.accept(new BooleanScanEntryVisitor() {

                    @Override
                    public boolean visit(ScanItem scanItem) {

                        return patchIndexEntry.getLastModified() != scanItem.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanSymLink scanSymLink) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanNode scanNode) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanJunction scanJunction) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanMount scanMount) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanError scanError) {

                        return true;
                    }
                });
            }

            @Override
            public boolean visit(final LinkIndexEntry linkIndexEntry) {

                return scanEntry.accept(new BooleanScanEntryVisitor() {

                    @Override
                    public boolean visit(ScanItem scanItem) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanSymLink scanSymLink) {

                        // A link counts as unchanged only when the scan still sees a symlink with
                        // the same last-modified value.
                        return linkIndexEntry.getLastModified() != scanSymLink.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanNode scanNode) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanJunction scanJunction) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanMount scanMount) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanError scanError) {

                        return true;
                    }
                });
            }

            @Override
            public boolean visit(final NodeIndexEntry nodeIndexEntry) {

                return scanEntry.accept(new BooleanScanEntryVisitor() {

                    @Override
                    public boolean visit(ScanItem scanItem) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanSymLink scanSymLink) {

                        return true;
                    }

                    @Override
                    public boolean visit(ScanNode scanNode) {

                        // A node entry matches a directory, junction or mount, and any of them
                        // with an equal last-modified value counts as unmodified.
                        return nodeIndexEntry.getLastModified() != scanNode.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanJunction scanJunction) {

                        return nodeIndexEntry.getLastModified() != scanJunction.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanMount scanMount) {

                        return nodeIndexEntry.getLastModified() != scanMount.getLastModified();
                    }

                    @Override
                    public boolean visit(ScanError scanError) {

                        return true;
                    }
                });
            }
        });
    }

    /**
     * Absent marks the end of the iterator, so compareEntries can treat exhaustion as a value.
     * Each call advances by at most one element.
     */
    private static <T> Optional<T> nextEntry( final Iterator<T> iterator) {
        if (iterator.hasNext()) {
            return Optional.of(iterator.next());
        }
        return Optional.absent();
    }

    /**
     * The side that sorts first is emitted and advanced, and on a tie both advance together.
     * Example: index [a, c] and scan [a, b] give Modified or Unmodified for a, then New for b (b
     * sorts before c), then Removed for c once the scan side is exhausted.
     */
    protected void compare(final Iterable<ScanEntry> scanEntries, final Iterable<IndexEntry> indexEntries, final ChangeListBuilder changeListBuilder) {
        Iterator<IndexEntry> indexIterator = indexEntries.iterator();
        Iterator<ScanEntry> scanIterator = scanEntries.iterator();

        Optional<IndexEntry> indexEntry = nextEntry(indexIterator);
        Optional<ScanEntry> scanEntry = nextEntry(scanIterator);
        // An interrupt ends the loop early, leaving only the events added so far. isInterrupted
        // leaves the thread's flag set for the caller.
        while ((indexEntry.isPresent() || scanEntry.isPresent())
                && !Thread.currentThread().isInterrupted()) {
            final int compResult = compareEntries(indexEntry, scanEntry);
            if (compResult < 0) {
                changeListBuilder.addChange(new RemovedChangeEvent(indexEntry.get()));
                indexEntry = nextEntry(indexIterator);
            } else if (compResult > 0) {
                changeListBuilder.addChange(new NewChangeEvent(scanEntry.get()));
                scanEntry = nextEntry(scanIterator);
            } else {

                if (wasEntryModified(indexEntry.get(), scanEntry.get())) {
                    changeListBuilder.addChange(new ModifiedChangeEvent(indexEntry.get(), scanEntry.get()));
                    
                } else {
                    changeListBuilder.addChange(new UnmodifiedChangeEvent(indexEntry.get(), scanEntry.get()));
                }

                indexEntry = nextEntry(indexIterator);
                scanEntry = nextEntry(scanIterator);
            }
        }
    }

}
