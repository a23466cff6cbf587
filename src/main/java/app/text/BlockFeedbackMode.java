/*
 * Runs the data paths of several block cipher modes on top of one abstract primitive, nextBlock,
 * which transforms the shared pending buffer in place. Each process method moves input through
 * pending, calls nextBlock, and combines the result with the input, the iv register or both. Most
 * of them copy iv into pending at the start and write the updated register back to iv at the end,
 * so the next call continues the same stream. doFinal checks the input, sends it through
 * processCtr, processBlocks or a two-block tail path, and strips padding.
 */
package app.text;

public abstract class BlockFeedbackMode extends AbstractBlockMode {
    /**
     * Every process method reads the result back out of pending right after this call, so
     * implementations must transform pending in place.
     */
    public abstract void nextBlock() throws CodecException;
    public BlockFeedbackMode(byte[] key, int keyOff, int keyLen, int ivLen, int ivOff, int ivSize) {
        super(key, keyOff, keyLen, ivLen, ivOff, ivSize);
    }

    /**
     * Blocks are handled one at a time with no chaining: each is copied into pending, transformed
     * and written out, and iv is never touched, so equal input blocks give equal output blocks.
     */
    @Override
    public void processCfb(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        while (len > 0) {
            System.arraycopy(in, i, pending, 0, blockSize);
            i += blockSize;
            nextBlock();
            System.arraycopy(pending, 0, out, i2, blockSize);
            i2 += blockSize;
            len -= blockSize;
        }
    }

    // keystream is produced from the counter held in iv, which is incremented after each block;
    // counter keeps the place inside the last keystream block between calls
    @Override
    public void processOfb(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        while (len > 0) {
            // The counter in iv is copied into pending so nextBlock() transforms a copy and iv
            // keeps the counter value; a block partly used by the previous call is used up first.
            if (counter == 0) {
                System.arraycopy(iv, 0, pending, 0, blockSize);
                nextBlock();
            }
            // The last block may be partial; for example, with len 20 and blockSize 16 the second
            // pass uses only 4 keystream bytes, and the next call goes on from the fifth.
            int bytes = Math.min(len, blockSize - counter);
            for (int k = 0; k < bytes; k++) {
                out[i2++] = (byte) (pending[counter + k] ^ in[i++]);
            }
            len -= bytes;
            // counter wraps to 0 once a keystream block is used up; for example, with blockSize
            // 16, counter 12 and 4 bytes, (12 + 4) % 16 = 0.
            counter = (counter + bytes) % blockSize;
            if (counter == 0) {
                // The counter in iv advances only after all blockSize bytes of its keystream block
                // are used, so a stream split across calls gets the same keystream as one call.
                incrementCounter(iv);
            }
        }
    }

    // byte-wise feedback: each input byte is shifted into the register
    @Override
    public void processOfbBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws CodecException {
        // prev keeps the register from before nextBlock overwrites pending, because the next
        // register is built from prev, not from the transformed block.
        System.arraycopy(iv, 0, pending, 0, blockSize);
        byte[] prev = new byte[blockSize];
        while (len > 0) {
            System.arraycopy(pending, 0, prev, 0, blockSize);
            nextBlock();
            // The input byte is read into a local before out is written, so the fed-back byte is
            // still the input when in and out are the same array at the same offset.
            byte inByte = in[off];
            out[outOff] = (byte) (pending[0] ^ inByte);
            --len;
            ++off;
            ++outOff;
            // The register moves one byte left and the input byte goes at the end; with blockSize
            // 16, r0..r15 becomes r1..r15 followed by the input byte.
            pending[blockSize - 1] = inByte;
            System.arraycopy(prev, 1, pending, 0, blockSize - 1);
        }
        System.arraycopy(pending, 0, iv, 0, blockSize);
    }

    /**
     * The whole input is transformed by a single nextBlock call. pending is resized to exactly
     * len, reallocated only when its length differs, and keeps that length afterwards.
     */
    @Override
    public void processCtr(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        if (pending == null || pending.length != len) {
            pending = new byte[len];
        }
        System.arraycopy(in, i, pending, 0, len);
        nextBlock();
        System.arraycopy(pending, 0, out, i2, len);
    }

    // byte-wise feedback: each keystream byte is shifted into the register
    @Override
    public void processCbcEncrypt(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        // This works like processOfbBlocks, but the byte fed back is the keystream byte pending[0]
        // and not the input, so the keystream never depends on the data.
        System.arraycopy(iv, 0, pending, 0, blockSize);
        byte[] prev = new byte[blockSize];
        while (len > 0) {
            System.arraycopy(pending, 0, prev, 0, blockSize);
            nextBlock();
            out[i2] = (byte)(pending[0] ^ in[i]);
            --len;
            // This must run before the arraycopy, which overwrites pending[0]; the register
            // r0..r15 becomes r1..r15 followed by the keystream byte.
            pending[blockSize - 1] = pending[0];
            System.arraycopy(prev, 1, pending, 0, blockSize - 1);
            ++i2;
            ++i;
        }
        System.arraycopy(pending, 0, iv, 0, blockSize);
    }

    @Override
    public void processCbcDecrypt(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        // Each pass transforms the register and then refills it with the input bytes, so the next
        // keystream block comes from this block of input.
        System.arraycopy(iv, 0, pending, 0, blockSize);
        while (len > 0) {
            nextBlock();
            // A short last block replaces only its first len bytes; the rest of pending keeps
            // keystream bytes, and that mix is what goes to iv.
            int limit = len < blockSize ? len : blockSize;
            for (int k = 0; k < limit; k++) {
                // temp keeps the keystream byte because pending[k] is overwritten with the input
                // byte that feeds the next register.
                byte temp = pending[k];
                pending[k] = in[i++];
                out[i2++] = (byte) (temp ^ pending[k]);
                len--;
            }
        }
        System.arraycopy(pending, 0, iv, 0, blockSize);
    }

    @Override
    public void processCfb8(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        // No input is mixed into the register, so the keystream depends only on the starting iv
        // and nextBlock.
        System.arraycopy(iv, 0, pending, 0, blockSize);
        while (len > 0) {
            nextBlock();
            // Keystream bytes past a short last block are dropped; iv gets the whole transformed
            // block, so the next call starts from a fresh block.
            int bytes = len < blockSize ? len : blockSize;
            for (int l = 0; l < bytes; l++) {
                out[i2++] = (byte) (pending[l] ^ in[i++]);
                len--;
            }
        }
        System.arraycopy(pending, 0, iv, 0, blockSize);
    }

    @Override
    public void processEcb(byte[] in, int i, int len, byte[] out, int i2) throws CodecException {
        // Each output block is the transformed input block XORed with iv, and iv then takes that
        // input block, chaining each block to the one before.
        while (len > 0) {
            System.arraycopy(in, i, pending, 0, blockSize);
            nextBlock();
            for (int k = 0; k < blockSize; k++) {
                // iv[k] is used before it is overwritten, and out is written only after the loop,
                // so input bytes are all read first.
                pending[k] = (byte) (pending[k] ^ iv[k]);
                iv[k] = in[i++];
            }
            System.arraycopy(pending, 0, out, i2, blockSize);
            i2 += blockSize;
            len -= blockSize;
        }
    }

    /**
     * Paths: processCtr once finished is set, a two-block tail path for mode 5, or processBlocks
     * plus padding removal. Any Throwable is rethrown as the same object, unwrapped, although
     * doFinal declares none.
     */
    @Override
    public byte[] doFinal(byte[] in, int i, int len) {
        try {

            if (i + len > in.length) {
                throw new Exception(Strings.fetchFourth(390, 58, 113));
            }
            if (finished) {
                byte[] op2 = new byte[len];
                processCtr(in, i, len, op2, 0);
                return op2;
            }
            // The return value of processBuffered counts the bytes of result that go to the front
            // of the output. The tail must hold more than one block and at most two, so that the
            // copy length 2*blockSize - bufferLength is not negative.
            if (mode == 5) {
                byte[] result = new byte[bufferLength + len];
                int paddingLen = processBuffered(in, i, len, result, 0);
                if (bufferLength <= blockSize) {
                    throw new Exception(Strings.fetchFourth(334, 56, 67));
                }

                // the buffered tail is processed with its last two blocks swapped
                byte[] originalIV = new byte[blockSize];
                // iv becomes the tail bytes zero-filled to a block. processEcb then XORs the first
                // buffered block with it and also changes iv, which is why the saved value is
                // restored afterwards.
                System.arraycopy(iv, 0, originalIV, 0, blockSize);
                System.arraycopy(buffer, blockSize, iv, 0, bufferLength - blockSize);
                for (int loop = bufferLength - blockSize; loop < blockSize; loop++) {
                    iv[loop] = (byte) 0;
                }

                byte[] processedBlocks = new byte[blockSize];
                processEcb(buffer, 0, blockSize, processedBlocks, 0);

                System.arraycopy(originalIV, 0, iv, 0, blockSize);
                byte[] buff2 = new byte[blockSize];
                // With blockSize 16 and bufferLength 20, buff2 is the 4 tail bytes followed by
                // bytes 4..15 of processedBlocks.
                System.arraycopy(buffer, blockSize, buff2, 0, bufferLength - blockSize);
                System.arraycopy(processedBlocks, bufferLength - blockSize, buff2, bufferLength - blockSize, 2 * blockSize - bufferLength);

                byte[] final2Blocks = new byte[blockSize];
                processEcb(buff2, 0, blockSize, final2Blocks, 0);


                // The output is the processBuffered bytes, then final2Blocks, then the first
                // bufferLength - blockSize bytes of processedBlocks; with the numbers above that
                // is 16 bytes followed by 4.
                byte[] opb = new byte[bufferLength + paddingLen];
                System.arraycopy(result, 0, opb, 0, paddingLen);
                System.arraycopy(final2Blocks, 0, opb, paddingLen, blockSize);
                System.arraycopy(processedBlocks, 0, opb, paddingLen + blockSize, bufferLength - blockSize);

                return opb;
            }
            byte[] op;
            // Apart from mode 3, and modes 4 and 6 with padding 1, input must be block-aligned.
            if ((mode != 3)
                    && (mode != 4 && mode != 6 || padding != 1)
                    && (len % blockSize != 0)) {
                throw new Exception(Strings.fetchFourth(448, 44, 2));
            }

            byte[] bits = new byte[len];


            processBlocks(in, i, len, bits, 0);

            // strip padding according to the padding scheme
            if (mode != 3) {
                int paddingLen = 0;

                // Trailing zero bytes are counted: for data ending 7, 0, 0 the loop reaches 3 at
                // the 7 and steps back to 2. If every byte is zero, the result is empty.
                if (padding == 3) {
                    while (len > paddingLen) {
                        if (bits[len - ++paddingLen] == 0) {
                            continue;
                        }
                        --paddingLen;
                        break;
                    }
                } else if (padding == 2 || padding == 4 || padding == 5) {
                    // The last byte gives the count. It is signed, so values of 128 and up read as
                    // negative and fail the range check; other padding values strip nothing.
                    paddingLen = bits[len - 1];
                }
                if (paddingLen < 0 || paddingLen > len) {
                    throw new CodecException(Strings.fetchFourth(492, 69, 63));
                }

                // A count of 0 returns bits itself, without copying.
                if (paddingLen > 0) {
                    op = new byte[len - paddingLen];
                    System.arraycopy(bits, 0, op, 0, len - paddingLen);

                    return op;
                }
            }

            return bits;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so no throws clause is needed, and the
     * erased cast throws the original object; writing throw before the call only ends the branch
     * for the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    public void setup(byte[] key, byte[] iv, byte[] prev, int mode) {
    }
}
