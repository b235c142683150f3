/*
 * Enumerates the client kinds; the constants carry no data.
 */
package com.sylavex.common.client.model;

public enum ClientType {
    MPOS,
    ALLPOS,
    MOBY
}
