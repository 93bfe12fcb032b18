/*
 * Holds a machine's volumes and the set of all their mount points, and hands out a TreeEntrySystem
 * for each mount point; every one of them shares that set. fromMountTable builds the system from a
 * Linux mount table, one volume per line, after decoding the octal escapes in its first two
 * fields. The shared set is how each TreeEntrySystem notices that another volume begins at a
 * folder below its own mount point.
 */
package com.jalvelio.disk;

import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.Volume;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageSystem {
    /**
     * Matches a backslash followed by exactly three octal digits, capturing the digits.
     */
    private static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-7]{3})");

    private final Iterable<Volume> volumes;
    private final TreePathFactory treePathFactory = new TreePathFactory();
    /**
     * The mount points of every volume in one set, so a mount point listed twice is kept once;
     * each TreeEntrySystem checks folders against it.
     */
    private final Set<TreePath> mountPoints = Sets.newHashSet();

    public StorageSystem(Iterable<Volume> volumes) {
        this.volumes = ImmutableList.copyOf(volumes);
        for (Volume volume : volumes) {
            Iterables.addAll(mountPoints, volume.getMountPoints());
        }
    }

    /**
     * Reads a Linux mount table such as /proc/self/mounts: a volume a line, named by its mount
     * point, with the line's source as its device.
     */
    public static StorageSystem fromMountTable(File mountTable) throws IOException {
        final TreePathFactory treePathFactory = new TreePathFactory();
        final List<Volume> volumes = Lists.newArrayList();
        for (String line : Files.readAllLines(mountTable.toPath(), StandardCharsets.UTF_8)) {
            // Fields are split on single spaces, field 0 being the source and field 1 the mount
            // point; a line with fewer than two fields makes get(1) throw
            // IndexOutOfBoundsException.
            final List<String> fields = Splitter.on(' ').splitToList(line);
            // Decoded once and used both as the volume's name and as its path, so a mount point
            // written /mnt/a\040b becomes /mnt/a b.
            final String mountPoint = decode(fields.get(1));
            volumes.add(new Volume(mountPoint,
                    Collections.singletonList(new Device(decode(fields.get(0)))),
                    Collections.singletonList(treePathFactory.create(mountPoint))));
        }
        return new StorageSystem(volumes);
    }

    // The mount table writes a space, tab, newline or backslash in a field as an octal escape such as \040
    private static String decode(String field) {
        final Matcher matcher = OCTAL_ESCAPE.matcher(field);
        final StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            // Each escape is read as a base-8 number and replaced by that char, for example 040 is
            // 32, a space; quoteReplacement keeps a decoded backslash from being read as
            // replacement syntax.
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 8))));
        }
        // Copies the text after the last escape, or the whole field when it has no escape.
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    public Iterable<Volume> listVolumes() {
        return volumes;
    }

    public TreePathFactory getTreePathFactory() {
        return treePathFactory;
    }

    /**
     * Each call makes a new TreeEntrySystem rooted at the given mount point; it shares this
     * system's factory and mount point set.
     */
    public TreeEntrySystem getVolumeEntrySystem(Volume volume, TreePath mountPoint) {
        return new TreeEntrySystem(treePathFactory, mountPoint, mountPoints);
    }
}
