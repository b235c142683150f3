package com.sylavex.common.client.model;

import java.util.List;

import unnamed.BaseResponse;

public class FetchResponse extends BaseResponse {

    /**
     * The diff value is passed on unchanged to BaseResponse.
     */
    public FetchResponse(String vGlobalStatus, List vExtendedResultList, int diff) {
        super(vGlobalStatus, vExtendedResultList, diff);
    }

    @Override
    public final String toString() {
        return "FetchResponse:\n" + super.toString();
    }
}
