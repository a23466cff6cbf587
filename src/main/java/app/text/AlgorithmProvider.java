/*
 * Maps algorithm names to newly created engine objects, with one lookup method per kind: digests
 * and stream writers, block-cipher decoders, key and signature stores, readers, and cipher
 * writers. Each lookup lowercases the requested name and compares it with a chain of constants
 * built by Strings.joinInts3. It returns a new instance for the first constant that matches, and
 * throws CodecException when none does. The constructor also fills five public name lists, one per
 * category. The lookups compare against their own inline constants rather than these lists, and no
 * state is kept between calls.
 */
package app.text;

import java.util.List;
import java.util.Vector;

// Creates algorithm objects from their (case-insensitive) names
public class AlgorithmProvider extends EngineFactory {
	
	/**
	 * Computed once when the class loads and returned by getName, so every instance shares the
	 * same value.
	 */
	public static final String PROVIDER_NAME = Strings.joinInts3(0x44f, 0x23, 0x20);
	/**
	 * The five category lists are public, mutable Vectors that the constructor fills; callers can
	 * read or change them directly after construction.
	 */
	public List digestNames;
	public List cipherNames;
	public List signatureNames;
	public List macNames;
	public List keyAgreementNames;

	public AlgorithmProvider() {
		super();
		
		// Each list starts empty, and the add calls below fix its order: five digest names,
		// thirteen cipher names, seven signature names, three MAC names and eleven key-agreement
		// names.
		this.digestNames = new Vector();
		this.cipherNames = new Vector();
		this.signatureNames = new Vector();
		this.macNames = new Vector();
		this.keyAgreementNames = new Vector();
		
		this.digestNames.add(Strings.joinInts3(0x472, 0x3, 0x62));
		this.digestNames.add(Strings.joinInts3(0x475, 0x3, 0x28));
		this.digestNames.add(Strings.joinInts3(0x478, 0x7, 0x64));
		this.digestNames.add(Strings.joinInts3(0x47f, 0x5, 0xb));
		this.digestNames.add(Strings.joinInts3(0x484, 0x5, 0x5c));
		
		this.cipherNames.add(Strings.joinInts3(0x489, 0x4, 0x63));
		this.cipherNames.add(Strings.joinInts3(0x48d, 0x6, 0x10));
		this.cipherNames.add(Strings.joinInts3(0x493, 0x7, 0x7e));
		this.cipherNames.add(Strings.joinInts3(0x49a, 0x6, 0x52));
		this.cipherNames.add(Strings.joinInts3(0x4a0, 0x7, 0x22));
		this.cipherNames.add(Strings.joinInts3(0x4a7, 0x6, 0x5a));
		this.cipherNames.add(Strings.joinInts3(0x4ad, 0x7, 0x24));
		this.cipherNames.add(Strings.joinInts3(0x4b4, 0x6, 0x4d));
		this.cipherNames.add(Strings.joinInts3(0x4ba, 0x7, 0x47));
		this.cipherNames.add(Strings.joinInts3(0x4c1, 0x3, 0x6b));
		this.cipherNames.add(Strings.joinInts3(0x4c4, 0x3, 0x4d));
		this.cipherNames.add(Strings.joinInts3(0x4c7, 0x3, 0x5b));
		this.cipherNames.add(Strings.joinInts3(0x4ca, 0x7, 0x20));
		
		this.signatureNames.add(Strings.joinInts3(0x4d1, 0x8, 0x8));
		this.signatureNames.add(Strings.joinInts3(0x4d9, 0xa, 0x76));
		this.signatureNames.add(Strings.joinInts3(0x4e3, 0x7, 0x57));
		this.signatureNames.add(Strings.joinInts3(0x4ea, 0xa, 0x62));
		this.signatureNames.add(Strings.joinInts3(0x4f4, 0xa, 0x78));
		this.signatureNames.add(Strings.joinInts3(0x4fe, 0xa, 0x57));
		this.signatureNames.add(Strings.joinInts3(0x508, 0xd, 0x6f));
		
		this.macNames.add(Strings.joinInts3(0x515, 0x3, 0x3e));
		this.macNames.add(Strings.joinInts3(0x518, 0x3, 0x41));
		this.macNames.add(Strings.joinInts3(0x51b, 0x9, 0x15));
		
		this.keyAgreementNames.add(Strings.joinInts3(0x524, 0x3, 0x58));
		this.keyAgreementNames.add(Strings.joinInts3(0x527, 0x6, 0x6f));
		this.keyAgreementNames.add(Strings.joinInts3(0x52d, 0x4, 0x78));
		this.keyAgreementNames.add(Strings.joinInts3(0x531, 0x9, 0x2f));
		this.keyAgreementNames.add(Strings.joinInts3(0x53a, 0x3, 0x23));
		this.keyAgreementNames.add(Strings.joinInts3(0x53d, 0x5, 0x49));
		this.keyAgreementNames.add(Strings.joinInts3(0x542, 0x7, 0x38));
		this.keyAgreementNames.add(Strings.joinInts3(0x549, 0x8, 0x33));
		this.keyAgreementNames.add(Strings.joinInts3(0x551, 0x7, 0x3e));
		this.keyAgreementNames.add(Strings.joinInts3(0x558, 0x11, 0x5e));
		this.keyAgreementNames.add(Strings.joinInts3(0x569, 0x7, 0x15));
	}
	
	/**
	 * Shares the digest table in createStream, so the same name gives the same class from either
	 * method, with a fresh instance on each call.
	 */
	@Override
	public StreamWriter createEncoder(final String name) {
		return this.createStream(name);
	}
	
	/**
	 * Resolves a block-cipher name, and the first matching constant wins. Any exception leaves
	 * through sneakyThrow unchanged and needs no throws clause: the CodecException for an unknown
	 * name, or the NullPointerException for a null name.
	 */
	@Override
	public BlockCipher createDecoder(final String name) {
		try {
			// Hyphens are dropped before lowercasing, so "Foo-Bar" becomes "FooBar" and then
			// "foobar". The other lookup methods only lowercase, so they would not match a
			// hyphenated spelling.
			final String strippped = name.replace("-", "");
			final String lowercase = strippped.toLowerCase();
			if(lowercase.equals(Strings.joinInts3(0x6e3, 0x8, 0x54))) {
				// These two constructors are given null here, and this method does no further
				// setup on the objects it returns.
				return new ParameterizedBlockCipher(null);
			}
			if(lowercase.equals(Strings.joinInts3(0x6eb, 0x7, 0x58))) {
				return new NamedBlob(null);
			}
			if(lowercase.equals(Strings.joinInts3(0x6f2, 0xa, 0x5e))) {
				return new RegistryMac1();
			}
			if(lowercase.equals(Strings.joinInts3(0x6fc, 0xa, 0x3e))) {
				return new RegistryMac2();
			}
			if(lowercase.equals(Strings.joinInts3(0x706, 0xa, 0x3a))) {
				return new BlockCipherAdapter();
			}
			if(lowercase.equals(Strings.joinInts3(0x710, 0xa, 0x2))) {
				return new BlockCipherWrapper();
			}
			if(lowercase.equals(Strings.joinInts3(0x71a, 0xd, 0x4d))) {
				return new DefaultHeader();
			}
			
			// The message uses the hyphen-stripped name with its original case, e.g. "FooBar" for
			// input "Foo-Bar", combined with text from the two StringBuilderUtil calls.
			throw new CodecException(StringBuilderUtil.appendCode(0x74f, 0x10, 0x2b, StringBuilderUtil.appendCodeAndString(0x727, 0x28, 0x31, new StringBuilder(), strippped)));
		}
		catch(final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public String getName() {
		return PROVIDER_NAME;
	}

	/**
	 * Lowercases only and strips no hyphens, so "A-B" cannot match a constant written without the
	 * hyphen. Five alternative names in one branch all lead to EdDsaSigner.
	 */
	@Override
	public ArrayHolder openStore(final String name) {
		try {
			final String lowercase = name.toLowerCase();
			if(lowercase.equals(Strings.joinInts3(0x570, 0x3, 0x3a))) {
				return new RsaEngine();
			}
			if(lowercase.equals(Strings.joinInts3(0x573, 0x3, 0x69))) {
				return new DsaSignatureEngine();
			}
			if(lowercase.equals(Strings.joinInts3(0x576, 0x7, 0x26))) {
				return new DhKeyParams();
			}
			if(lowercase.equals(Strings.joinInts3(0x57d, 0x3, 0x38)) || lowercase.equals(Strings.joinInts3(0x580, 0x5, 0x56)) || lowercase.equals(Strings.joinInts3(0x585, 0x4, 0x79)) || lowercase.equals(Strings.joinInts3(0x589, 0x5, 0x60)) || lowercase.equals(Strings.joinInts3(0x58e, 0x5, 0x60))) {
				final EdDsaSigner signer = new EdDsaSigner();
				// The signer's disposed flag is set to false before it is handed out, so the
				// caller receives it in the not-disposed state.
				signer.disposed = false;
				return signer;
			}
			
			// This message carries the name exactly as the caller passed it, not the lowercased
			// form.
			throw new CodecException(StringBuilderUtil.appendCode(0x5bb, 0x10, 0x4d, StringBuilderUtil.appendCodeAndString(0x593, 0x28, 0x31, new StringBuilder(), name)));
		}
		catch(final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Declares CodecException directly instead of catching and going through sneakyThrow. A null
	 * name fails at toLowerCase with a NullPointerException before any branch runs.
	 */
	@Override
	public ByteSink openReader(final String name) throws CodecException {
		final String lowercase = name.toLowerCase();
		if(lowercase.equals(Strings.joinInts3(0x75f, 0x3, 0x1a))) {
			return new BufferedByteSink();
		}
		if(lowercase.equals(Strings.joinInts3(0x762, 0x3, 0x76))) {
			return new ArrayByteSink();
		}
		if(lowercase.equals(Strings.joinInts3(0x765, 0x9, 0x33))) {
			return new SeededRandomGenerator();
		}
		
		// The message keeps the caller's original spelling of the name.
		throw new CodecException(StringBuilderUtil.appendCode(0x799, 0x10, 0x64, StringBuilderUtil.appendCodeAndString(0x76e, 0x2b, 0x38, new StringBuilder(), name)));
	}
	
	/**
	 * This is the largest lookup table, and several branches accept two aliases for one class.
	 * Checks run top to bottom, so a name accepted by an earlier branch never reaches a later one.
	 */
	@Override
	public CipherEngine2 openWriter(final String name) throws CodecException {
		final String lowercase = name.toLowerCase();
		if(lowercase.equals(Strings.joinInts3(0x7a9, 0x3, 0x15))) {
			return new AesCipher();
		}
		if(lowercase.equals(Strings.joinInts3(0x7ac, 0x4, 0x10)) || lowercase.equals(Strings.joinInts3(0x7b0, 0x9, 0x33))) {
			return new Cipher192Spec();
		}
		if(lowercase.equals(Strings.joinInts3(0x7b9, 0x3, 0x3c))) {
			return new IntCipherRound();
		}
		if(lowercase.equals(Strings.joinInts3(0x7bc, 0x3, 0x54))) {
			return new WordCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x7bf, 0x5, 0x23)) || lowercase.equals(Strings.joinInts3(0x7c4, 0x7, 0x7c))) {
			return new AliasedCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x7cb, 0x8, 0x6d))) {
			return new BlockCipherParams();
		}
		if(lowercase.equals(Strings.joinInts3(0x7d3, 0x7, 0x24))) {
			return new StandardCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x7da, 0x4, 0x35))) {
			return new CompactCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x7de, 0x3, 0x29)) || lowercase.equals(Strings.joinInts3(0x7e1, 0x7, 0x66))) {
			return new CipherSpec2();
		}
		if(lowercase.equals(Strings.joinInts3(0x7e8, 0x3, 0x21))) {
			return new TeaCipher();
		}
		if(lowercase.equals(Strings.joinInts3(0x7eb, 0x4, 0x2f)) || lowercase.equals(Strings.joinInts3(0x7ef, 0x8, 0x63))) {
			return new TeaCipher2();
		}
		if(lowercase.equals(Strings.joinInts3(0x7f7, 0x5, 0x34)) || lowercase.equals(Strings.joinInts3(0x7fc, 0x11, 0x6c))) {
			return new ExtendedCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x80d, 0x8, 0x6))) {
			return new RoundCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x815, 0x7, 0x0))) {
			return new KeyedCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x81c, 0x7, 0x58))) {
			return new LayeredCipherEngine();
		}
		if(lowercase.equals(Strings.joinInts3(0x823, 0x8, 0x49))) {
			return new HashSpec();
		}
		if(lowercase.equals(Strings.joinInts3(0x82b, 0x11, 0x79))) {
			return new GcmBlockCipher();
		}
		if(lowercase.equals(Strings.joinInts3(0x83c, 0x7, 0x3c))) {
			return new BlockHandle();
		}
		
		throw new CodecException(StringBuilderUtil.appendCode(0x86a, 0x10, 0x79, StringBuilderUtil.appendCodeAndString(0x843, 0x27, 0x55, new StringBuilder(), name)));
	}
	
	/**
	 * Digest lookup, also used by createEncoder. Branches accept one to three aliases each, and
	 * the first equal constant decides which class is returned.
	 */
	@Override
	public StreamWriter createStream(final String name) {
		try {
			final String lowercase = name.toLowerCase();
			if(lowercase.equals(Strings.joinInts3(0x5cb, 0x4, 0x24)) || lowercase.equals(Strings.joinInts3(0x5cf, 0x5, 0x44))) {
				return new Sha1Digest();
			}
			if(lowercase.equals(Strings.joinInts3(0x5d4, 0x3, 0x13))) {
				return new CompactDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x5d7, 0x3, 0x45))) {
				return new HashDigest128();
			}
			if(lowercase.equals(Strings.joinInts3(0x5da, 0x3, 0xd))) {
				return new Md5Digest();
			}
			if(lowercase.equals(Strings.joinInts3(0x5dd, 0x7, 0x64))) {
				return new CascadeCipher();
			}
			if(lowercase.equals(Strings.joinInts3(0x5e4, 0x6, 0x62)) || lowercase.equals(Strings.joinInts3(0x5ea, 0x7, 0x39))) {
				return new Digest224Engine();
			}
			if(lowercase.equals(Strings.joinInts3(0x5f1, 0x6, 0x1f)) || lowercase.equals(Strings.joinInts3(0x5f7, 0x7, 0x70))) {
				return new Sha256Digest();
			}
			if(lowercase.equals(Strings.joinInts3(0x5fe, 0x6, 0xd)) || lowercase.equals(Strings.joinInts3(0x604, 0x7, 0x59))) {
				return new WideDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x60b, 0x6, 0x15)) || lowercase.equals(Strings.joinInts3(0x611, 0x7, 0x10))) {
				return new LargeDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x618, 0xa, 0x7)) || lowercase.equals(Strings.joinInts3(0x622, 0xb, 0x62))) {
				return new VariantDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x62d, 0xa, 0x53)) || lowercase.equals(Strings.joinInts3(0x637, 0xb, 0x2c))) {
				return new LongStateHash();
			}
			// The only branch in this method with three aliases; any of them yields a new
			// MultiAliasDigest.
			if(lowercase.equals(Strings.joinInts3(0x642, 0x9, 0x5b)) || lowercase.equals(Strings.joinInts3(0x64b, 0xa, 0x46)) || lowercase.equals(Strings.joinInts3(0x655, 0x5, 0x28))) {
				return new MultiAliasDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x65a, 0x8, 0x15)) || lowercase.equals(Strings.joinInts3(0x662, 0x8, 0x65))) {
				return new HashParameters();
			}
			if(lowercase.equals(Strings.joinInts3(0x66a, 0x8, 0x19)) || lowercase.equals(Strings.joinInts3(0x672, 0x8, 0x7))) {
				return new PairedDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x67a, 0x8, 0x32)) || lowercase.equals(Strings.joinInts3(0x682, 0x8, 0x49))) {
				return new Digest384Engine();
			}
			if(lowercase.equals(Strings.joinInts3(0x68a, 0x8, 0x4a)) || lowercase.equals(Strings.joinInts3(0x692, 0x8, 0x5a))) {
				return new Keccak();
			}
			if(lowercase.equals(Strings.joinInts3(0x69a, 0x8, 0x44))) {
				return new KeccakDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x6a2, 0x8, 0x2a))) {
				return new AlternateDigest();
			}
			if(lowercase.equals(Strings.joinInts3(0x6aa, 0x7, 0x8))) {
				return new SimpleDigest();
			}
			
			// Reached only when no branch matched. The catch block below catches this
			// CodecException and rethrows it unchanged.
			throw new CodecException(StringBuilderUtil.appendCode(0x6d3, 0x10, 0x33, StringBuilderUtil.appendCodeAndString(0x6b1, 0x22, 0x1f, new StringBuilder(), name)));
		}
		catch(final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// Because of erasure, the cast to T does no runtime check, so the original throwable
		// object is thrown as is with its stack trace. The RuntimeException return type only lets
		// callers write throw sneakyThrow(...) so the compiler sees that path end.
		throw (T)thrown;
	}

}
