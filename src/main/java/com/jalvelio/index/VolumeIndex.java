/*
 * An immutable list of index entries that save writes to a UTF-8 text file and load reads back.
 * save picks each line's kind with an IndexEntryVisitor and joins the fields with tabs; load
 * splits each line with a field limit chosen by its kind, so the path, always last, keeps any tab
 * it contains. Neither method sorts: entries keep the order they are given in, which IndexBuilder
 * makes TreePath order.
 */
package com.jalvelio.index;

import com.jalvelio.common.TreePathFactory;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The entries of a backup in TreePath order. Its file has one entry a line, the fields separated
 * by tabs: the kind, lastModified, for a patch its base's lastModified, the extra, and the path last.
 */
public class VolumeIndex {
    /**
     * A shared index with no entries.
     */
    public static final VolumeIndex EMPTY = new VolumeIndex(Collections.<IndexEntry>emptyList());
    private static final Joiner FIELD_JOINER = Joiner.on('\t');

    private final List<IndexEntry> indexEntries;

    public VolumeIndex(List<IndexEntry> indexEntries) {
        this.indexEntries = ImmutableList.copyOf(indexEntries);
    }

    public Iterable<IndexEntry> getIndexEntries() {
        return indexEntries;
    }

    public void save(File file) throws IOException {
        final List<String> lines = Lists.newArrayList();
        for (final IndexEntry entry : indexEntries) {
            // The visitor only selects the kind word; the common fields are read from the loop's
            // entry, which is the same object the visitor receives.
            entry.accept(new IndexEntryVisitor() {
                @Override
                public void visit(BaseIndexEntry baseIndexEntry) {
                    // For example, a base entry with time 1000, extra permissions=rw-r--r-- and
                    // path /a/b gives base\t1000\tpermissions=rw-r--r--\t/a/b; an empty ExtraMap
                    // writes an empty field between two tabs.
                    lines.add(FIELD_JOINER.join("base", entry.getLastModified(), entry.getExtra(), entry.getPath()));
                }

                @Override
                public void visit(PatchIndexEntry patchIndexEntry) {
                    // A patch adds its base's lastModified as the third field, so its line has
                    // five fields where the other kinds have four.
                    lines.add(FIELD_JOINER.join("patch", entry.getLastModified(), patchIndexEntry.getBaseLastModified(), entry.getExtra(), entry.getPath()));
                }

                @Override
                public void visit(LinkIndexEntry linkIndexEntry) {
                    lines.add(FIELD_JOINER.join("link", entry.getLastModified(), entry.getExtra(), entry.getPath()));
                }

                @Override
                public void visit(NodeIndexEntry nodeIndexEntry) {
                    lines.add(FIELD_JOINER.join("node", entry.getLastModified(), entry.getExtra(), entry.getPath()));
                }
            });
        }
        // Each line is ended with the platform line separator, and an existing file is replaced.
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    public static VolumeIndex load(File file, TreePathFactory treePathFactory) throws IOException {
        final List<IndexEntry> entries = Lists.newArrayList();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // The kind is the text before the first tab; a line with no tab, such as an empty one,
            // makes indexOf return -1 and substring throw.
            final String kind = line.substring(0, line.indexOf('\t'));
            // The limit makes the last field take the rest of the line, so a path that contains a
            // tab stays whole: 5 fields for patch, 4 for any other kind.
            final List<String> fields = Splitter.on('\t').limit(kind.equals("patch") ? 5 : 4).splitToList(line);
            final long lastModified = Long.parseLong(fields.get(1));
            // extra and path are counted from the end, so the same code serves both lengths: extra
            // is field 2 in a 4-field line and field 3 in a 5-field line.
            final ExtraMap extra = ExtraMap.parse(fields.get(fields.size() - 2));
            final String path = fields.get(fields.size() - 1);
            switch (kind) {
                case "base":
                    // The path is rebuilt through the factory, which puts the empty root name back
                    // in front as save's toString left it out.
                    entries.add(new BaseIndexEntry(treePathFactory.create(path), lastModified, extra));
                    break;
                case "patch":
                    entries.add(new PatchIndexEntry(treePathFactory.create(path), lastModified, Long.parseLong(fields.get(2)), extra));
                    break;
                case "link":
                    entries.add(new LinkIndexEntry(treePathFactory.create(path), lastModified, extra));
                    break;
                case "node":
                    entries.add(new NodeIndexEntry(treePathFactory.create(path), lastModified, extra));
                    break;
                default:
                    // An unknown kind fails the whole load, and no partial index is returned.
                    throw new IOException("Unknown index entry kind " + kind + " in " + file);
            }
        }
        return new VolumeIndex(entries);
    }
}
