/*
 * Encrypts or decrypts a byte range of data in place with AES in CCM form, keeping the
 * authentication tag in p.mac. processCcm checks the nonce, the tag buffer and the message length,
 * then builds a counter block from the nonce. One encryptor or decryptor transforms the tag block
 * first and the data after it, so both directions use blocks in the same order. computeMac formats
 * the first block, the length-prefixed and zero-padded associated data and the message through a
 * separate AES instance, and returns the raw tag. processCcm always takes that tag over plaintext:
 * before encrypting and after decrypting.
 */
package app.text;

import lombok.SneakyThrows;

public class CcmCipher extends AeadBase {

    @SneakyThrows
    public static void processCcm(AeadParams p, byte[] data, int offset, int inLen, boolean encrypt) {
        // A nonce of 7 to 13 bytes leaves a length field of 8 to 2 bytes in the 15 bytes after the
        // flags byte.
        if (p.nonce == null || p.nonce.length < 7 || p.nonce.length > 13) {
            throw new CodecException(StringTable2.joinIntsToText(0, 14, 85));
        }
        // p.mac must already be allocated at exactly macLength bytes, since encryption copies the
        // tag into it and decryption reads it.
        if (p.mac == null || p.mac.length != p.macLength) {
            throw new CodecException(StringTable2.joinIntsToText(14, 23, 127));
        }
        int lenOfLen = 15 - p.nonce.length;
        // The message length must fit in lenOfLen bytes: a 13-byte nonce gives lenOfLen 2, so
        // inLen must stay below 65536. With 4 or more bytes any non-negative int fits, so the
        // check is skipped.
        if (lenOfLen < 4 && inLen >= 1 << (lenOfLen * 8)) {
            throw new CodecException(StringTable2.joinIntsToText(37, 22, 99));
        }
        byte[] iv = new byte[16];
        // The flags byte of the counter block holds lenOfLen - 1 and the nonce follows it; the
        // trailing counter bytes start at zero.
        iv[0] = (byte) (lenOfLen - 1 & 7);
        System.arraycopy(p.nonce, 0, iv, 1, p.nonce.length);
        CipherEngine2 cipher = new AesCipher();
        cipher.setKey(p.key);
        cipher.setIv(iv);
        cipher.mode = 6;
        cipher.padding = 1;
        // A second AES instance under the same key serves only the tag, so its state never mixes
        // with the data cipher.
        BufferedCipher macCipher = new BufferedCipher(new AesCipher(), p.key);
        macCipher.reset();
        int blockSize = cipher.blockBits / 8;
        if (encrypt) {
            Transformer crypto = cipher.createEncryptor();
            // The tag must be taken over the plaintext before the loop below overwrites data.
            byte[] macBytes = computeMac(p, macCipher, data, offset, inLen);
            try {
                // The whole tag block is transformed before any data, so it takes the first cipher
                // block, and the decrypt path mirrors this with bufTag. Only the first macLength
                // bytes are kept.
                crypto.transform(macBytes, 0, macBytes.length, macBytes, 0);
            } catch (Exception e) {
                throw new CodecException(e.toString());
            }
            System.arraycopy(macBytes, 0, p.mac, 0, p.macLength);
            // Full blocks are transformed in place until at most one block remains, and that block
            // goes to doFinal. With inLen 40, offsets 0 and 16 are processed and 8 bytes remain;
            // inLen 32 leaves a full 16, and inLen 0 leaves nothing.
            int i = offset;
            int i2;
            while (true) {
                i2 = offset + inLen;
                if (i >= i2 - blockSize) {
                    break;
                }
                try {
                    crypto.transform(data, i, macBytes.length, data, i);
                    i += blockSize;
                } catch (Exception e2) {
                    throw new CodecException(e2.toString());
                }
            }
            int remaining = i2 - i;
            // The tail is copied into a zeroed block so doFinal sees a whole block; only the
            // remaining bytes of its result are written back.
            byte[] inBlock = remaining > 0 ? new byte[blockSize] : new byte[0];
            if (remaining > 0) {
                System.arraycopy(data, i, inBlock, 0, remaining);
            }
            byte[] result;
            try {
                result = crypto.doFinal(inBlock, 0, inBlock.length);
            } catch (Exception ex) {
                throw new CodecException(ex.toString());
            }
            System.arraycopy(result, 0, data, i, remaining);
            return;
        }
        Transformer crypto2 = cipher.createDecryptor();
        // The received tag is zero-padded to a block and transformed first, matching the encrypt
        // order, so bufTag holds the raw tag to compare.
        byte[] bufTag = new byte[blockSize];
        try {
            System.arraycopy(p.mac, 0, bufTag, 0, p.macLength);
            crypto2.transform(bufTag, 0, blockSize, bufTag, 0);
            // transform reports how many bytes it handled; the rest goes through a zero-padded
            // final block, and only those bytes are copied back.
            int updLen = crypto2.transform(data, offset, inLen, data, offset);
            int finalData = offset + updLen;
            int remaining2 = (inLen + offset) - finalData;
            byte[] finalBlock = new byte[blockSize];
            System.arraycopy(data, finalData, finalBlock, 0, remaining2);
            byte[] result2 = crypto2.doFinal(finalBlock, 0, blockSize);
            System.arraycopy(result2, 0, data, finalData, remaining2);
        } catch (Exception ex2) {
            throw new CodecException(ex2.toString());
        }
        // The tag is recomputed over the now-decrypted data. A mismatch in any of the first
        // macLength bytes throws, after data already holds the plaintext.
        byte[] macBytes2 = computeMac(p, macCipher, data, offset, inLen);
        boolean ok = true;
        for (int i3 = 0; i3 < p.macLength; i3++) {
            if (macBytes2[i3] != bufTag[i3]) {
                ok = false;
            }
        }
        if (!ok) {
            throw new CodecException(StringTable2.joinIntsToText(59, 31, 88));
        }
    }

    /**
     * Feeds the first block, then the associated data encoding, then the message to macCipher, and
     * returns macCipher.output after doFinal. The caller passes a macCipher that was reset.
     */
    public static byte[] computeMac(AeadParams p, BufferedCipher macCipher, byte[] data, int offset, int inLen) throws CodecException {
        byte[] firstBlock = new byte[16];
        boolean hasAdData = p.aad != null && p.aad.length > 0;
        if (hasAdData) {
            firstBlock[0] = (byte) (firstBlock[0] | 0x40);
        }
        // Bits 3 to 5 hold (macLength - 2) / 2, so an 8-byte tag stores 3; bits 0 to 2 hold
        // lenOfLen - 1, so a 12-byte nonce stores 2.
        firstBlock[0] = (byte) (firstBlock[0] | (byte) (((p.macLength - 2) / 2 & 7) << 3));
        firstBlock[0] = (byte) (firstBlock[0] | (byte) ((15 - p.nonce.length - 1) & 7));
        System.arraycopy(p.nonce, 0, firstBlock, 1, p.nonce.length);
        // The message length is written big-endian from index 15 backwards: inLen 300 puts 0x2C at
        // index 15 and 0x01 at index 14.
        int i = 1;
        int n = inLen;
        while (n > 0) {
            firstBlock[16 - i] = (byte) (n & 0xff);
            n >>>= 8;
            i++;
        }
        macCipher.update(firstBlock, 0, firstBlock.length);
        if (hasAdData) {
            int adDataOffset;
            // Lengths below 65280 get a 2-byte prefix; larger ones get the marker bytes 0xFF 0xFE
            // followed by a 4-byte length.
            if (p.aad.length < 65280) {
                macCipher.writeByte((byte) (p.aad.length >> 8));
                macCipher.writeByte((byte) p.aad.length);
                adDataOffset = 2;
            } else {
                macCipher.writeByte((byte) -1);
                macCipher.writeByte((byte) -2);
                macCipher.writeByte((byte) (p.aad.length >> 24));
                macCipher.writeByte((byte) (p.aad.length >> 16));
                macCipher.writeByte((byte) (p.aad.length >> 8));
                macCipher.writeByte((byte) p.aad.length);
                adDataOffset = 6;
            }
            macCipher.update(p.aad, 0, p.aad.length);
            // Prefix plus data are padded to a 16-byte boundary: 20 bytes of aad with a 2-byte
            // prefix give 22 % 16 = 6, so 10 zero bytes follow.
            int len = (p.aad.length + adDataOffset) % 16;
            if (len != 0) {
                for (int toPad = len; toPad != 16; toPad++) {
                    macCipher.writeByte((byte) 0);
                }
            }
        }
        macCipher.doFinal(data, offset, inLen);
        return macCipher.output;
    }
}
