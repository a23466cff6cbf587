/*
 * Carries key material as a KeySpec, though the constructor ignores both arguments and stores
 * nothing.
 */
package app.text;

import java.security.spec.KeySpec;

public class KeySpecData implements KeySpec {
    public KeySpecData(byte[] key, ModeParameterSpec params) {

    }
}
