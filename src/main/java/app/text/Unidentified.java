/*
 * Defines registry classes whose construction always throws the CodecException built by
 * Unidentified.fail, naming the concrete subclass, so no instance of them ever exists. The three
 * abstract bases give the method shapes their supertypes need, with empty or null-returning
 * bodies. Those bodies are never reached because construction fails first.
 */
package app.text;

/**
 * Registry entries (AlgorithmProvider's names, ModeCipherAlgorithm of the JCE registries) whose
 * class is not in this tree and whose algorithm nothing in the tree identifies. The name lookups
 * reach them; constructing one fails with CodecException naming the class.
 */
final class Unidentified {
    private Unidentified() {
    }

    static CodecException fail(Object entry) {
        // getSimpleName names the concrete subclass, so constructing CompactDigest reports
        // "CompactDigest".
        return new CodecException("no engine in this build: " + entry.getClass().getSimpleName());
    }
}

abstract class UnidentifiedMac extends BlockCipher {
    UnidentifiedMac() {
        // Throwing in the base constructor makes every subclass fail, because Java runs this
        // constructor before the subclass's own.
        throw Unidentified.fail(this);
    }

    public void init(byte[] key) {
    }

    public void update(byte[] input, int offset, int length) {
    }

    public byte[] digest() {
        return output;
    }

    public void reset() {
    }
}

abstract class UnidentifiedDigest extends StreamWriter {
    UnidentifiedDigest() {
        throw Unidentified.fail(this);
    }

    public void update(byte[] input, int offset, int length) {
    }

    public byte[] digest() {
        return output;
    }

    public void reset() {
    }
}

abstract class UnidentifiedCipher extends CipherEngine2 {
    UnidentifiedCipher() {
        throw Unidentified.fail(this);
    }

    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return null;
    }

    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return null;
    }
}

/**
 * The key is never stored; the implicit super() call throws first.
 */
class ParameterizedBlockCipher extends UnidentifiedMac { ParameterizedBlockCipher(byte[] key) { } }
// AlgorithmProvider named these two BlockCipherEngine and BlockCipherCore, which are 3DES and Rijndael engines
class RegistryMac1 extends UnidentifiedMac { }
class RegistryMac2 extends UnidentifiedMac { }
class BlockCipherAdapter extends UnidentifiedMac { }
class BlockCipherWrapper extends UnidentifiedMac { }
class DefaultHeader extends UnidentifiedMac { }

class CompactDigest extends UnidentifiedDigest { }
class MultiAliasDigest extends UnidentifiedDigest { }
class AlternateDigest extends UnidentifiedDigest { }
class SimpleDigest extends UnidentifiedDigest { }

/**
 * These ByteSink subclasses throw in their own constructors, after ByteSink's constructor has run.
 */
class BufferedByteSink extends ByteSink { BufferedByteSink() { throw Unidentified.fail(this); } }
class ArrayByteSink extends ByteSink { ArrayByteSink() { throw Unidentified.fail(this); } }

class WordCipherEngine extends UnidentifiedCipher { }
class AliasedCipherEngine extends UnidentifiedCipher { }
class StandardCipherEngine extends UnidentifiedCipher { }
class CompactCipherEngine extends UnidentifiedCipher { }
class ExtendedCipherEngine extends UnidentifiedCipher { }
class RoundCipherEngine extends UnidentifiedCipher { }
class KeyedCipherEngine extends UnidentifiedCipher { }
class LayeredCipherEngine extends UnidentifiedCipher { }
/**
 * As with the others, construction throws before encodeMode or memLevel can be set.
 */
class BlockHandle extends UnidentifiedCipher {
    int encodeMode;
    int memLevel;

    void setMemLevel(int level) {
        memLevel = level;
    }
}
class ModeCipherAlgorithm extends UnidentifiedCipher { ModeCipherAlgorithm(String name, String provider) { } }
