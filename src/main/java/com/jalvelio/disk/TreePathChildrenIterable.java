/*
 * The entries under one node, both iterable and closable so that an implementation can hold
 * resources open until it is closed.
 */
package com.jalvelio.disk;

import com.jalvelio.scan.ScanEntry;

import java.io.Closeable;

public interface TreePathChildrenIterable extends Iterable<ScanEntry>, Closeable {
}
