/*
 * Tests the disk layer. A TreeWalker over a TreeEntrySystem must yield entries in tree-path order
 * and skip what the selection filter rejects. StorageSystem.fromMountTable must turn mount-table
 * lines into volumes with octal escapes decoded.
 */
package com.jalvelio.disk;

import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.Volume;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionItem;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.size.SelectionModelScanEntryFilter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class DiskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TreePathFactory factory = new TreePathFactory();

    private TreePath path(String path) {
        return factory.create(new File(folder.getRoot(), path).getPath());
    }

    @Test
    public void treeWalkerYieldsInTreePathOrderAndSkipsWhatFilterRefuses() throws IOException {
        // The selection below covers the folder w/a and the file w/b; w/a.txt and w/c/y.txt fall
        // outside it.
        for (String file : Arrays.asList("w/a/z.txt", "w/a.txt", "w/b", "w/c/y.txt")) {
            new File(folder.getRoot(), file).getParentFile().mkdirs();
            new File(folder.getRoot(), file).createNewFile();
        }
        final SelectionModel selection = new SelectionModel(Arrays.<InclusionEntry>asList(
                new InclusionNode(path("w/a")), new InclusionItem(path("w/b"))));
        final TreeEntrySystem entrySystem = new TreeEntrySystem(factory, factory.create("/"), Collections.<TreePath>emptySet());
        final ScanNode start = (ScanNode) entrySystem.locate(path("w")).get();

        final List<TreePath> walked = Lists.newArrayList();
        for (ScanEntry entry : new TreeWalker(entrySystem, start, new SelectionModelScanEntryFilter(selection), true)) {
            walked.add(entry.getPath());
        }

        // w comes first as the start. w/a.txt is refused, being neither under w/a nor the file
        // root, and nothing from w/c appears. The child of w/a comes before w/b.
        assertEquals(Arrays.asList(path("w"), path("w/a"), path("w/a/z.txt"), path("w/b")), walked);
    }

    @Test
    public void mountTableGivesVolumeALineWithEscapesDecoded() throws IOException {
        final File table = folder.newFile("mounts");
        // \040 in the second line is the mount table's octal escape for a space.
        Files.write(table.toPath(), Arrays.asList("/dev/sda1 / ext4 rw 0 0", "/dev/sdb1 /media/my\\040disk vfat rw 0 0"), StandardCharsets.UTF_8);

        // The last volume is the one built from the second line: its name is the decoded mount
        // point and its device is the first field.
        final Volume media = Iterables.getLast(StorageSystem.fromMountTable(table).listVolumes());

        assertEquals("/media/my disk", media.getName());
        assertEquals("/dev/sdb1", Iterables.getOnlyElement(media.getDevices()).toString());
        assertEquals(factory.create("/media/my disk"), Iterables.getOnlyElement(media.getMountPoints()));
    }
}
