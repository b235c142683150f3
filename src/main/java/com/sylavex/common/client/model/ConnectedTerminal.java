/*
 * Describes one terminal by its connectivity, client type and label, which are fixed at
 * construction, plus an IP that may stay null. toHumanReadableString gives a one-line bracketed
 * form. toString gives tab-indented lines and is the form LoginRequest.toString embeds.
 */
package com.sylavex.common.client.model;

import unnamed.ChecksumStrings;

public class ConnectedTerminal {

    public final Connectivity connectivity;
    public final ClientType clientType;
    public final String label;
    /**
     * This is the only mutable field; it stays null when the three-argument constructor is used,
     * and toString then skips it.
     */
    public String ip;

    public ConnectedTerminal(Connectivity connectivity, ClientType clientType, String label) {
        this.connectivity = connectivity;
        this.clientType = clientType;
        this.label = label;
    }

    public ConnectedTerminal(Connectivity connectivity, ClientType clientType, String label, String ip) {
        this.connectivity = connectivity;
        this.clientType = clientType;
        this.label = label;
        this.ip = ip;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public Connectivity getConnectivity() {
        return connectivity;
    }

    public String getIp() {
        return ip;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Fields are joined with ';' after the prefix; a null connectivity, type or label prints as
     * the text null, since StringBuilder.append(Object) does so.
     */
    public String toHumanReadableString(){
        StringBuilder vSb = new StringBuilder("Connected terminal: [");
        vSb.append(connectivity).append(";");
        vSb.append(clientType).append(";");
        vSb.append(label).append(";");
        // appends the ip and the closing bracket
        return new String(ChecksumStrings.appendAndBuild(vSb, ip, "]"));
    }

    @Override
    public final String toString() {
        // Unlike the one-line form, each null field is left out, so an object with no values gives
        // an empty string.
        StringBuilder vSb = new StringBuilder();
        if (connectivity != null) {
            vSb.append("\tconnectivity:").append(connectivity).append('\n');
        }
        if (clientType != null) {
            vSb.append("\tclientType:").append(clientType).append('\n');
        }
        if (label != null) {
            vSb.append("\tlabel:").append(label).append('\n');
        }
        if (ip != null) {
            vSb.append("\tip:").append(ip).append('\n');
        }
        return vSb.toString();
    }
}
