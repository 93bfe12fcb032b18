/*
 * One boolean overload per index entry kind, reached through IndexEntry's boolean accept to test
 * an entry by its class.
 */
package com.jalvelio.index;

public interface BooleanIndexEntryVisitor {
    boolean visit(BaseIndexEntry baseIndexEntry);

    boolean visit(PatchIndexEntry patchIndexEntry);

    boolean visit(LinkIndexEntry linkIndexEntry);

    boolean visit(NodeIndexEntry nodeIndexEntry);
}
