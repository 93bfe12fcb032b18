package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.google.common.base.Optional;

public class TreePathDecomposer {
    private final Iterable<Volume> volumes;

    public TreePathDecomposer(TreePathFactory treePathFactory, Iterable<Volume> volumes) {
        this.volumes = volumes;
    }

    /**
     * Finds the volume whose mount point is the longest one at or above the path; of mount points
     * stacked on one path, the last one mounted.
     */
    public Optional<DecomposedTreePath> find(TreePath path) {
        DecomposedTreePath found = null;
        for (Volume volume : volumes) {
            for (TreePath mountPoint : volume.getMountPoints()) {
                if ((mountPoint.equals(path) || mountPoint.isAncestorOf(path))
                        && (found == null || mountPoint.getElementCount() >= found.getMountPoint().getElementCount())) {
                    found = new DecomposedTreePath(volume, mountPoint);
                }
            }
        }
        return Optional.fromNullable(found);
    }
}
