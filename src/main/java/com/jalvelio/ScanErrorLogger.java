/*
 * Turns each scan error into one error-level log line that names the error's path. The path is
 * rendered through the path's own getFullPath with a joiner on the local file separator.
 */
package com.jalvelio;

import com.jalvelio.scan.ScanError;
import com.google.common.base.Joiner;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanErrorLogger {
    private static final Logger log = LoggerFactory.getLogger(ScanErrorLogger.class);

    private final Joiner joiner;

    public ScanErrorLogger() {
        // Built once and reused for every error; the separator is the local platform's, so the
        // same path can log differently on other systems.
        this.joiner = Joiner.on(File.separatorChar);
    }

    public void handle(ScanError scanError) {
        final String path = scanError.getPath().getFullPath(joiner);
        switch (scanError.getError()) {
            case Exception:
                // Expects the error to carry an exception, since get() throws if none is present.
                // Passing it after the last placeholder makes SLF4J log its stack trace rather
                // than format it into the message.
                log.error("Exception thrown scanning {}", path, scanError.getException().get());
                break;
            case ItemInsteadOfNode:
                log.error("Item encountered at {}, but node expected", path);
                break;
            case SymlinkInsteadOfNode:
                log.error("Symlink encountered at {}, but node expected", path);
                break;
            case NodeInsteadOfItem:
                log.error("Node encountered at {}, but item expected", path);
                break;
            case JunctionInsteadOfItem:
                log.error("Junction encountered at {}, but item expected", path);
                break;
            case MountInsteadOfItem:
                log.error("Mount point encountered at {}, but item expected", path);
                break;
            case UnknownEntry:
                log.error("Skipping unknown entry {}", path);
                break;
            case MissingEntry:
                log.error("Missing entry at {}", path);
                break;
            case MissingNode:
                log.error("Missing node at {}", path);
                break;
            case MissingItem:
                log.error("Missing item at {}", path);
                break;
            case AccessDenied:
                log.error("Access denied to entry at {}", path);
                break;
            case InvalidPath:
                log.error("Invalid path {}", path);
                break;
            // Covers error kinds without a message of their own by logging the kind itself.
            default:
                log.error("Unknown error ({}) at {}", scanError.getError(), path);
        }
    }
}
