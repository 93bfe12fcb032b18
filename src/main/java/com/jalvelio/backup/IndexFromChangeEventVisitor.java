/*
 * Turns the change events produced by ChangeListCreator into entries of a new index held by the
 * IndexBuilder. A new entry is built fresh from the scan. An unmodified entry is carried over from
 * the old index entry with the scan's extra. A modified file goes to the PatchProcessor, while a
 * modified directory, junction, mount or link is rebuilt from the scan. A removed event adds
 * nothing, so that path is absent from the built index. Each event dispatches first on the scan
 * entry kind and then, in most branches, on the old index entry kind, where an unexpected kind
 * throws IllegalStateException.
 */
package com.jalvelio.backup;

import com.jalvelio.change.ChangeEventVisitor;
import com.jalvelio.change.ModifiedChangeEvent;
import com.jalvelio.change.NewChangeEvent;
import com.jalvelio.change.RemovedChangeEvent;
import com.jalvelio.change.UnmodifiedChangeEvent;
import com.jalvelio.index.BaseIndexEntry;
import com.jalvelio.index.IndexBuilder;
import com.jalvelio.index.IndexEntryVisitor;
import com.jalvelio.index.LinkIndexEntry;
import com.jalvelio.index.NodeIndexEntry;
import com.jalvelio.index.PatchIndexEntry;
import com.jalvelio.patch.PatchProcessor;
import com.jalvelio.scan.ScanEntryVisitor;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;

class IndexFromChangeEventVisitor implements ChangeEventVisitor {

    /**
     * Receives every entry this visitor creates or carries over. In BackupTask the same builder is
     * also handed to the PatchProcessor.
     */
    private final IndexBuilder indexBuilder;
    private final PatchProcessor patchProcessor;

    public IndexFromChangeEventVisitor(final IndexBuilder indexBuilder, final PatchProcessor patchProcessor) {
        if (indexBuilder == null) {
            throw new IllegalArgumentException("index builder may not be null");
        }
        if (patchProcessor == null) {
            throw new IllegalArgumentException("patch processor may not be null");
        }

        this.indexBuilder = indexBuilder;
        this.patchProcessor = patchProcessor;
    }

    @Override
    public void visit(final NewChangeEvent newChangeEvent) {

        // Files become BaseIndexEntry and symlinks LinkIndexEntry. Directories, junctions and
        // mounts all become NodeIndexEntry, matching the node rank compareEntries gives them on
        // the next run.
        ScanEntryVisitor visitor = new ScanEntryVisitor() {
            @Override
            public void visit(ScanItem scanItem) {
                // A new file always starts as a base entry, never a patch entry, with path,
                // last-modified value and extra copied from the scan.
                BaseIndexEntry indexEntry = new BaseIndexEntry(scanItem.getPath(), scanItem.getLastModified(), scanItem.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanSymLink scanLink) {
                LinkIndexEntry indexEntry = new LinkIndexEntry(scanLink.getPath(), scanLink.getLastModified(), scanLink.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanNode scanNode) {
                NodeIndexEntry indexEntry = new NodeIndexEntry(scanNode.getPath(), scanNode.getLastModified(), scanNode.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanJunction scanJunction) {
                NodeIndexEntry indexEntry = new NodeIndexEntry(scanJunction.getPath(), scanJunction.getLastModified(), scanJunction.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanMount scanMount) {
                NodeIndexEntry indexEntry = new NodeIndexEntry(scanMount.getPath(), scanMount.getLastModified(), scanMount.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanError scanError) {
                throw new UnsupportedOperationException("not yet implemented");
            }
        };

        // Only the scan entry decides what is added, since a new event has no old index entry.
        newChangeEvent.getScanEntry().accept(visitor);
    }

    @Override
    public void visit(final UnmodifiedChangeEvent unmodifiedChangeEvent) {

        // The old index entry is rebuilt through createNewFrom with the extra of the current scan
        // entry, after checking that its kind matches the scan kind.
        ScanEntryVisitor visitor = new ScanEntryVisitor() {
            @Override
            public void visit(final ScanItem scanItem) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(final BaseIndexEntry baseIndexEntry) {
                        // A base entry stays a base entry and a patch entry stays a patch entry,
                        // so the kind recorded earlier carries forward.
                        BaseIndexEntry newBaseEntry = baseIndexEntry.createNewFrom(scanItem.getExtra());
                        indexBuilder.addEntry(newBaseEntry);
                    }

                    @Override
                    public void visit(final PatchIndexEntry patchIndexEntry) {
                        PatchIndexEntry newPatchEntry = patchIndexEntry.createNewFrom(scanItem.getExtra());
                        indexBuilder.addEntry(newPatchEntry);
                    }

                    @Override
                    public void visit(LinkIndexEntry linkIndexEntry) {
                        // ChangeListCreator never emits an unmodified event for such a pair,
                        // because wasEntryModified reports every mixed pairing as modified.
                        throw new IllegalStateException("link not allowed");
                    }

                    @Override
                    public void visit(NodeIndexEntry nodeIndexEntry) {

                        throw new IllegalStateException("node not allowed");
                    }
                };

                unmodifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }

            @Override
            public void visit(final ScanNode scanNode) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {

                        throw new IllegalStateException("base item not allowed");
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {

                        throw new IllegalStateException("patch item not allowed");
                    }

                    @Override
                    public void visit(LinkIndexEntry linkIndexEntry) {

                        throw new IllegalStateException("link not allowed");
                    }

                    @Override
                    public void visit(final NodeIndexEntry nodeIndexEntry) {
                        // Directories, mounts and junctions are all stored as node entries, so
                        // each of them accepts only a NodeIndexEntry as the old entry.
                        NodeIndexEntry newNodeEntry = nodeIndexEntry.createNewFrom(scanNode.getExtra());
                        indexBuilder.addEntry(newNodeEntry);
                    }
                };

                unmodifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }

            @Override
            public void visit(final ScanMount scanMount) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {

                        throw new IllegalStateException("base item not allowed");
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {

                        throw new IllegalStateException("patch item not allowed");
                    }

                    @Override
                    public void visit(LinkIndexEntry linkIndexEntry) {

                        throw new IllegalStateException("link not allowed");
                    }

                    @Override
                    public void visit(final NodeIndexEntry nodeIndexEntry) {

                        NodeIndexEntry newNodeEntry = nodeIndexEntry.createNewFrom(scanMount.getExtra());
                        indexBuilder.addEntry(newNodeEntry);
                    }
                };

                unmodifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }

            @Override
            public void visit(ScanError scanError) {

                throw new UnsupportedOperationException("not yet implemented");
            }

            @Override
            public void visit(final ScanJunction scanJunction) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {

                        throw new IllegalStateException("base item not allowed");
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {

                        throw new IllegalStateException("patch item not allowed");
                    }

                    @Override
                    public void visit(LinkIndexEntry linkIndexEntry) {

                        throw new IllegalStateException("link not allowed");
                    }

                    @Override
                    public void visit(final NodeIndexEntry nodeIndexEntry) {

                        NodeIndexEntry newNodeEntry = nodeIndexEntry.createNewFrom(scanJunction.getExtra());
                        indexBuilder.addEntry(newNodeEntry);
                    }
                };

                unmodifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }

            @Override
            public void visit(final ScanSymLink scanLink) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {

                        throw new IllegalStateException("base item not allowed");
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {

                        throw new IllegalStateException("patch item not allowed");
                    }

                    @Override
                    public void visit(final LinkIndexEntry linkIndexEntry) {

                        LinkIndexEntry newLinkEntry = linkIndexEntry.createNewFrom(scanLink.getExtra());
                        indexBuilder.addEntry(newLinkEntry);
                    }

                    @Override
                    public void visit(NodeIndexEntry nodeIndexEntry) {

                        throw new IllegalStateException("node not allowed");
                    }
                };

                unmodifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }
        };

        // Dispatch starts on the scan entry, and each branch then dispatches on the old index
        // entry to confirm it is the matching kind.
        unmodifiedChangeEvent.getScanEntry().accept(visitor);
    }

    @Override
    public void visit(final ModifiedChangeEvent modifiedChangeEvent) {

        ScanEntryVisitor visitor = new ScanEntryVisitor() {
            @Override
            public void visit(final ScanItem scanItem) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {
                        // This visitor adds no entry for a changed file itself. The old base or
                        // patch entry and the new scan item go to the PatchProcessor instead.
                        patchProcessor.process(baseIndexEntry, scanItem);
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {
                        patchProcessor.process(patchIndexEntry, scanItem);
                    }

                    @Override
                    public void visit(LinkIndexEntry linkIndexEntry) {
                        throw new IllegalStateException("link not allowed");
                    }

                    @Override
                    public void visit(NodeIndexEntry nodeIndexEntry) {

                        throw new IllegalStateException("node not allowed");
                    }
                };

                modifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }

            @Override
            public void visit(final ScanNode scanNode) {
                // A changed directory is rebuilt from the scan alone, and the old entry is never
                // inspected, so unlike the file and link branches no kind check happens here.
                // Mounts and junctions are handled the same way.
                NodeIndexEntry indexEntry = new NodeIndexEntry(scanNode.getPath(), scanNode.getLastModified(), scanNode.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(final ScanMount scanMount) {

                NodeIndexEntry indexEntry = new NodeIndexEntry(scanMount.getPath(), scanMount.getLastModified(), scanMount.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(ScanError scanError) {

                throw new UnsupportedOperationException("not yet implemented");
            }

            @Override
            public void visit(final ScanJunction scanJunction) {

                NodeIndexEntry indexEntry = new NodeIndexEntry(scanJunction.getPath(), scanJunction.getLastModified(), scanJunction.getExtra());
                indexBuilder.addEntry(indexEntry);
            }

            @Override
            public void visit(final ScanSymLink scanLink) {

                IndexEntryVisitor indexEntryVisitor = new IndexEntryVisitor() {
                    @Override
                    public void visit(BaseIndexEntry baseIndexEntry) {

                        throw new IllegalStateException("base item not allowed");
                    }

                    @Override
                    public void visit(PatchIndexEntry patchIndexEntry) {

                        throw new IllegalStateException("patch item not allowed");
                    }

                    @Override
                    public void visit(final LinkIndexEntry linkIndexEntry) {

                        // The link entry is built from the scan rather than through createNewFrom,
                        // so nothing from the old entry carries into it. The old entry only serves
                        // to check its kind.
                        LinkIndexEntry newLinkEntry = new LinkIndexEntry(scanLink.getPath(), scanLink.getLastModified(), scanLink.getExtra());
                        indexBuilder.addEntry(newLinkEntry);
                    }

                    @Override
                    public void visit(NodeIndexEntry nodeIndexEntry) {

                        throw new IllegalStateException("node not allowed");
                    }
                };

                modifiedChangeEvent.getIndexEntry().accept(indexEntryVisitor);
            }
        };

        modifiedChangeEvent.getScanEntry().accept(visitor);
    }

    @Override
    public void visit(final RemovedChangeEvent removedChangeEvent) {
    }

}
