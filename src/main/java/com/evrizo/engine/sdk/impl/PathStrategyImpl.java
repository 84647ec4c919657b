package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.PathStrategy;

/**
 * Wraps the native path strategy; getUserPath delegates to it.
 */
public class PathStrategyImpl implements PathStrategy {

    private com.evrizo.engine.PathStrategy pathStrategy;

    public PathStrategyImpl(com.evrizo.engine.PathStrategy pathStrategy) {
        this.pathStrategy = pathStrategy;
    }

    @Override
    public String getUserPath() {
        return pathStrategy.getUserPath();
    }
}
