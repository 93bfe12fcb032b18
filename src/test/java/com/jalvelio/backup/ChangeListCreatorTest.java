package com.jalvelio.backup;

import com.jalvelio.change.ChangeEvent;
import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.index.BaseIndexEntry;
import com.jalvelio.index.ExtraMap;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.LinkIndexEntry;
import com.jalvelio.index.NodeIndexEntry;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.google.common.base.Optional;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangeListCreatorTest {
    private final TreePathFactory factory = new TreePathFactory();

    private TreePath path(String path) {
        return factory.create(path);
    }

    private ScanEntry item(String path, long lastModified) {
        return new ScanItem(path(path), lastModified, 1L, ExtraMap.empty());
    }

    private IndexEntry base(String path, long lastModified) {
        return new BaseIndexEntry(path(path), lastModified, ExtraMap.empty());
    }

    @Test
    public void exhaustedSideSortsLastAndEqualPathsOrderItemLinkNode() {
        final Optional<IndexEntry> noIndex = Optional.absent();
        final Optional<ScanEntry> noScan = Optional.absent();
        assertEquals(ChangeListCreator.GT, ChangeListCreator.compareEntries(noIndex, Optional.of(item("/a", 1))));
        assertEquals(ChangeListCreator.LT, ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), noScan));
        assertTrue(ChangeListCreator.compareEntries(Optional.of(base("/b", 1)), Optional.of(item("/a/z", 1))) > 0);
        assertTrue(ChangeListCreator.compareEntries(Optional.<IndexEntry>of(new NodeIndexEntry(path("/a"), 1, ExtraMap.empty())), Optional.of(item("/a", 1))) > 0);
        assertTrue(ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), Optional.<ScanEntry>of(new ScanSymLink(path("/a"), 1, ExtraMap.empty()))) < 0);
        assertEquals(ChangeListCreator.EQ, ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), Optional.of(item("/a", 2))));
    }

    @Test
    public void modifiedMeansAnotherTimeOrAnotherKind() {
        assertFalse(ChangeListCreator.wasEntryModified(base("/a", 1), item("/a", 1)));
        assertTrue(ChangeListCreator.wasEntryModified(base("/a", 1), item("/a", 2)));
        assertTrue(ChangeListCreator.wasEntryModified(base("/a", 1), new ScanNode(path("/a"), 1, ExtraMap.empty())));
        assertFalse(ChangeListCreator.wasEntryModified(new LinkIndexEntry(path("/a"), 1, ExtraMap.empty()), new ScanSymLink(path("/a"), 1, ExtraMap.empty())));
    }

    @Test
    public void sortedScanAgainstSortedIndexGivesEvents() {
        final ChangeListCreator creator = new ChangeListCreator(
                Suppliers.<Iterable<ScanEntry>>ofInstance(Arrays.asList(item("/a", 1), item("/b", 3), item("/d", 1))),
                new VolumeIndex(Arrays.asList(base("/a", 1), base("/b", 2), base("/c", 1))));

        final List<String> events = Lists.newArrayList();
        for (ChangeEvent event : creator.computeChangeList().getChanges()) {
            events.add(event.getClass().getSimpleName());
        }

        assertEquals(Arrays.asList("UnmodifiedChangeEvent", "ModifiedChangeEvent", "RemovedChangeEvent", "NewChangeEvent"), events);
    }
}
