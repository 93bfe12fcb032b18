/*
 * Asks the provider for its volume sources and collects one change list group per volume group, in
 * source order and then group order. Each group is opened before its change list group is
 * computed. Any exception stops the loop, and the groups collected so far are not returned.
 */
package com.jalvelio.backup;

import com.jalvelio.change.ChangeListGroup;
import com.jalvelio.scan.VolumeGroup;
import com.jalvelio.scan.VolumeSource;

import java.util.ArrayList;
import java.util.List;

public class SelectionProcessor {
    private final VolumeSourceProvider volumeSourceProvider;

    public SelectionProcessor(final VolumeSourceProvider volumeSourceProvider) {
        this.volumeSourceProvider = volumeSourceProvider;
    }

    public List<ChangeListGroup> generateChangeLists() {
        List<ChangeListGroup> changeListGroups = new ArrayList<>();

        List<VolumeSource> volumeSources = volumeSourceProvider.getSources();
        for (VolumeSource volumeSource : volumeSources) {
            Iterable<VolumeGroup> volumeGroups = volumeSource.getVolumeGroups();
            for (VolumeGroup volumeGroup: volumeGroups) {
                volumeGroup.open();
                ChangeListGroup changeListGroup = volumeGroup.computeChangeListGroup();
                changeListGroups.add(changeListGroup);
            }
        }
        return changeListGroups;
    }
}
