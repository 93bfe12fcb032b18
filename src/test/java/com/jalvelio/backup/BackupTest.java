/*
 * End-to-end tests that drive Main on a temporary data folder through a task factory reading a
 * generated settings file. They then key the written index lines by path to check how repeated
 * runs record new, changed, removed, relinked and permission-changed files, and that a missing
 * root is only logged. Main.backupTaskFactory is static shared state, so restoreFactory puts the
 * default back after every test.
 */
package com.jalvelio.backup;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreFactory() {
        Main.backupTaskFactory = new DefaultBackupTaskFactory();
    }

    private Path data(String path) {
        return new File(folder.getRoot(), "data/" + path).toPath();
    }

    private void write(String path, String content) throws IOException {
        Files.createDirectories(data(path).getParent());
        Files.write(data(path), content.getBytes(StandardCharsets.UTF_8));
    }

    private String time(String path) throws IOException {
        // NOFOLLOW_LINKS reads a symlink's own time, not its target's, and that is the time the
        // link line is checked against.
        return Long.toString(Files.getLastModifiedTime(data(path), LinkOption.NOFOLLOW_LINKS).toMillis());
    }

    /**
     * Runs the program on the data folder and the given other selected nodes; gives the index's
     * lines by their path below the data folder.
     */
    private Map<String, String> backup(String... otherNodes) throws IOException {
        final File settings = new File(folder.getRoot(), "backup.properties");
        final File index = new File(folder.getRoot(), "index");
        // The selection nodes are the data folder followed by any extra paths, joined with the
        // platform path separator.
        Files.write(settings.toPath(), Arrays.asList(
                "selection.nodes=" + Joiner.on(File.pathSeparator).join(Lists.asList(data("").toString(), otherNodes)),
                "index=" + index), StandardCharsets.UTF_8);
        Main.backupTaskFactory = new BackupTaskFactory() {
            @Override
            public BackupTask create() {
                return new BackupTask(settings);
            }
        };
        Main.main(new String[0]);
        final Map<String, String> lines = Maps.newTreeMap();
        for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
            // The key is the text after the last tab with the data-folder prefix removed. So the
            // folder itself keys as the empty string and sorts first in the TreeMap, and a file
            // keys as /a.txt.
            lines.put(line.substring(line.lastIndexOf('\t') + 1).replace(data("").toString(), ""), line);
        }
        return lines;
    }

    @Test
    public void backupsFollowTheChanges() throws IOException {
        write("a.txt", "first");
        write("sub/b.txt", "b");
        write("gone.txt", "gone");
        write("perm.txt", "perm");
        // A relative target, so the link resolves next to itself.
        Files.createSymbolicLink(data("link"), new File("a.txt").toPath());
        final String baseTime = time("a.txt");

        final Map<String, String> first = backup();

        assertEquals(Arrays.asList("", "/a.txt", "/gone.txt", "/link", "/perm.txt", "/sub", "/sub/b.txt"), Arrays.asList(first.keySet().toArray()));
        assertTrue(first.get("/a.txt").startsWith("base\t" + baseTime + "\t"));
        assertTrue(first.get("/link").startsWith("link\t"));
        assertTrue(first.get("/sub").startsWith("node\t"));

        write("a.txt", "second");
        // Setting the time 5000 ms past the first one makes the change visible even when both
        // writes fall in one timestamp tick.
        Files.setLastModifiedTime(data("a.txt"), FileTime.fromMillis(Long.parseLong(baseTime) + 5000));
        write("new.txt", "new");
        Files.delete(data("gone.txt"));
        Files.setPosixFilePermissions(data("perm.txt"), PosixFilePermissions.fromString("rw-------"));
        Files.delete(data("link"));
        Files.createSymbolicLink(data("link"), new File("sub/b.txt").toPath());

        final Map<String, String> second = backup();

        // A patch line holds the kind, then the new time, then the time of the whole base version.
        assertTrue(second.get("/a.txt").startsWith("patch\t" + time("a.txt") + "\t" + baseTime + "\t"));
        assertTrue(second.get("/new.txt").startsWith("base\t"));
        assertFalse(second.containsKey("/gone.txt"));
        assertTrue(second.get("/perm.txt").contains("permissions=rw-------"));
        assertTrue(second.get("/link").startsWith("link\t" + time("link") + "\t"));

        // A run with nothing changed must reproduce every line exactly.
        assertEquals(second, backup());

        // A patch on a patch keeps the first base
        write("a.txt", "third");
        Files.setLastModifiedTime(data("a.txt"), FileTime.fromMillis(Long.parseLong(baseTime) + 9000));
        // The base time is still the first run's, not that of the +5000 ms patch, because
        // PatchProcessor carries a patch's own base time forward.
        assertTrue(backup().get("/a.txt").startsWith("patch\t" + time("a.txt") + "\t" + baseTime + "\t"));
    }

    @Test
    public void missingRootIsLoggedAndTheRestBackedUp() throws IOException {
        write("a.txt", "a");
        final String missing = new File(folder.getRoot(), "missing").getPath();
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stderr is captured so the log can be read, and it is restored in finally even if the
        // assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            assertTrue(backup(missing).containsKey("/a.txt"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Missing node at " + missing));
        assertTrue(log.toString().contains("Backup finished"));
    }
}
