/*
 * One void overload per index entry kind, reached through IndexEntry.accept; VolumeIndex.save uses
 * one to pick the kind word for each line.
 */
package com.jalvelio.index;

public interface IndexEntryVisitor {
    void visit(BaseIndexEntry baseIndexEntry);

    void visit(PatchIndexEntry patchIndexEntry);

    void visit(LinkIndexEntry linkIndexEntry);

    void visit(NodeIndexEntry nodeIndexEntry);
}
