/*
 * Pairs one participant's audio SSRC with its mute flag, the form in which rosters arrive in
 * update and left lists, and toString prints both for logs.
 */
package com.belrazo.audio;

/**
 * AudioRoster defines one roster in one audio session.
 */

public class AudioRoster {
    public long ssrc;
    public boolean isMuted;

    public AudioRoster(long _ssrc, boolean _isMuted) {
        this.ssrc = _ssrc;
        this.isMuted = _isMuted;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("AudioRoster:{ ");
        str.append("[ssrc=" + this.ssrc + "] ");
        str.append("[isMuted=" + this.isMuted + "]}");
        return str.toString();
    }
}
