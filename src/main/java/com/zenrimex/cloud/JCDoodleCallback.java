package com.zenrimex.cloud;

/**
 * Told of each doodle action that the whiteboard generates.
 */
public interface JCDoodleCallback {
    void onDoodleActionGenerated(JCDoodleAction doodleAction);
}
