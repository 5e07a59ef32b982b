/*
 * Builds one X.509 certificate factory and one PKIX path validator per constant, once, when the
 * enum is first initialized, and the accessors hand back those same objects on every call. Default
 * is the only constant, and its empty name makes the constructor use the runtime's registered
 * providers.
 */
package esign.utils.security.provider;

import esign.utils.StringHelper;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * 安全算法提供者
 * */
public enum SecurityProvider {

	Default("");

	private CertificateFactory factory;
	private CertPathValidator validator;

	private SecurityProvider(String provider) {
		try {
			// Chooses between a named JCA provider and the runtime default, as decided by StringHelper.isEmpty.
			if (!StringHelper.isEmpty(provider)) {
				factory = CertificateFactory.getInstance("X.509", provider);
				validator = CertPathValidator.getInstance("PKIX", provider);
			} else {
				factory = CertificateFactory.getInstance("X.509");
				validator = CertPathValidator.getInstance("PKIX");
			}
		} catch (CertificateException e) {
			// Each failure is only printed, which leaves that field null, so factory() or
			// validator() can then return null.
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public CertificateFactory factory() {
		return factory;
	}

	public CertPathValidator validator() {
		return validator;
	}
}
