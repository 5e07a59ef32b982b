/*
 * Ties each digest type to its JCA algorithm name and creates MessageDigest objects for it. A map
 * filled once at class load lets from() find the constant for a type, and that constant's
 * provider() then asks for a new digest by name.
 */
package esign.utils.security.provider;

import esign.utils.security.model.DigestTypeModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息摘要算法提供者
 * */
public enum DigestProivder {

	MD5("MD5",DigestTypeModel.MD5),
	SHA1("SHA-1",DigestTypeModel.SHA1),
	SHA256("SHA-256",DigestTypeModel.SHA256);
	
	private String algorithm;
	private DigestTypeModel digestType;
	
	private  static final Map<DigestTypeModel, DigestProivder> models = new HashMap<>();
	static {
		for (DigestProivder provider : values()) {
			models.put(provider.digestType, provider);
		}
	}
	
	private DigestProivder(String algorithm,DigestTypeModel digestType) {
		this.algorithm = algorithm;
		this.digestType = digestType;
	}
	
	
	public static DigestProivder from(DigestTypeModel model) {
		// Returns null for a null or unmapped type.
		return models.get(model);
	}
	
	
	public MessageDigest provider() {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the runtime lacks the algorithm, so callers may receive null.
		return null;
	}
}
