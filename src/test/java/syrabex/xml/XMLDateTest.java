/*
 * Checks that XMLDate.parse turns offsets and fractional seconds into one instant, that format
 * writes it in UTC with milliseconds, and that month 13 is rejected.
 */
package syrabex.xml;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class XMLDateTest {

    @Test
    public void parsesOffsetsAndFractionsToTheSameInstant() {
        // The +02:00 offset moves 05:06:07.5 back two hours to 03:06:07.500Z.
        assertEquals("2012-03-04T03:06:07.500Z", XMLDate.format(XMLDate.parse("2012-03-04T05:06:07.5+02:00")));
        assertEquals("2012-03-04T10:36:07.000Z", XMLDate.format(XMLDate.parse("2012-03-04T05:06:07-05:30")));
        assertEquals(new Date(1300000000123L), XMLDate.parse(XMLDate.format(new Date(1300000000123L))));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnInvalidMonth() {
        XMLDate.parse("2012-13-04T05:06:07Z");
    }
}
