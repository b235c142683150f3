/*
 * Gives each ordering a fixed numeric code, from 1 to 3 in declaration order, read through
 * getCode.
 */
package com.sylavex.common.client.model;

/**
 * How NepsaSession orders the NepWEB URLs: in list order, the last one that answered first, or
 * shuffled.
 */
public enum LoadBalancingAlgorithm {
    FIRST_ALIVE(1),
    LAST_ALIVE(2),
    RANDOM(3);

    private final int code;

    LoadBalancingAlgorithm(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
