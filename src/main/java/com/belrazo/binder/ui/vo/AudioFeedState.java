/*
 * Lists the four states an audio feed item can take.
 */
package com.belrazo.binder.ui.vo;

public enum AudioFeedState {

    NORMAL, DOWNLOAD, PLAYING, RECORDING;

}
