/*
 * Describes a named volume by its devices and the paths it is mounted at. The constructor copies
 * both iterables into immutable lists, so later changes to the caller's collections do not reach
 * it, and a null element makes the copy throw.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.google.common.collect.ImmutableList;

public class Volume {
    private final String name;
    private final Iterable<Device> devices;
    private final Iterable<TreePath> mountPoints;

    public Volume(String name, Iterable<Device> devices, Iterable<TreePath> mountPoints) {
        this.name = name;
        this.devices = ImmutableList.copyOf(devices);
        this.mountPoints = ImmutableList.copyOf(mountPoints);
    }

    public String getName() {
        return name;
    }

    public Iterable<Device> getDevices() {
        return devices;
    }

    public Iterable<TreePath> getMountPoints() {
        return mountPoints;
    }
}
