/*
 * Checks the helpers that turn an AsnGeneralEvent into bytes and back, build a reply packet from a
 * request, and frame an event with its event and handler ids. The null and cut-short cases show
 * that these helpers return null or false without changing the target object.
 */
package com.huawei.commextend.eventmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

/**
 * The codec helpers of the event messages.
 */
public class TECommUtilTest
{
    /**
     * Builds an event with ids 11, 2 and 3 and the given content, which may be null.
     */
    private static AsnGeneralEvent event(byte[] content)
    {
        AsnGeneralEvent event = new AsnGeneralEvent();
        event.eventID = BigInteger.valueOf(11);
        event.tunnelID = BigInteger.valueOf(2);
        event.eventState = BigInteger.valueOf(3);
        event.eventContent = content;
        return event;
    }
    
    @Test
    public void encodeDecodeAndResponsePacket()
    {
        // Encoding and then decoding gives back the same id and content.
        byte[] bytes = TECommUtil.encode(event("ctx".getBytes()));
        AsnGeneralEvent decoded = new AsnGeneralEvent();
        assertTrue(TECommUtil.decode(bytes, decoded));
        assertEquals(11, decoded.eventID.intValue());
        assertArrayEquals("ctx".getBytes(), decoded.eventContent);
        
        // The head is addressed to process 322, subsystem 3, and marked as sent by process 321
        // with handle 40, as if it were a request from 321.
        MSGHead head = MSGHeadBuilder.buildMSGHead(0x55, new ProcessInfo((char)322, (char)3));
        head.senderProcID = 321;
        head.senderCmdHandle = 40;
        // The reply swaps the two ends: it goes to 321, comes from 322, carries the request's
        // sender handle 40 as its cmdHandle, and keeps command code 0x55.
        MSGPacketExt rsp = TECommUtil.createRspMsg(new MSGPacketExt(head, new byte[0]), bytes);
        assertEquals(321, rsp.mheader.receiverProcID);
        assertEquals(322, rsp.mheader.senderProcID);
        assertEquals(40, rsp.mheader.cmdHandle);
        assertEquals(0x55, rsp.getCmdCode());
        AsnGeneralEvent carried = new AsnGeneralEvent();
        // getASNData decodes the reply body back into an event, so the state 3 set in the helper
        // comes back.
        assertTrue(TECommUtil.getASNData(rsp, carried));
        assertEquals(3, carried.eventState.intValue());
    }
    
    @Test
    public void nullInGivesNullOrFalse()
    {
        assertNull(TECommUtil.encode(null));
        assertNull(TECommUtil.createRspMsg(null, new byte[0]));
        assertFalse(TECommUtil.getASNData(null, new AsnGeneralEvent()));
        AsnGeneralEvent untouched = new AsnGeneralEvent();
        // A failed decode leaves the target event untouched, so its eventID is still null.
        assertFalse(TECommUtil.decode(null, untouched));
        assertNull(untouched.eventID);
        // a stream cut short does not decode
        byte[] bytes = TECommUtil.encode(event("ctx".getBytes()));
        // Dropping the last 2 bytes makes the decode fail.
        assertFalse(TECommUtil.decode(Arrays.copyOf(bytes, bytes.length - 2), new AsnGeneralEvent()));
    }
    
    @Test
    public void eventMessageCarriesIdsBeforeTheAsnBody()
    {
        // toByte puts event id 70001 and handler id 3 in front of the ASN-encoded body, and the
        // parse methods read each part back.
        byte[] msg = EventMessgeUtil.toByte(70001, 3, event(null));
        assertTrue(EventMessgeUtil.validData(msg));
        assertEquals(70001, EventMessgeUtil.parseEventID(msg));
        assertEquals(3, EventMessgeUtil.parseHandlerID(msg));
        AsnGeneralEvent decoded = new AsnGeneralEvent();
        TECommUtil.decode(EventMessgeUtil.parseAsnData(msg), decoded);
        assertEquals(11, decoded.eventID.intValue());
        // A null content stays null after encoding and decoding.
        assertNull(decoded.eventContent);
        // Seventeen zero bytes are not accepted as a valid event message.
        assertFalse(EventMessgeUtil.validData(new byte[17]));
    }
}
