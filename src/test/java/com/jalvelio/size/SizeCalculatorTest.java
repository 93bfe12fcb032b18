/*
 * Tests SizeCalculator, which counts the folders, files, links and bytes of a selection and keeps
 * the largest files. Its progress entries read PENDING before calculate and DONE after. Roots on a
 * mounted volume are counted through that volume, a missing root adds an error, and storage with
 * no volumes gives SizeResult.EMPTY.
 */
package com.jalvelio.size;

import com.jalvelio.ProgressWithStatus;
import com.jalvelio.check.VolumeCheck;
import com.jalvelio.common.TreePath;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.scan.Device;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.Volume;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionItem;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.SelectionModel;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class SizeCalculatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TreePathFactory factory = new TreePathFactory();
    private final Volume rootVolume = volume("disk", "/");

    private Volume volume(String device, String mountPoint) {
        return new Volume(mountPoint, Collections.singletonList(new Device(device)), Collections.singletonList(factory.create(mountPoint)));
    }

    private File file(String path, int size) throws IOException {
        final File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // Writes size zero bytes, so the file's length equals size.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private TreePath path(String path) {
        return factory.create(new File(folder.getRoot(), path).getPath());
    }

    private List<ProgressWithStatus.Status> statuses(SizeCalculator calculator) {
        final List<ProgressWithStatus.Status> statuses = Lists.newArrayList();
        for (ProgressWithStatus<SizeProgress> progress : calculator.getProgress()) {
            statuses.add(progress.getStatus());
        }
        return statuses;
    }

    @Test
    public void countsFolderAndFileRoots() throws IOException {
        file("sel/a.txt", 10);
        file("sel/sub/b.txt", 30);
        file("sel/sub/deeper/c.txt", 20);
        // A link inside the selection counts as a link, not a file, and adds no bytes.
        Files.createSymbolicLink(new File(folder.getRoot(), "sel/link").toPath(), new File("a.txt").toPath());
        file("other/d.txt", 5);
        final SelectionModel selection = new SelectionModel(Arrays.<InclusionEntry>asList(
                new InclusionNode(path("sel")), new InclusionItem(path("other/d.txt"))));
        final SizeCalculator calculator = new SizeCalculator(selection, new StorageSystem(Arrays.asList(rootVolume)), new VolumeCheck(), 2);
        // Before calculate there is one progress entry, still PENDING.
        assertEquals(Arrays.asList(ProgressWithStatus.Status.PENDING), statuses(calculator));

        final SizeResult result = calculator.calculate();

        // The folders above the roots, down from "/", count as nodes too
        assertEquals(path("").getElementCount() + 4, result.getNodeCount());
        // Besides the leading folders, the four nodes are sel, sel/sub, sel/sub/deeper and other,
        // which holds the file root. The four files total 10+30+20+5 = 65 bytes.
        assertEquals(4, result.getItemCount());
        assertEquals(1, result.getLinkCount());
        assertEquals(0, result.getErrorCount());
        assertEquals(65, result.getTotalSize());
        final List<TreePath> largest = Lists.newArrayList();
        for (ScanItem item : result.getLargestItems()) {
            largest.add(item.getPath());
        }
        // The largest files come in descending size: b.txt at 30 before c.txt at 20.
        assertEquals(Arrays.asList(path("sel/sub/b.txt"), path("sel/sub/deeper/c.txt")), largest);
        // After calculate, the same calculator reports DONE.
        assertEquals(Arrays.asList(ProgressWithStatus.Status.DONE), statuses(calculator));
    }

    @Test
    public void countsMountPointThroughItsVolumeAndMissingRootAsError() throws IOException {
        file("sel/a.txt", 10);
        file("sel/mnt/m.txt", 7);
        file("sel/mnt/inner/n.txt", 3);
        // Mounts a second volume at sel/mnt, so its two files are reached through that volume.
        final Volume mounted = volume("usb", path("sel/mnt").toString());
        final SelectionModel selection = new SelectionModel(Arrays.<InclusionEntry>asList(
                new InclusionNode(path("sel")), new InclusionNode(path("missing"))));
        final SizeCalculator calculator = new SizeCalculator(selection, new StorageSystem(Arrays.asList(rootVolume, mounted)), new VolumeCheck(), 0);

        final SizeResult result = calculator.calculate();

        // Below the leading folders the nodes are sel, sel/mnt and sel/mnt/inner. The files total
        // 10+7+3 = 20 bytes, and the missing root is the one error.
        assertEquals(path("").getElementCount() + 3, result.getNodeCount());
        assertEquals(3, result.getItemCount());
        assertEquals(20, result.getTotalSize());
        assertEquals(1, result.getErrorCount());
        // Two progress entries this time, both DONE.
        assertEquals(Arrays.asList(ProgressWithStatus.Status.DONE, ProgressWithStatus.Status.DONE), statuses(calculator));
    }

    @Test
    public void fatalVolumeCheckGivesEmptyResultAndMissingPartsWarn() throws IOException {
        file("sel/a.txt", 10);
        final SelectionModel selection = new SelectionModel(Arrays.<InclusionEntry>asList(new InclusionNode(path("sel"))));
        // With no volumes at all, calculate hands back the shared EMPTY instance itself, checked
        // with assertSame.
        final SizeCalculator calculator = new SizeCalculator(selection, new StorageSystem(Collections.<Volume>emptyList()), new VolumeCheck(), 0);

        assertSame(SizeResult.EMPTY, calculator.calculate());
        // Checking the root volume together with a volume lacking devices and mount points yields
        // exactly two issues, both warnings, neither of them fatal.
        final Volume bare = new Volume("bare", Collections.<Device>emptyList(), Collections.<TreePath>emptyList());
        final List<Issue.Level> levels = Lists.newArrayList();
        for (Issue issue : new VolumeCheck().check(Arrays.asList(rootVolume, bare))) {
            levels.add(issue.getLevel());
        }
        assertEquals(Arrays.asList(Issue.Level.warning, Issue.Level.warning), levels);
    }
}
