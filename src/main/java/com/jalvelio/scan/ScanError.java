/*
 * Records a problem met at a path during a scan, as an error kind plus an optional caught
 * exception, in place of a normal entry. It passes 0 to ScanEntry as its time, and each accept
 * form sends the visitor to its ScanError overload, so visitors can handle errors apart from
 * files, folders and links.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.index.ExtraMap;
import com.google.common.base.Optional;

/**
 * What a scan found instead of an entry; it has no time of its own.
 */
public final class ScanError extends ScanEntry {
    /**
     * The InsteadOf values name an entry of one kind found where another kind was expected.
     */
    public enum ErrorType {
        Exception,
        ItemInsteadOfNode,
        SymlinkInsteadOfNode,
        NodeInsteadOfItem,
        JunctionInsteadOfItem,
        MountInsteadOfItem,
        UnknownEntry,
        MissingEntry,
        MissingNode,
        MissingItem,
        AccessDenied,
        InvalidPath
    }

    private final ErrorType error;
    private final Optional<Exception> exception;

    public ScanError(TreePath path, ErrorType error, ExtraMap extra) {
        this(path, error, extra, Optional.<Exception>absent());
    }

    private ScanError(TreePath path, ErrorType error, ExtraMap extra, Optional<Exception> exception) {
        super(path, 0L, extra);
        this.error = error;
        this.exception = exception;
    }

    /**
     * Only this factory attaches an exception, and it always pairs it with ErrorType.Exception and
     * an empty extra map; the public constructor leaves the exception absent.
     */
    public static ScanError forException(TreePath path, Exception exception) {
        return new ScanError(path, ErrorType.Exception, ExtraMap.empty(), Optional.of(exception));
    }

    public ErrorType getError() {
        return error;
    }

    public Optional<Exception> getException() {
        return exception;
    }

    @Override
    public void accept(ScanEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean accept(BooleanScanEntryVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(ObjectScanEntryVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
