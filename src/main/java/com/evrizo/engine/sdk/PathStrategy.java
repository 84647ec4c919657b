/*
 * Supplies the user path string that the engine takes through setPathStrategy.
 */
package com.evrizo.engine.sdk;

public interface PathStrategy {
    String getUserPath();

}
