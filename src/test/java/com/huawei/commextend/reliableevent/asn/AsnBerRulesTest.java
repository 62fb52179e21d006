/*
 * Checks BER encoding of the project's ASN.1 types through TECommUtil. It compares exact bytes for
 * a small event and round-trips absent versus empty optional content, negative and multi-byte
 * integers, and a SEQUENCE OF with an optional member left out. It also checks that getASNData
 * returns false for malformed input.
 */
package com.huawei.commextend.reliableevent.asn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.eventmgr.TECommUtil;
import com.huawei.commextend.necoordinator.asn.AsnNEIP2ServerIDList;
import com.huawei.commextend.necoordinator.asn.AsnNeIP2ServerID;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

/**
 * The BER rules the messages rest on, through the project's own ASN.1 types.
 */
public class AsnBerRulesTest
{
    /**
     * Fixing tunnel at 0 and state at 1 leaves only the ID and content varying.
     */
    private static AsnGeneralEvent event(BigInteger id, byte[] content)
    {
        AsnGeneralEvent event = new AsnGeneralEvent();
        event.eventID = id;
        event.tunnelID = BigInteger.ZERO;
        event.eventState = BigInteger.ONE;
        event.eventContent = content;
        return event;
    }
    
    private static AsnGeneralEvent roundTrip(AsnGeneralEvent event)
    {
        AsnGeneralEvent decoded = new AsnGeneralEvent();
        TECommUtil.decode(TECommUtil.encode(event), decoded);
        return decoded;
    }
    
    /**
     * -129 is 0xFF7F in minimal two's complement (-256 + 127), so its INTEGER needs two content
     * bytes. The SEQUENCE length 0x0A is 4 + 3 + 3.
     */
    @Test
    public void optionalElementAndIntegers()
    {
        // SEQUENCE { INTEGER -129, INTEGER 0, INTEGER 1 } with the optional [0] left out
        assertArrayEquals(new byte[] {0x30, 0x0A, 0x02, 0x02, (byte)0xFF, 0x7F, 0x02, 0x01, 0x00, 0x02, 0x01, 0x01},
            TECommUtil.encode(event(BigInteger.valueOf(-129), null)));
        // Null content leaves the optional element out and decodes back to null. An empty array is
        // encoded as an element with zero length and decodes back to an empty array, not null.
        assertNull(roundTrip(event(BigInteger.ONE, null)).eventContent);
        assertArrayEquals(new byte[0], roundTrip(event(BigInteger.ONE, new byte[0])).eventContent);
        
        // -2^80 needs 11 content bytes. 300 bytes of content exceed 127, so BER must use the
        // long-form length 0x82 0x01 0x2C.
        BigInteger large = BigInteger.ONE.shiftLeft(80).negate();
        byte[] content = new byte[300];
        Arrays.fill(content, (byte)0x5A);
        AsnGeneralEvent decoded = roundTrip(event(large, content));
        assertEquals(large, decoded.eventID);
        // 128 is encoded as 0x00 0x80, with a leading zero byte to keep it positive, and must
        // decode as 128 rather than -128.
        assertEquals(BigInteger.valueOf(128), roundTrip(event(BigInteger.valueOf(128), null)).eventID);
        assertArrayEquals(content, decoded.eventContent);
    }
    
    @Test
    public void sequenceOfWithOptionalMembers()
    {
        AsnNEIP2ServerIDList list = new AsnNEIP2ServerIDList();
        AsnNeIP2ServerID first = new AsnNeIP2ServerID();
        first.neIP = "10.0.0.1".getBytes();
        first.serverID = BigInteger.valueOf(7);
        AsnNeIP2ServerID second = new AsnNeIP2ServerID();
        second.neIP = "10.0.0.2".getBytes();
        // The second member's serverID stays null, so its optional element is left out and decodes
        // back to null.
        list.add(first);
        list.add(second);
        
        AsnNEIP2ServerIDList decoded = new AsnNEIP2ServerIDList();
        TECommUtil.decode(TECommUtil.encode(list), decoded);
        assertEquals(2, decoded.size());
        assertEquals(BigInteger.valueOf(7), ((AsnNeIP2ServerID)decoded.get(0)).serverID);
        assertArrayEquals("10.0.0.2".getBytes(), ((AsnNeIP2ServerID)decoded.get(1)).neIP);
        assertNull(((AsnNeIP2ServerID)decoded.get(1)).serverID);
        
        AsnNEIP2ServerIDList empty = new AsnNEIP2ServerIDList();
        // A list with no members is expected to encode and decode to size 0.
        TECommUtil.decode(TECommUtil.encode(new AsnNEIP2ServerIDList()), empty);
        assertEquals(0, empty.size());
    }
    
    @Test
    public void malformedInputIsRefused()
    {
        byte[] good = TECommUtil.encode(event(BigInteger.TEN, "abc".getBytes()));
        // The damaged copies are a message two bytes short, byte 2 (the first INTEGER tag, 0x02)
        // changed to 0x04, and an outer length of 0x7F that runs past the data. The last two are
        // an INTEGER with zero length and an empty array.
        byte[] truncated = Arrays.copyOf(good, good.length - 2);
        byte[] wrongTag = good.clone();
        wrongTag[2] = 0x04;
        byte[] lengthPastEnd = good.clone();
        lengthPastEnd[1] = 0x7F;
        byte[] emptyInteger = {0x30, 0x02, 0x02, 0x00};
        for (byte[] bad : new byte[][] {truncated, wrongTag, lengthPastEnd, emptyInteger, new byte[0]})
        {
            // getASNData must return false for each of them rather than fill the event.
            assertFalse(TECommUtil.getASNData(new MSGPacketExt(new MSGHead(), bad), new AsnGeneralEvent()));
        }
    }
}
