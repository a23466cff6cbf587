package nts;

/**
 * What Bytes.exportKey returns for an ElGamal/DH key.
 */
public class KeyPairHolder {
}
