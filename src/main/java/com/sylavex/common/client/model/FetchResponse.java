package com.sylavex.common.client.model;

import java.util.List;

import unnamed.BaseResponse;

public class FetchResponse extends BaseResponse {

    /**
     * The count of transactions is passed on unchanged to BaseResponse.
     */
    public FetchResponse(String vGlobalStatus, List vExtendedResultList, int count) {
        super(vGlobalStatus, vExtendedResultList, count);
    }

    @Override
    public final String toString() {
        return "FetchResponse:\n" + super.toString();
    }
}
