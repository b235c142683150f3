/*
 * Writes an XPDE response with Simple XML's Persister and reads it back, checking status, nested
 * lists, a BigDecimal field and a table's app tags. It also checks that no class attributes are
 * written. The second test reads hand-written XML that has an unknown element, missing lists and
 * an empty row. It must read without error and give empty, non-null lists.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

import unnamed.SerializerSettings;

public class XpdeRoundTripTest {
    /**
     * Format(0) makes Simple XML write with no indentation; the same persister both writes and
     * reads.
     */
    private final Persister persister = new Persister(new SerializerSettings(), new Format(0));

    @Test
    public void aResponseReadsBackAsWritten() throws Exception {
        XPDEResponse response = new XPDEResponse();
        response.setResponseBody(new ResponseBody());
        Status status = new Status();
        // The result is set from SUCCESS.xmlValue(), and the read-back check expects the text
        // "Success".
        status.setResult(ResultEnumeration.SUCCESS.xmlValue());
        status.getExtendedResultList().add("100");
        status.getExtendedResultList().add("7");
        response.getResponseBody().setGlobalStatus(status);
        TransactionData data = new TransactionData();
        Context context = new Context();
        context.setPosNumber(new BigDecimal("12"));
        data.setContext(context);
        ParameterFile table = new ParameterFile();
        table.setHeaderParameterFile(new HeaderParameterFile());
        table.getHeaderParameterFile().setTableName("Y");
        table.getAppTagsList().add("DFE2190101");
        data.getParameterFileList().add(table);
        response.getResponseBody().getTransactionDataList().add(data);
        StringWriter xml = new StringWriter();
        persister.write(response, xml);

        XPDEResponse read = persister.read(XPDEResponse.class, new StringReader(xml.toString()));
        assertEquals("Success", read.getResponseBody().getGlobalStatus().getResult());
        assertEquals(java.util.List.of("100", "7"), read.getResponseBody().getGlobalStatus().getExtendedResultList());
        TransactionData readData = read.getResponseBody().getTransactionDataList().get(0);
        assertEquals(12, readData.getContext().getPosNumber().intValue());
        assertEquals("Y", readData.getParameterFileList().get(0).getHeaderParameterFile().getTableName());
        assertEquals("DFE2190101", readData.getParameterFileList().get(0).getAppTagsList().get(0));
        // The user was never set and must read back as null, and the written XML must contain no
        // class attribute anywhere.
        assertTrue(readData.getUser() == null && !xml.toString().contains("class="));
    }

    @Test
    public void absentListsStayEmptyAndUnknownElementsAreSkipped() throws Exception {
        // Has an unknown Extra element at the top, no extended results, no transaction data and a
        // Row with no fields.
        String xml = "<XPDEResponse><Extra>1</Extra><ResponseBody><GlobalStatus><Result>Refused</Result></GlobalStatus>"
                + "<GetDataResponse><Body><Row/></Body></GetDataResponse></ResponseBody></XPDEResponse>";
        XPDEResponse read = persister.read(XPDEResponse.class, new StringReader(xml));
        assertTrue(read.getResponseBody().getGlobalStatus().getExtendedResultList().isEmpty());
        assertTrue(read.getResponseBody().getTransactionDataList().isEmpty());
        // A Row written without fields still gets a non-null field list.
        assertNotNull(read.getResponseBody().getGetDataResponse().getBody().getRowList().get(0).getFieldList());
        // fromLabel must give back the constant whose toString it is given.
        assertEquals(EntryModeEnumeration.ENTRY_MODE_KEYED, EntryModeEnumeration.fromLabel(EntryModeEnumeration.ENTRY_MODE_KEYED.toString()));
    }
}
