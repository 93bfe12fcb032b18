/*
 * Checks a set of volumes and returns the problems as Issues, in order: a fatal issue when there
 * are no volumes, then for each volume a warning if it has no device and one if it has no mount
 * point.
 */
package com.jalvelio.check;

import com.jalvelio.common.issue.Issue;
import com.jalvelio.scan.Volume;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

public class VolumeCheck {

    public Iterable<Issue> check(Iterable<Volume> volumes) {
        final List<Issue> issues = Lists.newArrayList();
        // An empty input still returns a list, holding only the fatal issue, because the loop
        // below then runs zero times.
        if (Iterables.isEmpty(volumes)) {
            issues.add(new Issue(Issue.Level.fatal, "No volumes found"));
        }
        for (Volume volume : volumes) {
            if (Iterables.isEmpty(volume.getDevices())) {
                issues.add(new Issue(Issue.Level.warning, "Volume " + volume.getName() + " has no device: its scans are not kept apart"));
            }
            if (Iterables.isEmpty(volume.getMountPoints())) {
                issues.add(new Issue(Issue.Level.warning, "Volume " + volume.getName() + " has no mount point: it can't be scanned"));
            }
        }
        return issues;
    }
}
