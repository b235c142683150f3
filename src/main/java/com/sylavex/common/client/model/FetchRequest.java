/*
 * Holds one mutable int timeout, which stays 0 until set, and renders it as labelled two-line
 * text.
 */
package com.sylavex.common.client.model;

public class FetchRequest implements SylavexRequest {

    public int timeOutMS;

    public int getTimeOutMS() {
        return timeOutMS;
    }

    public void setTimeOutMS(int timeOutMS) {
        this.timeOutMS = timeOutMS;
    }

    @Override
    public final String toString() {
        return "FetchRequest:\n" +
                "timeOutMS:" + timeOutMS + '\n';
    }
}
