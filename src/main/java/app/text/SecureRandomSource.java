/*
 * Fills byte arrays from two shared SecureRandom instances that are created when first needed,
 * each obtained for a named algorithm and provider.
 */
package app.text;

import java.security.SecureRandom;

public class SecureRandomSource extends ByteSink {
	
	public static SecureRandom defaultRandom = null;
	public static SecureRandom secondaryRandom = null;

	public String algorithm;

	public SecureRandomSource (String algorithm) {
		this.algorithm = algorithm.toUpperCase();
	}
	
	public static SecureRandom newSecureRandom (String algorithm) {
		// Any lookup failure is rethrown as an AppException carrying the original message.
		try {
			return SecureRandom.getInstance(algorithm, IntFormatter2.renderInts(44, 6, 60));
		} catch (Exception e) {
			throw new AppException (e.getMessage());
		}
	}

	public static byte[] randomBytes (int size) {
		// randomBytes and consume each create defaultRandom with their own algorithm string when
		// it is still null, so whichever runs first sets it for both.
		if (defaultRandom == null) {
			defaultRandom = newSecureRandom(IntFormatter2.renderInts(0, 10, 47));
		}
		byte[] b = new byte[size];
		defaultRandom.nextBytes(b);
		return b;
	}
	
	@Override
	public void consume (byte[] data) {
		SecureRandom rand = null;
		if (algorithm.equals(IntFormatter2.renderInts(17, 10, 42))) {
			if (defaultRandom == null) {
				defaultRandom = newSecureRandom(IntFormatter2.renderInts(27, 10, 121));
			}
			rand = defaultRandom;
		} else {
			if (secondaryRandom == null) {
				secondaryRandom = newSecureRandom(IntFormatter2.renderInts(37, 7, 32));
			}
			rand = secondaryRandom;
		}
		rand.nextBytes(data);
	}
	
}
