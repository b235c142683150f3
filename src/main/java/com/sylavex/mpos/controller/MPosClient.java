package com.sylavex.mpos.controller;

import unnamed.AppLogger;

/**
 * The MPOS card reader client; only its logger is used here.
 */
public class MPosClient {
    public static AppLogger R;
}
