package com.zenrimex.cloud;

/**
 * The view side of the whiteboard, which draws each action it is given.
 */
public interface JCDoodleInteractor {
    void onDoodleActionGenerated(JCDoodleAction doodleAction);
}
