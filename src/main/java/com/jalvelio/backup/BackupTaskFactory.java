/*
 * Supplies the BackupTask that Main builds and runs, one per call.
 */
package com.jalvelio.backup;

public interface BackupTaskFactory {

    BackupTask create();
}
