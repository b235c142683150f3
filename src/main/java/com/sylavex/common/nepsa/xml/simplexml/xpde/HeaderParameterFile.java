/*
 * Maps HeaderParameterFile: table name, creation timestamp and checksum, each kept as the raw text
 * of its element with no parsing or checking here. Each element is optional, so a missing one
 * leaves its field null rather than failing the read; ParameterFile holds at most one of these.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The XPDE <i>HeaderParameterFile</i> element.
 */
@Root(name = "HeaderParameterFile", strict = false)
public class HeaderParameterFile {
    @Element(name = "TableName", required = false)
    private String tableName;

    @Element(name = "CreationTimestamp", required = false)
    private String creationTimestamp;

    @Element(name = "Checksum", required = false)
    private String checksum;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
