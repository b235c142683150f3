/*
 * Five parallel pairs, one for each parameter table: a header object and its data as a string. All
 * fields are public and mutable, and they are null until loaded.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;

/**
 * The EMV parameter tables a terminal keeps between logins: each table's header and its data.
 */
public class EmvSettings {
    public HeaderParameterFile aidHeader;
    public String aidData;
    public HeaderParameterFile keyHeader;
    public String keyData;
    public HeaderParameterFile contactlessHeader;
    public String contactlessData;
    public HeaderParameterFile currencyHeader;
    public String currencyList;
    public HeaderParameterFile forbiddenHeader;
    public String forbiddenData;
}
