package SCP;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Turns a bridge password into the key that an SCP post carries instead of the password.
 */
public class HashGenerator {
	public byte [] hashGenerator(String sPassword) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(sPassword.getBytes(StandardCharsets.UTF_8));
	}
}
