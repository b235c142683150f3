/*
 * Gathers the parameters of a login: credentials or merchant identifiers, load-balancing settings
 * with a list of nepweb URLs, and terminal and POS options. Each constructor fills one combination
 * of these and leaves the rest at their declared defaults. The public fields or setters then
 * adjust the remainder. toString builds a log text that lists only non-null optional fields and
 * masks the password and token.
 */
package com.sylavex.common.client.model;

import unnamed.BitUtil;

public class LoginRequest implements SylavexRequest {

    //Identifiers
    public String username;
    /**
     * Neither this nor token is printed by toString; a non-null value shows only as XXXXX.
     */
    public String password;
    public String token;
    public String storeId;
    public String merchantId;

    //LoadBalancing
    public String supplierName;
    public String terminalIp;
    public LoadBalancingAlgorithm loadBalancingAlgorithm;
    public ConnectedTerminal connectedTerminal;
    /**
     * Every constructor sets this. The two that take URL parts build a one-element array from
     * them, and toString prints one nepwebUrl line per entry.
     */
    public String[] nepwebUrlList;

    //Misc Parameters
    public boolean silentMode;
    /**
     * These primitive defaults hold unless a setter changes them: posNumber 0, keyboard available
     * true and update activated true. toString prints the keyboard flag and silentMode, but
     * neither posNumber nor updateActivated.
     */
    public int posNumber = 0;
    public String posAlias;
    public boolean posKeyboardAvailable = true;
    /**
     * Boxed types here and in terminalType let null mean unset, and toString omits them while they
     * are null.
     */
    public Character posDisplayAvailable;
    public String cashierID;
    public boolean updateActivated = true;
    public Integer terminalType;
    public String appTheme;
    public String posEditor;
    public String posSolution;
    public String posVersion;

    /**
     * Merchant-based login that addresses the terminal by IP; username, password and token stay
     * null.
     */
    public LoginRequest(String merchantId, String[] nepwebUrl, LoadBalancingAlgorithm loadBalancingAlgorithm,
                        String terminalIp) {
        this.merchantId = merchantId;
        this.nepwebUrlList = nepwebUrl;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.terminalIp = terminalIp;
    }

    /**
     * Merchant and store login that names a ConnectedTerminal object instead of a bare IP.
     * toString prints the terminal through ConnectedTerminal.toString, but storeId itself never
     * appears in that text.
     */
    public LoginRequest(String merchantId, String storeId, String[] nepwebUrl,
                        LoadBalancingAlgorithm loadBalancingAlgorithm, ConnectedTerminal connectedTerminal) {
        this.merchantId = merchantId;
        this.storeId = storeId;
        this.nepwebUrlList = nepwebUrl;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.connectedTerminal = connectedTerminal;
    }

    /**
     * Credential login (username, password, token) with a caller-chosen URL list, algorithm and
     * terminal IP.
     */
    public LoginRequest(String username, String password, String token, String[] nepwebUrl,
                        LoadBalancingAlgorithm loadBalancingAlgorithm, String terminalIp, String supplierName) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.nepwebUrlList = nepwebUrl;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.terminalIp = terminalIp;
        this.supplierName = supplierName;
    }

    /**
     * Same as the previous constructor, but with a ConnectedTerminal in place of the IP string.
     */
    public LoginRequest(String username, String password, String token, String[] nepwebUrl,
                        LoadBalancingAlgorithm loadBalancingAlgorithm, ConnectedTerminal connectedTerminal,
                        String supplierName) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.nepwebUrlList = nepwebUrl;
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
        this.connectedTerminal = connectedTerminal;
        this.supplierName = supplierName;
    }

    /**
     * The two URL parts pass through BitUtil.join into a one-element list, and the algorithm is
     * fixed to FIRST_ALIVE. No terminal IP or ConnectedTerminal is set.
     */
    public LoginRequest(String username, String password, String token, String firstUrlPart, String secondUrlPart,
                        String supplierName) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.nepwebUrlList = new String[]{BitUtil.join(firstUrlPart, secondUrlPart)};
        this.loadBalancingAlgorithm = LoadBalancingAlgorithm.FIRST_ALIVE;
        this.supplierName = supplierName;
    }

    /**
     * Merchant login with a POS number. It goes through the setters rather than direct assignment,
     * and builds the URL list and the FIRST_ALIVE algorithm as the constructor above does.
     */
    public LoginRequest(String merchantId, int posNumber, String firstUrlPart, String secondUrlPart,
                        String supplierName) {
        setMerchantId(merchantId);
        setPosNumber(posNumber);
        this.nepwebUrlList = new String[]{BitUtil.join(firstUrlPart, secondUrlPart)};
        this.loadBalancingAlgorithm = LoadBalancingAlgorithm.FIRST_ALIVE;
        this.supplierName = supplierName;
    }


    // ======================================
    // Getters and setters
    // =====================================

    public String getAppTheme() {
        return appTheme;
    }

    public String getCashierID() {
        return cashierID;
    }

    public ConnectedTerminal getConnectedTerminal() {
        return connectedTerminal;
    }

    public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
        return loadBalancingAlgorithm;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String[] getNepwebUrlList() {
        return nepwebUrlList;
    }

    public String getPassword() {
        return password;
    }

    public String getPosAlias() {
        return posAlias;
    }

    public Character getPosDisplayAvailable() {
        return posDisplayAvailable;
    }

    public String getPosEditor() {
        return posEditor;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public String getPosSolution() {
        return posSolution;
    }

    public String getPosVersion() {
        return posVersion;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getTerminalIp() {
        return terminalIp;
    }

    public Integer getTerminalType() {
        return terminalType;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPosKeyboardAvailable() {
        return posKeyboardAvailable;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public boolean isUpdateActivated() {
        return updateActivated;
    }

    public void setAppTheme(String appTheme) {
        this.appTheme = appTheme;
    }

    public void setCashierID(String cashierID) {
        this.cashierID = cashierID;
    }

    public void setConnectedTerminal(ConnectedTerminal connectedTerminal) {
        this.connectedTerminal = connectedTerminal;
    }

    public void setLoadBalancingAlgorithm(LoadBalancingAlgorithm loadBalancingAlgorithm) {
        this.loadBalancingAlgorithm = loadBalancingAlgorithm;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setNepwebUrlList(String[] nepwebUrlList) {
        this.nepwebUrlList = nepwebUrlList;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPosAlias(String posAlias) {
        this.posAlias = posAlias;
    }

    public void setPosDisplayAvailable(Character posDisplayAvailable) {
        this.posDisplayAvailable = posDisplayAvailable;
    }

    public void setPosEditor(String posEditor) {
        this.posEditor = posEditor;
    }

    public void setPosKeyboardAvailable(boolean posKeyboardAvailable) {
        this.posKeyboardAvailable = posKeyboardAvailable;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public void setPosSolution(String posSolution) {
        this.posSolution = posSolution;
    }

    public void setPosVersion(String posVersion) {
        this.posVersion = posVersion;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setTerminalIp(String terminalIp) {
        this.terminalIp = terminalIp;
    }

    /**
     * Takes a primitive int that autoboxes into the Integer field, so once set, the value cannot
     * be returned to null through this method.
     */
    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdateActivated(boolean updateActivated) {
        this.updateActivated = updateActivated;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public final String toString() {
        // Lines come in a fixed order. Optional fields print only when non-null, while silentMode,
        // posKeyboardAvailable and gmtTimeMS always appear.
        StringBuilder vSb = new StringBuilder("LoginRequest:\n");
        // LoginRequest extends no class, so this is Object.toString: the class name and identity
        // hash, with no newline after it.
        vSb.append(super.toString());
        if (username != null) {
            vSb.append("username:").append(username).append('\n');
        }
        // Only the presence of the secret is shown, never its value.
        if (password != null) {
            vSb.append("password:XXXXX\n");
        }
        if (token != null) {
            vSb.append("token:XXXXX\n");
        }
        if (supplierName != null) {
            vSb.append("supplierName:").append(supplierName).append('\n');
        }
        if (terminalIp != null) {
            vSb.append("terminalIp:").append(terminalIp).append('\n');
        }
        if (loadBalancingAlgorithm != null) {
            vSb.append("loadBalancingAlgorithm:").append(loadBalancingAlgorithm).append('\n');
        }
        if (connectedTerminal != null) {
            vSb.append("connectedTerminal:").append(connectedTerminal).append('\n');
        }
        // An empty array adds no lines; a null entry prints as nepwebUrl:null.
        if (nepwebUrlList != null) {
            for (String string : nepwebUrlList) {
                vSb.append("nepwebUrl:").append(string).append('\n');
            }
        }
        // Both flags print unconditionally, even at their defaults, e.g. silentMode:false and
        // posKeyboardAvailable:true.
        vSb.append("silentMode:").append(silentMode).append("\nposKeyboardAvailable:")
                .append(posKeyboardAvailable).append('\n');
        if (posDisplayAvailable != null) {
            vSb.append("posDisplayAvailable:").append(posDisplayAvailable).append('\n');
        }
        if (cashierID != null) {
            vSb.append("cashierID:").append(cashierID).append('\n');
        }
        if (terminalType != null) {
            vSb.append("terminalType:").append(terminalType.toString()).append('\n');
        }
        if (appTheme != null) {
            vSb.append("appTheme:").append(appTheme).append('\n');
        }
        if (posEditor != null) {
            vSb.append("editor:").append(posEditor).append('\n');
        }
        if (posSolution != null) {
            vSb.append("solution:").append(posSolution).append('\n');
        }
        if (posVersion != null) {
            vSb.append("version:").append(posVersion).append('\n');
        }
        // This is always the literal 0; no field of this class holds a time.
        vSb.append("gmtTimeMS:0\n");
        // merchantId comes last, after the constant line, not with the other identifiers.
        if (merchantId != null) {
            vSb.append("merchantId:").append(merchantId).append('\n');
        }
        return vSb.toString();
    }
}
