/*
 * Holds the outcome of a login on top of the status fields of SylavexResponse: tokens, currencies,
 * access level, properties, services, and merchant and terminal details. The values passed to the
 * constructor are final. Terminal model, merchant identifier, store, nlpa and kernel version are
 * filled in later through setters. toString prints the base status text first and then a chosen
 * subset of the fields.
 */
package com.sylavex.common.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginResponse extends SylavexResponse {

    public final String token;
    public final int localTransactionsCount;
    /**
     * These are declared as concrete ArrayList and HashMap, but are exposed through List and Map
     * getters that return these same field references.
     */
    public final ArrayList<Currency> currencyList;
    public final String permanentToken;
    public final int accessLevel;
    public final HashMap<String, String> propertyMap;
    public final ArrayList<String> serviceList;
    public final String merchantLabel;
    public final String terminalSerialNumber;
    public String terminalModel;
    public String merchantIdentifier;
    public String storeId;
    public String nlpa;
    public String kernelVersion;

    /**
     * The raw ArrayList and HashMap parameters are assigned to the generic fields unchecked, so
     * element types are not verified here. A wrong element type only fails when an element is read
     * as Currency or String.
     */
    public LoginResponse(String globalStatus, List vExtendedResultList,
                         String vToken, String permanentToken, ArrayList currencyList, int accessLevel,
                         HashMap propertyMap, ArrayList serviceList, String merchantLabel, int localTransactionsCount,
                         String terminalSerialNumber) {

        // The status and extended codes go to the base class, where getGlobalStatus and
        // isSuccessful read them.
        super(globalStatus, vExtendedResultList);
        this.token = vToken;
        this.permanentToken = permanentToken;
        this.currencyList = currencyList;
        this.accessLevel = accessLevel;
        this.propertyMap = propertyMap;
        this.serviceList = serviceList;
        this.merchantLabel = merchantLabel;
        this.localTransactionsCount = localTransactionsCount;
        this.terminalSerialNumber = terminalSerialNumber;
    }

    // ====================================
    // Getters and Setters
    // ====================================

    public int getAccessLevel() {
        return accessLevel;
    }

    public List<Currency> getCurrencyList() {
        return currencyList;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public int getLocalTransactionsCount() {
        return localTransactionsCount;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public String getMerchantLabel() {
        return merchantLabel;
    }

    public String getNlpa() {
        return nlpa;
    }

    public String getPermanentToken() {
        return permanentToken;
    }

    public Map<String, String> getPropertyMap() {
        return propertyMap;
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public String getToken() {
        return token;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public void setNlpa(String nlpa) {
        this.nlpa = nlpa;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    @Override
    public final String toString() {
        StringBuilder vSb = new StringBuilder("LoginResponse:\n");
        vSb.append(super.toString());
        // Unlike in LoginRequest, the token prints in full. permanentToken, accessLevel,
        // propertyMap, serviceList and merchantLabel never print.
        if (token != null) {
            vSb.append("token:").append(token).append('\n');
        }
        // Zero and positive counts print; a negative count is left out, e.g. -1 gives no line.
        if (localTransactionsCount >= 0) {
            vSb.append("localTransactionsCount:").append(localTransactionsCount).append('\n');
        }
        // Each currency is followed by '|', including the last one, so two entries A and B give
        // currencyList:A|B|.
        if (currencyList != null && !currencyList.isEmpty()) {
            vSb.append("currencyList:");
            for (Currency vCurrency : currencyList) {
                vSb.append(vCurrency).append('|');
            }
            vSb.append('\n');
        }
        if (terminalSerialNumber != null) {
            vSb.append("terminalSerialNumber:").append(terminalSerialNumber).append('\n');
        }
        if (terminalModel != null) {
            vSb.append("terminalModel:").append(terminalModel).append('\n');
        }
        if (merchantIdentifier != null) {
            vSb.append("merchantIdentifier:").append(merchantIdentifier).append('\n');
        }
        if (storeId != null) {
            vSb.append("storeId:").append(storeId).append('\n');
        }
        if (nlpa != null) {
            vSb.append("nlpa:").append(nlpa).append('\n');
        }
        if (kernelVersion != null) {
            vSb.append("kernelVersion:").append(kernelVersion).append('\n');
        }
        return vSb.toString();
    }

    /**
     * This getter and the three below return null whatever the object holds. No field backs them,
     * so callers must handle null.
     */
    public List<ProprietaryFunctions> getProprietaryFuncList() {
        return null;
    }

    public Map<String, List<String>> getSchemeMap() {
        return null;
    }

    public String getSoftwareFileUrl() {
        return null;
    }

    public String getTerminalAlias() {
        return null;
    }
}
