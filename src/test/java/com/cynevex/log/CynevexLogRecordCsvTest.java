/*
 * Round-trips one log record through the CSV writer and reader. A header row and the same record
 * twice are written, then read back field by field. The user name holds a comma, quotes and a line
 * break, so one value must stay one field and one record.
 */
package com.cynevex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import syrabex.io.CSVReader;
import syrabex.io.CSVWriter;

public class CynevexLogRecordCsvTest {

    @Test
    public void recordWrittenToCsvReadsBackWithQuotedAndNullFields() throws Exception {
        CynevexLogRecord r = new CynevexLogRecord();
        r.setImei("358");
        r.setUUID("u-1");
        r.setTimestamp(1300000000123L);
        r.setUserName("Doe, \"JJ\"\nline two");
        r.setUserAge(42);
        r.setInputType(0x21);
        r.setSessionId(77L);
        r.setEvent(ICynevexLogRecord.EventType.CYNEVEX_USED);
        r.setExtra("");

        StringWriter out = new StringWriter();
        CSVWriter w = new CSVWriter(out);
        CynevexLogRecord.writeCSVheaders(w);
        r.toCSV(w);
        // The record is written twice to check that the reader resumes correctly after a record
        // whose quoted field spans two text lines.
        r.toCSV(w);

        CSVReader in = new CSVReader(new StringReader(out.toString()));
        assertEquals(21, in.readln().length);
        CynevexLogRecord b = CynevexLogRecord.fromCSV(in);
        assertEquals("358", b.getImei());
        assertEquals("u-1", b.getUUID());
        assertEquals(1300000000123L, b.getTimestamp());
        assertEquals("Doe, \"JJ\"\nline two", b.getUserName());
        assertEquals(Integer.valueOf(42), b.getUserAge());
        assertEquals(Integer.valueOf(0x21), b.getInputType());
        assertEquals(Long.valueOf(77), b.getSessionId());
        assertEquals("CYNEVEX_USED", b.getEvent());
        assertEquals("", b.getExtra());
        // Fields that were never set come back as null, while the empty extra stays an empty
        // string.
        assertNull(b.getOrientation());
        assertNull(b.getPhoneModel());
        // the second row starts where the quoted line break ended the first
        assertEquals("Doe, \"JJ\"\nline two", CynevexLogRecord.fromCSV(in).getUserName());
        assertNull(CynevexLogRecord.fromCSV(in));
    }
}
