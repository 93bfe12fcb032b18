/*
 * Tests how a backup decides what changed. compareEntries orders an index entry against a scan
 * entry, wasEntryModified judges a matched pair, and ChangeListCreator merges a path-ordered scan
 * with the previous index into New, Modified, Unmodified and Removed events. The index helper
 * replays those events through the backup's own visitor and PatchProcessor, so each run's result
 * becomes the next run's previous index.
 */
package com.jalvelio.backup;

import com.jalvelio.change.ChangeEvent;
import com.jalvelio.change.ChangeList;
import com.jalvelio.change.ChangeListGroup;
import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.index.BaseIndexEntry;
import com.jalvelio.index.ExtraMap;
import com.jalvelio.index.IndexBuilder;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.LinkIndexEntry;
import com.jalvelio.index.NodeIndexEntry;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.patch.PatchProcessor;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.jalvelio.scan.Volume;
import com.jalvelio.scan.VolumeSource;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.SelectionModel;
import com.google.common.base.Optional;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangeListCreatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        // An absent side counts as greater than any present entry, so whichever list runs out
        // sorts last and the other list is drained.
        assertEquals(ChangeListCreator.GT, ChangeListCreator.compareEntries(noIndex, Optional.of(item("/a", 1))));
        assertEquals(ChangeListCreator.LT, ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), noScan));
        // Paths compare by element: /b comes after /a/z because /a precedes /b.
        assertTrue(ChangeListCreator.compareEntries(Optional.of(base("/b", 1)), Optional.of(item("/a/z", 1))) > 0);
        // On equal paths the kind decides, and an item sorts before both a node and a link at the
        // same path.
        assertTrue(ChangeListCreator.compareEntries(Optional.<IndexEntry>of(new NodeIndexEntry(path("/a"), 1, ExtraMap.empty())), Optional.of(item("/a", 1))) > 0);
        assertTrue(ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), Optional.<ScanEntry>of(new ScanSymLink(path("/a"), 1, ExtraMap.empty()))) < 0);
        // Equal paths and kinds give EQ whatever the times; the times are left to
        // wasEntryModified.
        assertEquals(ChangeListCreator.EQ, ChangeListCreator.compareEntries(Optional.of(base("/a", 1)), Optional.of(item("/a", 2))));
    }

    @Test
    public void modifiedMeansAnotherTimeOrAnotherKind() {
        // The same kind and time is unmodified. A new time, or a file turned folder at an
        // unchanged time, counts as modified. An indexed link and a scanned symlink count as the
        // same kind.
        assertFalse(ChangeListCreator.wasEntryModified(base("/a", 1), item("/a", 1)));
        assertTrue(ChangeListCreator.wasEntryModified(base("/a", 1), item("/a", 2)));
        assertTrue(ChangeListCreator.wasEntryModified(base("/a", 1), new ScanNode(path("/a"), 1, ExtraMap.empty())));
        assertFalse(ChangeListCreator.wasEntryModified(new LinkIndexEntry(path("/a"), 1, ExtraMap.empty()), new ScanSymLink(path("/a"), 1, ExtraMap.empty())));
    }

    /**
     * Indexes the change lists as the backup does; adds the names of their events to the list.
     */
    private VolumeIndex index(List<String> events, Iterable<ChangeList> changeLists) {
        final IndexBuilder indexBuilder = new IndexBuilder();
        final IndexFromChangeEventVisitor visitor = new IndexFromChangeEventVisitor(indexBuilder, new PatchProcessor(indexBuilder));
        for (ChangeList changeList : changeLists) {
            for (ChangeEvent event : changeList.getChanges()) {
                events.add(event.getClass().getSimpleName());
                event.accept(visitor);
            }
        }
        return indexBuilder.build();
    }

    private VolumeIndex backup(VolumeIndex previous, List<String> events, ScanEntry... scan) {
        // The scan supplier returns the entries as given, so each test passes them already in path
        // order.
        return index(events, Collections.singletonList(new ChangeListCreator(Suppliers.<Iterable<ScanEntry>>ofInstance(Arrays.asList(scan)), previous).computeChangeList()));
    }

    private VolumeIndex backup(final StorageSystem storage, final SelectionModel selection, final VolumeIndex previous, List<String> events) {
        final List<ChangeList> changeLists = Lists.newArrayList();
        // Full path: one VolumeSource splits the selection by volume, and the change lists of
        // every returned group are gathered and replayed together.
        for (ChangeListGroup group : new SelectionProcessor(new VolumeSourceProvider() {
            @Override
            public List<VolumeSource> getSources() {
                return Collections.singletonList(new VolumeSource(storage, selection, previous));
            }
        }).generateChangeLists()) {
            Iterables.addAll(changeLists, group.getChangeLists());
        }
        return index(events, changeLists);
    }

    private Volume volume(String mountPoint) {
        return new Volume(mountPoint, Collections.singletonList(new Device(mountPoint)), Collections.singletonList(factory.create(mountPoint)));
    }

    @Test
    public void sortedScanAgainstSortedIndexGivesEvents() {
        final List<String> events = Lists.newArrayList();

        backup(new VolumeIndex(Arrays.asList(base("/a", 1), base("/b", 2), base("/c", 1))), events, item("/a", 1), item("/b", 3), item("/d", 1));

        // Trace: /a at the same time is Unmodified; /b going from 2 to 3 is Modified; /c, only in
        // the index and before /d, is Removed; /d, only scanned, is New.
        assertEquals(Arrays.asList("UnmodifiedChangeEvent", "ModifiedChangeEvent", "RemovedChangeEvent", "NewChangeEvent"), events);
    }

    @Test
    public void junctionIsIndexedAsNodeAndFoundAgain() {
        final List<String> events = Lists.newArrayList();

        VolumeIndex index = backup(VolumeIndex.EMPTY, events, new ScanJunction(path("/j"), 1, ExtraMap.empty()));
        index = backup(index, events, new ScanJunction(path("/j"), 1, ExtraMap.empty()));
        index = backup(index, events, new ScanJunction(path("/j"), 2, ExtraMap.empty()));
        backup(index, events, new ScanJunction(path("/j"), 2, ExtraMap.empty()));

        // Over four runs: the empty index gives New, the same time gives Unmodified, time 2 gives
        // Modified, then Unmodified again. So a stored junction is matched to the next scan's
        // junction.
        assertEquals(Arrays.asList("NewChangeEvent", "UnmodifiedChangeEvent", "ModifiedChangeEvent", "UnmodifiedChangeEvent"), events);
    }

    @Test
    public void mountPointBelowSelectionIsIndexedAsNodeAndFoundAgain() throws IOException {
        final File mount = folder.newFolder("data", "m");
        final StorageSystem storage = new StorageSystem(Arrays.asList(volume("/"), volume(mount.getPath())));
        // Volume m is mounted below the selected data folder. That inclusion makes m a Yes, and so
        // a root of its own volume as well as an entry under the volume at /.
        final SelectionModel selection = new SelectionModel(Arrays.<InclusionEntry>asList(new InclusionNode(factory.create(mount.getParent()))));
        final List<String> events = Lists.newArrayList();

        VolumeIndex index = backup(storage, selection, VolumeIndex.EMPTY, events);
        // setLastModified reports failure by returning false, hence the assert. The 5000 ms shift
        // changes only the mount folder.
        assertTrue(mount.setLastModified(mount.lastModified() + 5000));
        index = backup(storage, selection, index, events);
        backup(storage, selection, index, events);

        // Two events per run: both New at first, then exactly one Modified after the time shift,
        // then both Unmodified. So the shifted mount point is still matched on the third run.
        assertEquals(Arrays.asList("NewChangeEvent", "NewChangeEvent", "UnmodifiedChangeEvent", "ModifiedChangeEvent",
                "UnmodifiedChangeEvent", "UnmodifiedChangeEvent"), events);
    }
}
