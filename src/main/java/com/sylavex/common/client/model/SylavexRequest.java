package com.sylavex.common.client.model;

/**
 * A request the client queues for its worker thread.
 */
public interface SylavexRequest {
}
