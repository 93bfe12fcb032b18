package com.jalvelio.backup;

import com.jalvelio.change.ChangeListGroup;
import com.jalvelio.check.VolumeCheck;
import com.jalvelio.common.TreePathFactory;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.index.IndexBuilder;
import com.jalvelio.index.VolumeIndex;
import com.jalvelio.patch.PatchProcessor;
import com.jalvelio.scan.VolumeSource;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionItem;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.size.SizeCalculator;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Backs up the selection that the settings file names: <code>selection.nodes</code> and
 * <code>selection.items</code> hold paths separated by {@link File#pathSeparator}, relative ones
 * taken from the working directory, and <code>index</code> the file of the index.
 */
public class BackupTask implements Runnable {
    /**
     * Empty and blank segments are dropped, so an unset property or a trailing separator adds no
     * root.
     */
    private static final Splitter PATH_SPLITTER = Splitter.on(File.pathSeparator).omitEmptyStrings().trimResults();

    private final File settings;

    public BackupTask(File settings) {
        this.settings = settings;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used to
     * create a thread, starting the thread causes the object's <code>run</code>
     * method to be called in that separately executing thread.
     * <p/>
     * The general contract of the method <code>run</code> is that it may take
     * any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        try {
            final Properties properties = new Properties();
            // The settings stream is closed before the scan starts, even if loading fails.
            try (InputStream input = new FileInputStream(settings)) {
                properties.load(input);
            }
            // Mount points come from the Linux proc file system.
            final StorageSystem storageSystem = StorageSystem.fromMountTable(new File("/proc/self/mounts"));
            final TreePathFactory treePathFactory = storageSystem.getTreePathFactory();
            final List<InclusionEntry> roots = Lists.newArrayList();
            // Nodes are added before items, so roots keep that order in the selection model.
            for (String node : PATH_SPLITTER.split(properties.getProperty("selection.nodes", ""))) {
                roots.add(new InclusionNode(treePathFactory.create(absolute(node))));
            }
            for (String item : PATH_SPLITTER.split(properties.getProperty("selection.items", ""))) {
                roots.add(new InclusionItem(treePathFactory.create(absolute(item))));
            }
            final SelectionModel selectionModel = new SelectionModel(roots);
            new SizeCalculator(selectionModel, storageSystem, new VolumeCheck(), 0).calculate();

            // The index property has no default; if it is missing, new File(null) throws
            // NullPointerException, which is reported as "Backup failed".
            final File indexFile = new File(properties.getProperty("index"));
            // On the first run there is no index file, so every scanned entry is compared against
            // an empty index and comes out as new.
            final VolumeIndex previousIndex = indexFile.exists() ? VolumeIndex.load(indexFile, treePathFactory) : VolumeIndex.EMPTY;
            final VolumeSource volumeSource = new VolumeSource(storageSystem, selectionModel, previousIndex);
            final List<ChangeListGroup> changeListGroups = new SelectionProcessor(new VolumeSourceProvider() {
                @Override
                public List<VolumeSource> getSources() {
                    return Collections.singletonList(volumeSource);
                }
            }).generateChangeLists();
            final IndexBuilder indexBuilder = new IndexBuilder();
            new ChangeListProcessor(changeListGroups, new IndexFromChangeEventVisitor(indexBuilder, new PatchProcessor(indexBuilder))).process();
            // The index is written only after every change list has been processed, so an
            // exception earlier leaves the index file untouched.
            indexBuilder.build().save(indexFile);
        } catch (Exception e) {
            // run() cannot throw checked exceptions, so every failure, including I/O errors,
            // leaves as this unchecked exception.
            throw new IllegalStateException("Backup failed", e);
        }
    }

    /**
     * Relative paths resolve against the working directory, and "." and ".." are folded away:
     * "a/../b" run from /home gives "/home/b".
     */
    private static String absolute(String path) {
        return new File(path).toPath().toAbsolutePath().normalize().toString();
    }
}
