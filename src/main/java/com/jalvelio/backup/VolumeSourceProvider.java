/*
 * Exposes a list of volume sources to whoever needs them.
 */
package com.jalvelio.backup;

import com.jalvelio.scan.VolumeSource;

import java.util.List;

public interface VolumeSourceProvider {

    public List<VolumeSource> getSources();
}
