/*
 * Splits a backup run by volume. Each selection root and each previous index entry goes to the
 * volume owning the deepest mount point at or above its path. One VolumeGroup is made for each
 * volume that got at least one root, holding an index of that volume's entries. Previous entries
 * on a volume that got no root reach no group.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.index.IndexEntry;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.selection.SelectionNode;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Places the selection roots and the previous index on the volumes of a storage system.
 */
public class VolumeSource {
    private final StorageSystem storageSystem;
    private final SelectionModel selectionModel;
    private final VolumeIndex previousIndex;

    public VolumeSource(StorageSystem storageSystem, SelectionModel selectionModel, VolumeIndex previousIndex) {
        this.storageSystem = storageSystem;
        this.selectionModel = selectionModel;
        this.previousIndex = previousIndex;
    }

    public Iterable<VolumeGroup> getVolumeGroups() {
        final TreePathDecomposer decomposer = new TreePathDecomposer(storageSystem.getTreePathFactory(), storageSystem.listVolumes());
        // A linked map, so groups come out in the order their volume first got a root. Each
        // volume's roots sit in a TreeMap sorted by path, keyed by root and valued by its mount
        // point, so a root named twice collapses to one entry.
        final Map<Volume, SortedMap<TreePath, TreePath>> volumeRoots = Maps.newLinkedHashMap();
        for (InclusionEntry root : selectionModel.listInclusionRoots()) {
            addRoot(decomposer, volumeRoots, root.getPath());
        }
        // A mount point that the selection includes is a root of its volume too
        for (Volume volume : storageSystem.listVolumes()) {
            for (TreePath mountPoint : volume.getMountPoints()) {
                // Only Yes counts: a mount point that is merely Partial, such as one above a
                // selected folder, adds no root.
                if (selectionModel.isIncluded(new SelectionNode(mountPoint)) == InclusionResult.Yes) {
                    addRoot(decomposer, volumeRoots, mountPoint);
                }
            }
        }
        final ListMultimap<Volume, IndexEntry> volumeEntries = ArrayListMultimap.create();
        for (IndexEntry entry : previousIndex.getIndexEntries()) {
            Optional<DecomposedTreePath> path = decomposer.find(entry.getPath());
            // The volume above a mount point scans the mount point itself
            if (path.isPresent() && path.get().getMountPoint().equals(entry.getPath()) && entry.getPath().getElementCount() > 1) {
                path = decomposer.find(entry.getPath().subPath(0, entry.getPath().getElementCount() - 1));
            }
            // Entries under no known mount point are dropped.
            if (path.isPresent()) {
                volumeEntries.put(path.get().getVolume(), entry);
            }
        }
        final List<VolumeGroup> groups = Lists.newArrayList();
        for (Map.Entry<Volume, SortedMap<TreePath, TreePath>> entry : volumeRoots.entrySet()) {
            final Volume volume = entry.getKey();
            // A volume with roots but no previous entries gets an empty list from the multimap,
            // and so an empty index.
            groups.add(new VolumeGroup(storageSystem, selectionModel, volume, entry.getValue(), new VolumeIndex(volumeEntries.get(volume))));
        }
        return groups;
    }

    private void addRoot(TreePathDecomposer decomposer, Map<Volume, SortedMap<TreePath, TreePath>> volumeRoots, TreePath root) {
        final Optional<DecomposedTreePath> path = decomposer.find(root);
        if (!path.isPresent()) {
            return;
        }
        final Volume volume = path.get().getVolume();
        if (!volumeRoots.containsKey(volume)) {
            volumeRoots.put(volume, Maps.<TreePath, TreePath>newTreeMap());
        }
        volumeRoots.get(volume).put(root, path.get().getMountPoint());
    }
}
