/*
 * Read-only wrapper over a Method: its rules can be read, but addRule always throws.
 */
package com.yanzhenjie.andserver.mapping;

import com.yanzhenjie.andserver.http.HttpMethod;

import java.util.Collections;
import java.util.List;

/**
 * The unmodifiable {@link Method}.
 */
public class UnmodifiableMethod extends Method {

    private Method mMethod;

    public UnmodifiableMethod(Method method) {
        this.mMethod = method;
    }

    @Override
    public List<HttpMethod> getRuleList() {
        // A read-only view, so writes through it throw, while later changes to the wrapped
        // Method's list still show.
        return Collections.unmodifiableList(mMethod.getRuleList());
    }

    @Override
    public void addRule(String path) {
        throw new UnsupportedOperationException();
    }
}
