/*
 * Describes one terminal by supplier, model, serial number, client version, firmware and offline
 * transaction count. The constructor sets all six public fields, and toString prints them for
 * logging.
 */
package com.sylavex.common.client.model;

public class TerminalInformation {

    public String terminalSupplier;
    public String terminalModel;
    public String terminalSerialNumber;
    public String clientVersion;
    public String terminalFW;
    /**
     * Primitive, so it cannot be absent: a terminal with no count gives 0, and toString prints
     * that 0 like any other value.
     */
    public int offlineTrsCount;

    public TerminalInformation(String terminalSupplier, String terminalModel, String terminalSerialNumber,
                               String clientVersion, String terminalFW, int offlineTrsCount) {
        this.terminalSupplier = terminalSupplier;
        this.terminalModel = terminalModel;
        this.terminalSerialNumber = terminalSerialNumber;
        this.clientVersion = clientVersion;
        this.terminalFW = terminalFW;
        this.offlineTrsCount = offlineTrsCount;
    }

    @Override
    public String toString() {
        // Prints every field after a header, one per line, writing any null string as "null"
        // rather than leaving its line out.
        return "TerminalInformation:\n" +
                "terminalSupplier:" + terminalSupplier + '\n' +
                "terminalModel:" + terminalModel + '\n' +
                "terminalSerialNumber:" + terminalSerialNumber + '\n' +
                "clientVersion:" + clientVersion + '\n' +
                "terminalFW:" + terminalFW + '\n' +
                "offlineTrsCount:" + offlineTrsCount + '\n';
    }
}
