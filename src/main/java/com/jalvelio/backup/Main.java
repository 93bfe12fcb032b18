/*
 * Entry point that creates a task from the static factory and runs it on the calling thread
 * between two log lines. The finish line is logged only if run returns normally.
 */
package com.jalvelio.backup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);
    static BackupTaskFactory backupTaskFactory = new DefaultBackupTaskFactory();

    private final BackupTask backupTask;

    public Main(final BackupTask backupTask) {
        this.backupTask = backupTask;
    }

    public void backup() {
        log.info("Starting backup");
        backupTask.run();
        log.info("Backup finished");
    }

    public static void main(String[] args) {
        new Main(backupTaskFactory.create()).backup();
    }
}
