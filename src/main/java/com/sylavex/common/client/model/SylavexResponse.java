/*
 * Base response holding a textual global status and a list of integer result codes; LoginResponse
 * extends it. getGlobalStatus and isSuccessful map the stored string through
 * GlobalStatus.fromString on each call. getExtendedResultCode picks a single code out of the list.
 */
package com.sylavex.common.client.model;

import java.io.Serializable;
import java.util.List;

public class SylavexResponse implements Serializable {

    public String globalStatus;
    public List<Integer> extendedResultList;

    public SylavexResponse(String globalStatus, List<Integer> extendedResultList) {
        this.globalStatus = globalStatus;
        this.extendedResultList = extendedResultList;
    }

    /**
     * @deprecated get list instead.
     */
    @Deprecated
    public ExtendedResult getExtendedResultCode() {
        // A null or empty list gives null.
        if (extendedResultList == null || extendedResultList.isEmpty()) {
            return null;
        }
        // Prefers the first code that is neither SYS_REFUSED nor SYS_ERROR, e.g. [SYS_ERROR, 12]
        // yields fromInt(12). A null element would throw NullPointerException on unboxing.
        for (int vExtendedResultCode : extendedResultList) {
            if (vExtendedResultCode != ExtendedResult.SYS_REFUSED.getCode() && vExtendedResultCode != ExtendedResult.SYS_ERROR.getCode()) {
                return ExtendedResult.fromInt(vExtendedResultCode);
            }
        }
        // Reached only when every code is SYS_REFUSED or SYS_ERROR, so the first of them is
        // returned.
        return ExtendedResult.fromInt(extendedResultList.get(0));
    }

    public List<Integer> getExtendedResultList() {
        return extendedResultList;
    }

    public GlobalStatus getGlobalStatus() {
        return GlobalStatus.fromString(globalStatus);
    }

    public boolean isSuccessful() {
        return (GlobalStatus.SUCCESS == getGlobalStatus());
    }

    public void setExtendedResultList(List<Integer> extendedResultList) {
        this.extendedResultList = extendedResultList;
    }

    public void setGlobalStatus(String globalStatus) {
        this.globalStatus = globalStatus;
    }

    @Override
    public String toString() {
        StringBuilder vSb = new StringBuilder();
        if (globalStatus != null) {
            vSb.append("globalStatus:").append(globalStatus).append('\n');
        }
        if (extendedResultList != null && !extendedResultList.isEmpty()) {
            vSb.append("extendedResultList:");
            // Each code is followed by '|', e.g. [1, 2] prints extendedResultList:1|2|.
            for (int vExtendedResultCode : extendedResultList) {
                vSb.append(vExtendedResultCode).append('|');
            }
            vSb.append('\n');
        }
        return vSb.toString();
    }
}
