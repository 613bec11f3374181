/*
 * Read-only wrapper over a Path: its rules can be read, but addRule always throws.
 */
package com.yanzhenjie.andserver.mapping;

import java.util.Collections;
import java.util.List;

/**
 * The unmodifiable {@link Path}.
 */
public class UnmodifiablePath extends Path {

    private Path mPath;

    public UnmodifiablePath(Path path) {
        this.mPath = path;
    }

    @Override
    public List<Rule> getRuleList() {
        // Wraps the Path's own list as a view, so writes through it throw.
        return Collections.unmodifiableList(mPath.getRuleList());
    }

    @Override
    public void addRule(String path) {
        throw new UnsupportedOperationException();
    }
}
