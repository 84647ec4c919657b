package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.PathStrategy;

/**
 * pathStrategy is never assigned here, so getUserPath throws when called.
 */
public class PathStrategyImpl implements PathStrategy {

    private com.evrizo.engine.PathStrategy pathStrategy;

    @Override
    public String getUserPath() {
        return pathStrategy.getUserPath();
    }
}
