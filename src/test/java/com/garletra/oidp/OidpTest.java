/*
 * Tests Oidp's frame parser and builder against frames assembled here: request() wraps an OSTP
 * string as the da field of a request, and frame() wraps that JSON. A valid frame must parse to
 * its da text. Each damaged or out-of-range frame must fail with an OidpException whose message
 * starts with "Failure (".
 */
package com.garletra.oidp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Test;

public class OidpTest {

    /** An OIDP frame as a peer writes it: CRC32, version, compression, length, JSON body. */
    public static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The header takes eight bytes: CRC32 (4), version 1 (1), compression 0 (1), and the body
        // length as a big-endian short (2).
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length);
        frame.putInt(0).put((byte) 1).put((byte) 0).putShort((short) body.length).put(body);
        CRC32 crc = new CRC32();
        // The checksum covers everything from offset 4 to the end, so it is computed after the
        // rest is written and then stored at offset 0.
        crc.update(frame.array(), 4, frame.capacity() - 4);
        frame.putInt(0, (int) crc.getValue());
        return frame.array();
    }

    public static String request(String ostp) {
        return "{\"mi\":7,\"mt\":1,\"ot\":1,\"tc\":1,\"ft\":1,\"da\":\"" + ostp.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void aParsedRequestIsAnsweredWithAFrameThatParsesBack() throws Exception {
        Oidp oidp = new Oidp();
        assertEquals("<OSTPReq V=\"0.11\"/>", oidp.parseOidpMessage(frame(request("<OSTPReq V=\"0.11\"/>"))));

        // The parsed message is reused as the reply: ot becomes Response, which reads back as 2,
        // while mi 7 carries over.
        oidp.mMessagePart.setOt(OidpOperType.Response);
        oidp.mMessagePart.da = "<OSTPResp/>";
        Oidp answer = new Oidp();
        assertEquals("<OSTPResp/>", answer.parseOidpMessage(oidp.buildOidpMessage()));
        assertEquals(2, answer.mMessagePart.ot);
        assertEquals(7, answer.mMessagePart.mi);
    }

    @Test
    public void framesThatFailTheirChecksAreRefused() {
        byte[] corrupt = frame(request("x"));
        corrupt[10] ^= 1;
        byte[] compressed = frame(request("x"));
        // The compression byte is set to 2 and the CRC recomputed, so only the compression value
        // causes the refusal.
        compressed[5] = 2;
        CRC32 crc = new CRC32();
        crc.update(compressed, 4, compressed.length - 4);
        ByteBuffer.wrap(compressed).putInt(0, (int) crc.getValue());
        byte[] cut = java.util.Arrays.copyOf(frame(request("x")), 20);
        // Each body changes one field of the accepted request to a refused value (mi 0, mt 2, ot
        // 3, tc 3, ft 0), and the last is not JSON; frame() gives each of them a valid CRC.
        String[] refused = {
            "{\"mi\":0,\"mt\":1,\"ot\":1,\"tc\":1,\"ft\":1,\"da\":\"x\"}",
            "{\"mi\":1,\"mt\":2,\"ot\":1,\"tc\":1,\"ft\":1,\"da\":\"x\"}",
            "{\"mi\":1,\"mt\":1,\"ot\":3,\"tc\":1,\"ft\":1,\"da\":\"x\"}",
            "{\"mi\":1,\"mt\":1,\"ot\":1,\"tc\":3,\"ft\":1,\"da\":\"x\"}",
            "{\"mi\":1,\"mt\":1,\"ot\":1,\"tc\":1,\"ft\":0,\"da\":\"x\"}",
            "{not json" };
        for (byte[] bad : new byte[][] { corrupt, compressed, cut }) {
            assertRefused(bad);
        }
        for (String body : refused) {
            assertRefused(frame(body));
        }
    }

    private static void assertRefused(byte[] frame) {
        try {
            new Oidp().parseOidpMessage(frame);
            fail();
        } catch (OidpException e) {
            assertTrue(e.getMessage().startsWith("Failure ("));
        }
    }
}
