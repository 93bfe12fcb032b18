/*
 * Scans the selected roots on one volume and turns the result into a change list against the
 * previous index. open must run before computeChangeListGroup, because scan looks up each root's
 * entry system by mount point in the map that open fills. computeChangeListGroup gives
 * ChangeListCreator a supplier that runs scan when asked. scan joins the per-root walks into one
 * sequence and logs and drops ScanError entries.
 */
package com.jalvelio.scan;

import com.jalvelio.ScanErrorLogger;
import com.jalvelio.backup.ChangeListCreator;
import com.jalvelio.change.ChangeListGroup;
import com.jalvelio.common.TreePath;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.disk.TreeWalker;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.size.SelectionModelScanEntryFilter;
import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * The selection roots that lie on one volume, with the part of the previous index on that volume.
 */
public class VolumeGroup {
    private final StorageSystem storageSystem;
    private final Volume volume;
    private final SortedMap<TreePath, TreePath> rootMountPoints;
    private final VolumeIndex previousIndex;
    private final SelectionModelScanEntryFilter filter;
    /**
     * One logger per group, shared by every scan of it.
     */
    private final ScanErrorLogger scanErrorLogger = new ScanErrorLogger();
    /**
     * Keyed by mount point, so several roots under one mount point share one entry system.
     */
    private final Map<TreePath, TreeEntrySystem> entrySystems = Maps.newHashMap();

    /**
     * @param rootMountPoints each root, in TreePath order, with the mount point that it lies under
     */
    public VolumeGroup(StorageSystem storageSystem, SelectionModel selectionModel, Volume volume,
                       SortedMap<TreePath, TreePath> rootMountPoints, VolumeIndex previousIndex) {
        this.storageSystem = storageSystem;
        this.volume = volume;
        this.rootMountPoints = rootMountPoints;
        this.previousIndex = previousIndex;
        this.filter = new SelectionModelScanEntryFilter(selectionModel);
    }

    public void open() {
        for (TreePath mountPoint : rootMountPoints.values()) {
            // A mount point that is already open is reused, whether it is shared by several roots
            // or met again on a second call to open.
            if (!entrySystems.containsKey(mountPoint)) {
                entrySystems.put(mountPoint, storageSystem.getVolumeEntrySystem(volume, mountPoint));
            }
        }
    }

    public ChangeListGroup computeChangeListGroup() {
        final ChangeListCreator changeListCreator = new ChangeListCreator(new Supplier<Iterable<ScanEntry>>() {
            @Override
            public Iterable<ScanEntry> get() {
                return scan();
            }
        }, previousIndex);
        return new ChangeListGroup(Lists.newArrayList(changeListCreator.computeChangeList()));
    }

    private Iterable<ScanEntry> scan() {
        final List<Iterable<ScanEntry>> rootScans = Lists.newArrayList();
        // Latest root found to be a folder; later roots below it are skipped, because that root's
        // walk already reaches them. Example: if /a is a folder and /a/b follows it, /a/b is
        // skipped.
        TreePath nodeRoot = null;
        for (Map.Entry<TreePath, TreePath> rootMountPoint : rootMountPoints.entrySet()) {
            final TreePath root = rootMountPoint.getKey();
            final TreePath mountPoint = rootMountPoint.getValue();
            if (nodeRoot != null && nodeRoot.isAncestorOf(root)) {
                continue;
            }
            final TreeEntrySystem entrySystem = entrySystems.get(mountPoint);
            // asSet yields zero or one entry, so a root that locate does not find adds nothing and
            // leaves nodeRoot unchanged.
            for (ScanEntry entry : entrySystem.locate(root).asSet()) {
                if (entry instanceof ScanNode) {
                    nodeRoot = root;
                    // The volume above a mount point yields the mount point itself
                    final boolean includeStart = !root.equals(mountPoint) || root.getElementCount() == 1;
                    // Example: a root and mount point both /mnt/d (two elements) give includeStart
                    // false; the root / (one element), or a root below its mount point, gives
                    // true.
                    rootScans.add(new TreeWalker(entrySystem, (ScanNode) entry, filter, includeStart));
                } else {
                    // A root that is not a folder is passed on as its single entry, without a
                    // walk, and does not set nodeRoot.
                    rootScans.add(Collections.singletonList(entry));
                }
            }
        }
        // Iterables.filter returns a lazy view, so errors are logged each time the result is
        // iterated, not when scan returns.
        return Iterables.filter(Iterables.concat(rootScans), new Predicate<ScanEntry>() {
            @Override
            public boolean apply(ScanEntry entry) {
                if (entry instanceof ScanError) {
                    scanErrorLogger.handle((ScanError) entry);
                    return false;
                }
                return true;
            }
        });
    }
}
