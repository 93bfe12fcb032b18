package com.jalvelio.scan;

import com.jalvelio.common.TreePath;

/**
 * A path seen as the mount point of a volume and what lies below it.
 */
public class DecomposedTreePath {
    private final Volume volume;
    private final TreePath mountPoint;

    public DecomposedTreePath(Volume volume, TreePath mountPoint) {
        this.volume = volume;
        this.mountPoint = mountPoint;
    }

    public Volume getVolume() {
        return volume;
    }

    public TreePath getMountPoint() {
        return mountPoint;
    }
}
