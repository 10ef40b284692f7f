/*
 * Builds UserTicket objects from a two-part user id and from certificates that cert packs and
 * signs with HMAC-SHA256, so each test picks the timestamp and the name a signature covers. One
 * test takes a ticket from empty through ordering, validity, packed fields, verification, age
 * comparison and cloning; the other checks the error code of a bad signature.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class UserTicketTest {
    static final byte[] KEY = {1, 2, 3};
    static final long NOW = System.currentTimeMillis() / 1000;

    static Certificate cert(long ts, String signedName) throws Exception {
        // Body layout: an 8-byte timestamp, then lifetime 3600, flags 5 and extension count 2 as
        // 4-byte ints, zero-filled up to TICKET_SIZE.
        byte[] body = ByteBuffer.allocate(Certificate.TICKET_SIZE).putLong(ts).putInt(3600).putInt(5).putInt(2).array();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        mac.update(body);
        Certificate c = new Certificate();
        // The MAC runs over the body followed by the signed name's bytes, so a certificate signed
        // for another name fails verification against the user name, as badSignatureThrows119
        // shows.
        c.setParts(body, mac.doFinal(signedName.getBytes()));
        return c;
    }

    static UserTicket user() {
        SugarVarcharType id = new SugarVarcharType();
        id.setParts("sales", "jdoe");
        UserTicket t = new UserTicket();
        t.setUserId(id);
        return t;
    }

    static long stamp(UserTicket t, int i) {
        Vector<Object> v = new Vector<>();
        t.collectTickets(v);
        return ((Certificate) v.get(i)).getTimestamp();
    }

    @Test
    void keepsNewestTicketOlderAsExtraVerifiesAndClones() throws Exception {
        UserTicket t = user();
        assertEquals("sales.jdoe", t.getUserName());
        assertFalse(t.isValid());
        Buffer b = new Buffer();
        t.writeTicket(b);
        t.writeSignature(b);
        t.writeExtensions(b);
        // With no certificate the three writes still emit 56 bytes: zeros, with the last four set
        // to 0xFF.
        byte[] empty = new byte[56];
        Arrays.fill(empty, 52, 56, (byte) -1);
        assertArrayEquals(empty, b.getData());

        t.addTicket(cert(NOW, "sales.jdoe"), 1);
        // The older certificate lands second; its signature covers "x", yet verification below
        // still passes.
        t.addTicket(cert(NOW - 100, "x"), 1);
        assertEquals(NOW, stamp(t, 0));
        assertEquals(NOW - 100, stamp(t, 1));
        assertTrue(t.isValid());
        assertEquals(3600, t.getLifetime());
        assertEquals(5, t.getFlagsValue());
        assertEquals(2, t.getExtensionCount());
        t.verifyUserSignature(new Verifier(KEY));

        UserTicket older = user();
        older.addTicket(cert(NOW - 5000, "sales.jdoe"), 1);
        assertFalse(older.isValid());
        assertTrue(t.isNewerThan(older));
        assertFalse(older.isNewerThan(t));

        // Adding to the copy changes only the copy's first certificate, so the clone does not
        // share the original's list.
        UserTicket copy = (UserTicket) t.clone();
        assertEquals("sales.jdoe", copy.getUserName());
        assertEquals(NOW - 100, stamp(copy, 1));
        copy.addTicket(cert(NOW + 50, "sales.jdoe"), 1);
        assertEquals(NOW + 50, stamp(copy, 0));
        assertEquals(NOW, stamp(t, 0));
    }

    @Test
    void badSignatureThrows119() throws Exception {
        UserTicket t = user();
        t.addTicket(cert(NOW, "sales.other"), 1);
        RssException e = assertThrows(RssException.class, () -> t.verifyUserSignature(new Verifier(KEY)));
        assertEquals(119, e.getCode());
        assertThrows(RssException.class, () -> t.verifyUserSignature(new Verifier(KEY)));
        t.addTicket(cert(NOW, "sales.jdoe"), 1);
        assertThrows(RssException.class, () -> t.verifyUserSignature(new Verifier(new byte[] {9})));
    }
}
