package com.sylavex.common.client.model;

import java.util.List;

/**
 * Indique le résultat de type SUCCES ou FAILURE
 */
public class Result {
    public boolean isSuccess() { return false; }

    @Override
    public String toString() {
        return isSuccess() ? "SUCCESS" : "FAILURE";
    }

    public List<Reason> getReasons() { return null; }
}
