package com.jalvelio.patch;

import com.jalvelio.index.BaseIndexEntry;
import com.jalvelio.index.IndexBuilder;
import com.jalvelio.index.PatchIndexEntry;
import com.jalvelio.scan.ScanItem;

/**
 * Enters a modified item into the index as a patch on the version of it that was stored whole.
 */
public class PatchProcessor {
    private final IndexBuilder indexBuilder;

    public PatchProcessor(IndexBuilder indexBuilder) {
        this.indexBuilder = indexBuilder;
    }

    public void process(BaseIndexEntry base, ScanItem scanItem) {
        addPatch(scanItem, base.getLastModified());
    }

    public void process(PatchIndexEntry patch, ScanItem scanItem) {
        addPatch(scanItem, patch.getBaseLastModified());
    }

    private void addPatch(ScanItem scanItem, long baseLastModified) {
        indexBuilder.addEntry(new PatchIndexEntry(scanItem.getPath(), scanItem.getLastModified(), baseLastModified, scanItem.getExtra()));
    }
}
