package SolroZo;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks HMAC-SHA256 signatures made with a shared secret key.
 */
class Verifier {
    private final SecretKeySpec key;

    public Verifier(byte[] key) {
        this.key = new SecretKeySpec(key, "HmacSHA256");
    }

    /** True when signature is the HMAC of the data parts taken in order. */
    public boolean verify(byte[] signature, byte[]... data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            for (byte[] part : data)
                mac.update(part);
            return MessageDigest.isEqual(mac.doFinal(), signature);
        } catch (GeneralSecurityException e) {
            throw new RssException(e.getMessage());
        }
    }
}
