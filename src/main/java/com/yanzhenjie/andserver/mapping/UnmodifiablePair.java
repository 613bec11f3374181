/*
 * Read-only wrapper over a Pair: its rules can be read, but addRule always throws.
 */
package com.yanzhenjie.andserver.mapping;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Unmodifiable {@link Pair}.
 * </p>
 */
public class UnmodifiablePair extends Pair {

    private Pair mPair;

    public UnmodifiablePair(Pair pair) {
        this.mPair = pair;
    }

    @Override
    public List<Rule> getRuleList() {
        // Wraps the Pair's own list as a view, so writes through it throw.
        return Collections.unmodifiableList(mPair.getRuleList());
    }

    @Override
    public void addRule(String path) {
        throw new UnsupportedOperationException();
    }
}
