package com.sylavex.common.client.model;

/**
 * One reason given with a Result.
 */
public class Reason {
}
