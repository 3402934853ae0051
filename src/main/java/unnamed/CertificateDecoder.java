package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Reads an X.509 certificate given as Base64 of its PEM (or DER) encoding.
 */
public class CertificateDecoder {

    /**
     * Returns null when the text is not a certificate.
     */
    public static X509Certificate decodeCertificate(String base64) {
        try {
            byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            return null;
        }
    }
}
