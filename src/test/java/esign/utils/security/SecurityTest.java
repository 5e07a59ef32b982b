package esign.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import esign.utils.security.model.DigestTypeModel;
import esign.utils.security.provider.DigestProivder;
import esign.utils.security.provider.SecurityProvider;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SecurityTest {

	@Test
	public void digestsAbc() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", digest(DigestTypeModel.MD5, 32));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", digest(DigestTypeModel.SHA1, 40));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digest(DigestTypeModel.SHA256, 64));
	}

	private static String digest(DigestTypeModel type, int width) {
		byte[] digest = DigestProivder.from(type).provider().digest("abc".getBytes(StandardCharsets.UTF_8));
		return String.format("%0" + width + "x", new BigInteger(1, digest));
	}

	/** certs.pem holds a CA, a leaf that CA signed, and a second CA. */
	@Test
	public void validatesAChainToItsOwnAnchorOnly() throws Exception {
		List<X509Certificate> certs = new ArrayList<>();
		try (InputStream in = getClass().getResourceAsStream("/certs.pem")) {
			for (Certificate cert : SecurityProvider.Default.factory().generateCertificates(in)) {
				certs.add((X509Certificate) cert);
			}
		}
		assertEquals("CN=leaf", certs.get(1).getSubjectX500Principal().getName());
		CertPath path = SecurityProvider.Default.factory().generateCertPath(certs.subList(1, 2));
		SecurityProvider.Default.validator().validate(path, anchoredAt(certs.get(0)));
		try {
			SecurityProvider.Default.validator().validate(path, anchoredAt(certs.get(2)));
			fail("a chain to another anchor must be rejected");
		} catch (CertPathValidatorException expected) {
		}
	}

	private static PKIXParameters anchoredAt(X509Certificate ca) throws Exception {
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(ca, null)));
		params.setRevocationEnabled(false);
		return params;
	}
}
