package com.jalvelio.backup;

public class DefaultBackupTaskFactory implements BackupTaskFactory {

    /**
     * Creates a new instance of <tt>BackupTask</tt>
     *
     * @return A new instance of <tt>BackupTask</tt>
     */
    @Override
    public BackupTask create() {
        return new BackupTask();
    }
}
