/*
 * Holds the selection roots that lie under one mount point, together with the volume mounted
 * there. The roots list is the caller's own and grows in place.
 */
package com.jalvelio;

import com.jalvelio.common.TreePath;
import com.jalvelio.scan.Volume;
import com.jalvelio.selection.InclusionEntry;
import com.google.common.base.Preconditions;

import java.util.List;

class MountPointInclusionRoots {
    private final TreePath mountPoint;
    private final Volume volume;
    private final List<InclusionEntry> roots;

    public MountPointInclusionRoots(TreePath mountPoint, Volume volume, List<InclusionEntry> roots) {
        Preconditions.checkNotNull(mountPoint, "mountPoint");
        Preconditions.checkNotNull(volume, "volume");
        Preconditions.checkNotNull(roots, "roots");

        this.mountPoint = mountPoint;
        this.volume = volume;
        this.roots = roots;
    }

    public TreePath getMountPoint() {
        return mountPoint;
    }

    public Volume getVolume() {
        return volume;
    }

    /**
     * Returns the live list; the grouping code adds roots through it.
     */
    public List<InclusionEntry> getRoots() {
        return roots;
    }
}
