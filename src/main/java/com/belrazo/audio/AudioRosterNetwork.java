/*
 * Carries the audio network statistics for one participant, as delivered in the roster network
 * info callback: SSRC, UDP loss rate, TCP latency, jitter and a quality grade. The constructor
 * turns a raw integer into a grade, and toString turns that grade into a short word for logs.
 */
package com.belrazo.audio;

public class AudioRosterNetwork {
    /**
     * E_MXAudioQuality defines the audio quality.
     */
    public enum E_MXAudioQuality {
        /** The audio quality is good */
        AudioQualityGood(0),
        /** The audio quality is medium */
        AudioQualityMedium(1),
        /** The audio quality is weak */
        AudioQualityWeak(2),
        /** The audio quality is bad */
        AudioQualityBad(3);

        private int code = 0;

        E_MXAudioQuality(int code) {
            this.code = code;
        }

        public int getValue() {
            return this.code;
        }
    }

    public int ssrc;
    public int udpLossRate; //UDP loss rate
    public int tcpLatency; //TCP latency in MS
    public int jitter; //jitter
    public E_MXAudioQuality quality; //audio quality


    public AudioRosterNetwork(int nSsrc, int nUdpLossRate, int nTcpLatency, int nJitter, int nQuality){
        this.ssrc = nSsrc;
        this.udpLossRate = nUdpLossRate;
        this.tcpLatency = nTcpLatency;
        this.jitter = nJitter;
        // The grade is chosen by its position in the declaration, not by matching getValue. The
        // codes 0 to 3 follow that order, so for example nQuality 2 gives AudioQualityWeak. Any
        // value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.quality = E_MXAudioQuality.values()[nQuality];
    }

    @Override
    public String toString() {
        String sQuality = "Good";
        // Each of the four members has its own case, so the Good default never stays by accident.
        // A null quality throws NullPointerException at this switch.
        switch (quality) {
            case AudioQualityGood:
                sQuality = "Good";
                break;
            case AudioQualityMedium:
                sQuality = "Medium";
                break;
            case AudioQualityWeak:
                sQuality = "Weak";
                break;
            case AudioQualityBad:
                sQuality = "Bad";
                break;
        }

        StringBuilder str = new StringBuilder();
        str.append("<<");
        str.append("ssrc = " + this.ssrc + ", ");
        str.append("udpLossRate = " + this.udpLossRate + ", ");
        str.append("tcpLatency = " + this.tcpLatency + ", ");
        str.append("jitter = " + this.jitter + ", ");
        str.append("quality = " + sQuality);
        str.append(">>");
        return str.toString();
    }
}
