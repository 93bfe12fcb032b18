/*
 * Reads local file system entries as ScanEntry values without following links, for a walk that
 * starts at one volume's mount point. locate reads a single path; traverse lists a folder, sorts
 * its children by TreePath and reads each one. read picks the entry kind from the POSIX
 * attributes, and a folder in the shared mount point set other than this system's own mount point
 * becomes a ScanMount, which keeps nested volumes apart from plain folders. A read failure becomes
 * a ScanError entry rather than an exception, except a missing file, which yields nothing.
 */
package com.jalvelio.disk;

import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.index.ExtraMap;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * The local file system seen from one volume's mount point; links are not followed.
 */
public class TreeEntrySystem {
    private final TreePathFactory treePathFactory;
    private final TreePath mountPoint;
    /**
     * The mount points of all volumes, shared with the StorageSystem and every TreeEntrySystem it
     * made.
     */
    private final Set<TreePath> mountPoints;

    public TreeEntrySystem(TreePathFactory treePathFactory, TreePath mountPoint, Set<TreePath> mountPoints) {
        this.treePathFactory = treePathFactory;
        this.mountPoint = mountPoint;
        this.mountPoints = mountPoints;
    }

    /**
     * @return the entry at the path, absent when nothing is there
     */
    public Optional<ScanEntry> locate(TreePath path) {
        // toString joins with the platform separator, so ["", "a"] becomes "/a" on Linux.
        return read(path, Paths.get(path.toString()));
    }

    /**
     * @return the children of the node at the path, in TreePath order
     * @throws IOException when the node can't be listed
     */
    public TreePathChildrenIterable traverse(TreePath path) throws IOException {
        // A TreeMap keyed by TreePath, so children come out in TreePath order whatever order the
        // directory stream returns them in.
        final SortedMap<TreePath, Path> children = Maps.newTreeMap();
        // The stream is closed when this block ends, before any child is read, so the returned
        // iterable holds nothing open; failing to open the folder throws IOException to the
        // caller.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(path.toString()))) {
            for (Path child : stream) {
                // Each child's absolute path string is parsed back into a TreePath to serve as its
                // sort key.
                children.put(treePathFactory.create(child.toString()), child);
            }
        }
        final List<ScanEntry> entries = Lists.newArrayList();
        for (Map.Entry<TreePath, Path> child : children.entrySet()) {
            // asSet is empty for a child that vanished after the listing, so that child is
            // skipped; a child that fails to read stays in the list as a ScanError.
            entries.addAll(read(child.getKey(), child.getValue()).asSet());
        }
        return new TreePathChildrenIterable() {
            @Override
            public Iterator<ScanEntry> iterator() {
                return entries.iterator();
            }

            /**
             * The listing is read whole and closed by traverse.
             */
            @Override
            public void close() {
            }
        };
    }

    private Optional<ScanEntry> read(TreePath path, Path file) {
        try {
            // NOFOLLOW_LINKS reads the link itself, so a symbolic link reports isSymbolicLink
            // instead of its target's kind; on a file system without POSIX attributes
            // readAttributes throws UnsupportedOperationException.
            final PosixFileAttributes attributes = Files.readAttributes(file, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            final long lastModified = attributes.lastModifiedTime().toMillis();
            // Permissions are kept as text such as rwxr-x--- under the key permissions.
            final ExtraMap extra = new ExtraMap(ImmutableMap.of("permissions", PosixFilePermissions.toString(attributes.permissions())));
            if (attributes.isRegularFile()) {
                return Optional.<ScanEntry>of(new ScanItem(path, lastModified, attributes.size(), extra));
            } else if (attributes.isDirectory() && !path.equals(mountPoint) && mountPoints.contains(path)) {
                return Optional.<ScanEntry>of(new ScanMount(path, lastModified, extra));
            } else if (attributes.isDirectory()) {
                return Optional.<ScanEntry>of(new ScanNode(path, lastModified, extra));
            } else if (attributes.isSymbolicLink()) {
                return Optional.<ScanEntry>of(new ScanSymLink(path, lastModified, extra));
            }
            // Any other kind, such as a device file, socket or pipe, becomes an UnknownEntry error
            // that keeps its attributes.
            return Optional.<ScanEntry>of(new ScanError(path, ScanError.ErrorType.UnknownEntry, extra));
        } catch (NoSuchFileException e) {
            // Nothing is at the path: locate returns absent and traverse skips the child.
            return Optional.absent();
        } catch (IOException e) {
            return Optional.<ScanEntry>of(toScanError(path, e));
        }
    }

    /**
     * Package-visible so that TreeWalker can turn a failed listing into an entry in the same way;
     * AccessDeniedException gets its own error type and every other exception goes to
     * ScanError.forException.
     */
    static ScanError toScanError(TreePath path, IOException e) {
        if (e instanceof AccessDeniedException) {
            return new ScanError(path, ScanError.ErrorType.AccessDenied, ExtraMap.empty());
        }
        return ScanError.forException(path, e);
    }
}
