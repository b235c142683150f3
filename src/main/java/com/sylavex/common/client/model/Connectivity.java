/*
 * Lists the connection kinds, USB, BT and IP, with no extra data.
 */
package com.sylavex.common.client.model;

public enum Connectivity {
    USB,
    BT,
    IP
}
