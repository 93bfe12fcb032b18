package com.jalvelio.backup;

import java.io.File;

public class DefaultBackupTaskFactory implements BackupTaskFactory {

    /**
     * Creates a new instance of <tt>BackupTask</tt>
     *
     * @return A new instance of <tt>BackupTask</tt>
     */
    @Override
    public BackupTask create() {
        // The settings file name is relative, so it is resolved against the working directory.
        return new BackupTask(new File("backup.properties"));
    }
}
