/*
 * Decodes one input, checks its integrity and writes out the payload it carries. run opens the
 * input and output streams, reads all input text and calls loadInput to fill the shared context
 * block. loadInput uses applyConfig to decode the header into the config, the entries list and the
 * key. verifyPayload then checks the digest or signature according to the configured kind, and the
 * payload is written only when that check passes. closeStreams always runs last and closes only
 * the streams this session owns.
 */
package app.text;

import nts.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Reads an encoded input, parses its header configuration, checks the
 * payload against its digest or signature and writes the payload to the
 * output stream.
 *
 * <p>The input is either split into a header, a payload and an optional
 * digest part, or parsed as a structured document holding the same parts.
 * The header's entries are recorded in {@code entries} and reported to the
 * {@link CodecListener}.</p>
 */
public class CodecSession extends Flags {

	/**
	 * Append the configuration, a period separator and the encoded payload
	 * bytes to a target buffer.
	 *
	 * @param ctx   parsed header state
	 * @param out the target buffer; not cleared on entry
	 */
	public static void appendHeader(CodecBlock ctx, ByteSink out) {
		// The config is written first and then the separator, so the same config and payload
		// always give the same bytes; verifyPayload checks the digest against this output.
		ctx.config.writeTo(out);
		out.appendChar('.');
		// All of the payload is compressed, from offset 0 to its full length, and appended after
		// the separator.
		ChallengeHelper.compressBytes(ctx.payload.asBytes(), 0, ctx.payload.length(), out);
	}
	
	/**
	 * Set by applyConfig from the first token of a certificate entry; the certificate and codec
	 * kinds throw code 205 while it is null.
	 */
	public CertificateChain key = null;
	/**
	 * Cleared on every applyConfig call, so it holds only the entries of the most recent header.
	 */
	public Vector entries = new Vector<>();
	/**
	 * Set by run: true for streams run opens itself, otherwise taken from the matching
	 * closeXOnExit flag; closeStreams closes a stream only when its flag is true.
	 */
	public boolean ownsInput = false, ownsOutput = false;
	/**
	 * A caller may set either stream before run; when one is null, run opens a file or an
	 * in-memory stream in its place.
	 */
	public InputStream input = null;
	public OutputStream output = null;
	/**
	 * Receives entry, completion and error callbacks; stays null unless the constructor's client
	 * implements CodecListener.
	 */
	public CodecListener listener = null;

	/**
	 * Key material for the keyed-digest kinds (0 to 2).
	 */
	public DataSource workBytes = new DataSource();
	
	/**
	 * Kind accepted without consulting {@link #keyString} when key checking
	 * is enabled.
	 */
	public int expectedId;
	
	/**
	 * Input form: 0 for the split form, 1 or 2 for the structured form.
	 */
	public int keyType;
	
	/**
	 * Optional comma-separated list of names accepted when key checking is
	 * enabled and the kind does not match {@link #expectedId}.
	 */
	public ByteSink keyString = new ByteSink();
	
	/**
	 * Passed to transformStream as the offset at which key bytes are derived from workBytes.
	 */
	public int startOffset;
	/**
	 * Defaults to 16, and applyConfig uses it as the flag set for certificate chain validation;
	 * with extra lines present, bit 0x10 is cleared, so 16 becomes 0.
	 */
	public int blockSize;
	public boolean closeInputOnExit;
	public boolean closeOutputOnExit;
	/**
	 * Enables the kind and name check at the start of verifyPayload; false by default.
	 */
	public boolean checkKey;

	/**
	 * When true, the certificate chain carried in the header is validated
	 * before its first certificate is used as the key.
	 */
	public boolean verifyHeader;

	/**
	 * Consulted only by run, when no output stream is set and outputPath names a file that already
	 * exists.
	 */
	public boolean overwrite;

	/**
	 * Filled by loadInput and read by verifyPayload and by run when the payload is written.
	 */
	public CodecBlock context = new CodecBlock();
	public ByteSink inputPath = new ByteSink(), outputPath = new ByteSink();

	/**
	 * Input bytes used when neither {@link #input} nor {@link #inputPath} is
	 * set, and the output bytes collected when no output stream or path is set.
	 */
	public ByteSink inputBuffer = new ByteSink(), outputBuffer = new ByteSink();
	
	/**
	 * Sets every option to its default: block size 16, both close flags true, header verification
	 * on and key checking off.
	 */
	public CodecSession(Object client, Object log) {
		super(log);
		if (client instanceof CodecListener)
			listener = (CodecListener)client;
		inputBuffer.clear();
		outputBuffer.clear();
		inputPath.clear();
		outputPath.clear();
		CodecBlock ctx = context;
		ctx.config.reset();
		ctx.payload.clear();
		ctx.digest.clear();
		workBytes.clear();
		this.entries.clear();
		this.expectedId = 0;
		overwrite = false;
		ownsInput = ownsOutput = false;
		this.key = null;
		this.keyType = 0;
		startOffset = 0;
		blockSize = 16;
		closeInputOnExit = closeOutputOnExit = true;
		this.checkKey = false;
		this.verifyHeader = true;
		keyString.clear();
	}



	/**
	 * Gets or sets an option by name.
	 */
	@Override
	public String handleCommand(ParamToken param) {
		// Each option returns its current value as text when the parameter is bare and otherwise
		// stores the parsed value; options that match none of these names go to the superclass.
		if (param.matches(StringTable.joinInts5(0, 17, 99))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(keyType).toString();
			keyType = param.parseIntValue();
		} else if (param.matches(StringTable.joinInts5(17, 16, 101)))
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(checkKey).toString();
			else
				checkKey = param.getBoolValue();
		else if (param.matches(StringTable.joinInts5(33, 24, 61))) {
			if (param.bare)
				return keyString.contents();
			keyString.set(param.value);
		} else if (param.matches(StringTable.joinInts5(57, 17, 42))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(verifyHeader).toString();
			verifyHeader = param.getBoolValue();
		} else if (param.matches(StringTable.joinInts5(74, 9, 115)) && param.bare)
			return StringBuilderUtil.newBuilder("").append(context.config.toString()).toString();
		else if (param.matches(StringTable.joinInts5(83, 28, 57))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(closeInputOnExit).toString();
			closeInputOnExit = param.getBoolValue();
		} else if (param.matches(StringTable.joinInts5(111, 29, 24))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(closeOutputOnExit).toString();
			closeOutputOnExit = param.getBoolValue();
		} else if (param.matches(StringTable.joinInts5(140, 11, 47))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(startOffset).toString();
			startOffset = param.parseIntValue();
		} else if (param.matches(StringTable.joinInts5(151, 16, 98))) {
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(blockSize).toString();
			blockSize = param.parseIntValue();
		} else if (!param.bare && param.matches(StringTable.joinInts5(167, 18, 127))) {
			// Only a parameter that carries a value can add an extra line; a bare one fails this
			// test and falls through to the later names.
			String line = param.value;
			context.config.addExtraLine(line);
		} else if (param.matches(StringTable.joinInts5(185, 11, 111)))
			if (param.bare)
				return context.config.textValue.contents();
			else
				context.config.textValue.set(param.value);
		else if (param.matches(StringTable.joinInts5(196, 24, 46)))
			if (param.bare)
				return StringBuilderUtil.newBuilder("").append(context.config.getCount()).toString();
			else
				context.config.identifier = param.parseIntValue();
		else
			return super.handleCommand(param);
		// After a value is set, an empty string is returned.
		return "";
	}
	
	/**
	 * Errors are passed on to the listener and dropped if there is none.
	 */
	@Override
	public void notifyError(int errorCode, String message) {
		CodecListener cl = listener;
		if (cl != null)
			cl.notifyError(errorCode, message);
	}
	
	/**
	 * Empty text throws code 201. Two or three parts give the split form with keyType 0; any other
	 * count is parsed as a structured document.
	 */
	public final void loadInput(String inputText, CodecBlock ctx) {
		if (inputText.length() <= 0)
			throw new CodecException(201, StringTable.joinInts5(779, 29, 126));

		// forEachChar splits the text into parts; vs.size() selects the form below.
		CharConsumer vs = new CharConsumer();
		ChallengeHelper.forEachChar(inputText, vs);
		if (vs.size() == 2 || vs.size() == 3) {

			keyType = 0;
			String hdr = vs.get(0);
			// The header part is decoded into the config, so entries and key are replaced before
			// the payload is read.
			applyConfig(hdr, ctx.config);
			ctx.payload.clear();
			ChallengeHelper.writeStringBytes(vs.get(1), ctx.payload);
			// A digest is stored only when there is a third part; with two parts, ctx.digest keeps
			// its earlier contents.
			if (vs.size() == 3) {
				ctx.digest.clear();
				ChallengeHelper.writeStringBytes(vs.get(2), ctx.digest);
			}
		} else {
			// The session serves as both collaborators of the parser.
			JsonStreamer ni = new JsonStreamer(this, this);
			ni.handleString(StringTable.joinInts5(808, 25, 122));
			ni.setValidateNames(true);
			ni.sourceText = inputText;

			try {
				// Any parse error is rethrown as code 201 with this method's own message.
				ni.parse();
			} catch (CodecException err) {
				throw new CodecException(201, StringTable.joinInts5(833, 29, 21));
			}
			// Whichever of the two entries is present picks keyType 2 or 1 and the entry names
			// read below; if neither is present, code 206 is thrown.
			boolean certResolved = ni.hasEntry(StringTable.joinInts5(862, 15, 95));
			boolean ce2 = ni.hasEntry(StringTable.joinInts5(877, 16, 114));
			if (!certResolved && !ce2)
				throw new CodecException(206, StringTable.joinInts5(996, 34, 3));

			keyType = certResolved ? 2 : 1;

			// After each appendRaw call, the text from getErrorText is copied into the payload and
			// then into the digest.
			ni.appendRaw(StringTable.joinInts5(893, 13, 71));
			ctx.payload.clear();
			ChallengeHelper.writeStringBytes(ni.getErrorText(), ctx.payload);
			ni.appendRaw(certResolved ? StringTable.joinInts5(906, 15, 6) : StringTable.joinInts5(921, 30, 127));
			ctx.digest.clear();
			ChallengeHelper.writeStringBytes(ni.getErrorText(), ctx.digest);

			// The header is applied only when its entry exists; otherwise the config keeps its
			// earlier state.
			if (ni.hasEntry(certResolved ? StringTable.joinInts5(951, 15, 113) : StringTable.joinInts5(966, 30, 14))) {
				applyConfig(ni.getErrorText(), ctx.config);
			}
		}
	}
	
	/**
	 * Decodes a header, stores each of its entries in the matching field of
	 * the configuration, records it in {@code entries} and reports it to the
	 * listener. A certificate chain entry is optionally validated and its
	 * first certificate becomes the key.
	 */
	public final void applyConfig(String cipherMode, CodecConfig decodeContext) {
		ByteSink src = new ByteSink();
		// Entries and config are reset first, so every call replaces the results of the previous
		// header rather than adding to them.
		entries.clear();
		decodeContext.reset();
		decodeContext.rawDescription.set(cipherMode);
		ChallengeHelper.writeStringBytes(cipherMode, src);
		ByteSink pair = new ByteSink();
		JsonStreamer ni = new JsonStreamer(null, new Object());
		ni.sourceText = src.contents();
		ni.setValidateNames(true);
		// The parser runs in mode 3 and in lenient mode, with name validation on.
		ni.setMode(3);
		ni.setLenient(true);
		ni.parse();
		pair.set(StringTable.joinInts5(1030, 9, 122));
		boolean present = ni.hasEntry(pair.contents());
		// Entries are looked up by index: the first under a fixed name, later ones under a prefix
		// plus the index and ']', so the second lookup uses index 2. The loop stops at the first
		// missing index.
		int entryIndex = 1;
		while (present) {
			ByteSink sn = new ByteSink();
			sn.set(ni.getLastValue());
			String text = ni.getErrorText();
			int level = ni.getDepth2();
			// Each entry is recorded and reported to the listener before it is interpreted, so the
			// listener still sees an entry that then causes a throw.
			AbstractSessionDescription.addAttribute(entries, sn.contents(), text, level);
			String name = sn.contents();
			CodecListener cl = listener;
			if (cl != null)
				cl.onEntry(name, text, level);
			if (sn.contentEquals(StringTable.joinInts5(1039, 3, 62))) {
				ByteSink sz = StringBuilderUtil.newRecord(text);
				int kind;
				if (sz.contentEquals(CodecConfig.OPTION_1))
					kind = 0;
				else if (sz.contentEquals(CodecConfig.OPTION_2))
					kind = 1;
				else if (sz.contentEquals(CodecConfig.OPTION_3))
					kind = 2;
				else if (sz.contentEquals(CodecConfig.OPTION_4))
					kind = 3;
				else if (sz.contentEquals(CodecConfig.OPTION_5))
					kind = 4;
				else if (sz.contentEquals(CodecConfig.OPTION_6))
					kind = 5;
				else if (sz.contentEquals(CodecConfig.OPTION_7))
					kind = 6;
				else if (sz.contentEquals(CodecConfig.OPTION_8))
					kind = 7;
				else if (sz.contentEquals(CodecConfig.OPTION_9))
					kind = 8;
				else if (sz.contentEquals(CodecConfig.OPTION_10))
					kind = 9;
				else if (sz.contentEquals(CodecConfig.OPTION_11))
					kind = 10;
				else if (sz.contentEquals(CodecConfig.OPTION_12))
					kind = 11;
				else if (sz.contentEquals(CodecConfig.OPTION_13))
					kind = 12;
				else if (sz.contentEquals(CodecConfig.OPTION_14))
					kind = 13;
				else
					kind = -1;
				// The kind is stored before the check, so after an unknown value the config holds
				// -1 and the exception carries the rejected text.
				decodeContext.kind = kind;
				if (kind == -1) {
					ByteSink err = new ByteSink();
					err.append(StringTable.joinInts5(1042, 22, 40));
					err.append(text);
					throw new CodecException(206, err.contents());
				}
			} else if (sn.contentEquals(StringTable.joinInts5(1064, 3, 111)))
				decodeContext.keyId.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1067, 4, 23)))
				decodeContext.algorithm.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1071, 3, 92)))
				decodeContext.cipher.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1074, 3, 11)))
				decodeContext.password.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1077, 3, 2)))
				decodeContext.setCipher(text);
			else if (sn.contentEquals(StringTable.joinInts5(1080, 3, 30)))
				decodeContext.hashName.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1083, 3, 21))) {
				// verifyHeader and blockSize are read here, so changes made after applyConfig do
				// not affect this validation.
				boolean vi = verifyHeader;
				int verifyFlags = blockSize;

				ByteSink payloadCopy = new ByteSink();
				ByteSink tb2 = new ByteSink();
				ByteSink sbp = new ByteSink();

				String prefix = TextTable.composeTextG(63, 27, 22),
						pfx = TextTable.composeTextG(90, 25, 43);
				// The parser text is saved here and passed back to appendRaw after the token loop,
				// before the outer entry loop looks up its next entry.
				payloadCopy.set(ni.getText());
				ni.appendRaw(TextTable.composeTextG(115, 9, 35));
				boolean haveEntry = ni.hasEntry(TextTable.composeTextG(124, 13, 21));
				decodeContext.tokens.clear();
				// Tokens are looked up by index as well; the first lookup after the fixed first
				// name uses ++index, which is 2.
				int index = 1;
				while (haveEntry) {
					// Each token value is wrapped on its own line between the two composed
					// strings, and the wrapped text is added to tokens.
					sbp.set(prefix);
					sbp.appendChar('\n');
					sbp.append(ni.getErrorText());
					sbp.appendChar('\n');
					sbp.append(pfx);

					decodeContext.tokens.add(sbp.contents());

					tb2.set(TextTable.composeTextG(137, 4, 22));
					tb2.appendInt(++index);
					tb2.appendChar(']');
					haveEntry = ni.hasEntry(tb2.contents());
				}
				String s0;
				// Validation runs only when verifyHeader is on and at least one token was found.
				if (vi && decodeContext.tokens.size() > 0) {
					CertificateChain cert1 = new CertificateChain(7,
							decodeContext.tokens.get(0), "", "*");
					CharConsumer chain = decodeContext.tokens;
					Vector cas = decodeContext.extraLines;
					CertificateChain cert2;

					if (cas.size() > 0)
						verifyFlags &= ~0x10;

					// With more than one token, they are joined with CRLF into one type-9 chain
					// named after the first certificate; a single token is validated as it is.
					if (chain.size() > 1) {
						String s1 = "";
						for (int n = 0; n < chain.size(); n++)
							s1 = StringBuilderUtil.newBuilder(s1).append(chain.get(n)).append("\r\n").toString();
						cert2 = new CertificateChain(9, s1, "", cert1.getDisplayName());
					} else
						cert2 = cert1;
					// The store certificate of each extra line is collected, with null where an
					// entry has no store, and set on the validator.
					Vector acas = (cas.size() > 0) ? new Vector<>() : null;
					for (int n = 0; n < cas.size(); n++) {
						KeyStoreBackend dc = ((CertificateChain) cas.get(n)).store;
						acas.add((dc == null) ? null : dc.getCertificate());
					}
					HandshakeBuilder validator = new HandshakeBuilder();
					validator.certificates = acas;
					// A nonzero result throws code 401, with the formatted flags appended after a
					// colon, or a period when the formatted text is empty.
					int verr = validator.validate(cert2, "", verifyFlags);
					if (verr != 0) {
						s0 = CertUtil.formatFlags(verr);
						throw new CodecException(401, new StringBuilder()
								.append(TextTable.composeTextG(193, 38, 64))
								.append(Codec.isNullOrEmpty(s0) ? "."
										: StringBuilderUtil.concat(": ", s0))
								.toString());
					}
					// The validity status of the first certificate must be 0; a positive or
					// negative value throws code 401 with a different message.
					verr = cert1.getValidityStatus();
					if (verr > 0)
						throw new CodecException(401, TextTable.composeTextG(231, 28, 61));
					else if (verr < 0)
						throw new CodecException(401, TextTable.composeTextG(259, 33, 91));
				}

				ni.appendRaw(payloadCopy.contents());
				decodeContext.setSessionInfo(text);

				// The first token becomes the key whenever it is non-empty, whether or not
				// validation ran.
				s0 = decodeContext.tokens.get(0);
				if (s0.length() > 0)
					key = new CertificateChain(7, s0, "", "*");
			} else if (sn.contentEquals(StringTable.joinInts5(1086, 3, 47)))
				decodeContext.salt.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1089, 8, 17)))
				decodeContext.issuer.set(text);
			else if (sn.contentEquals(StringTable.joinInts5(1097, 3, 23)))
				decodeContext.signer.set(text);
			else
				AbstractSessionDescription.addAttribute(decodeContext.attributes, sn.contents(), text, level);
			// Moves on to the next indexed name, for example prefix plus "2]" after the first
			// entry.
			entryIndex++;
			pair.set(StringTable.joinInts5(1100, 4, 5));
			pair.appendInt(entryIndex);
			pair.appendChar(']');
			present = ni.hasEntry(pair.contents());
		}
		// The label and name are reported once, after all entries have been applied.
		String name = decodeContext.label.contents(), v = decodeContext.getName();
		CodecListener cl = listener;
		if (cl != null)
			cl.onComplete(name, v);
	}
	
	/**
	 * Optionally checks that the kind or name is accepted, then verifies the
	 * payload's digest or signature according to the configured kind; throws
	 * if verification fails.
	 */
	public final void verifyPayload(CodecBlock ctx) {
		boolean valid = false;
		// The kind is accepted when it equals expectedId. Otherwise the config name must equal one
		// of the comma-separated names in keyString exactly, because indexOf compares with equals.
		// With keyString empty and a different kind, code 202 is thrown.
		if (checkKey) {
			boolean hk = ctx.config.kind == expectedId;
			if (!hk && keyString.length() > 0) {
				Vector ps = new Vector<>();
				String[] kp = Codec.splitTokens(keyString.contents(), ",", false);
				for (int n = 0; n < kp.length; n++)
					ps.addElement(kp[n]);
				hk = ps.indexOf(ctx.config.getName()) >= 0;
			}
			if (!hk)
				throw new CodecException(202, StringTable.joinInts5(458, 46, 8));
		}
		CodecConfig cfg = ctx.config;
		int t = cfg.kind;
		// Kinds 0 to 2 need workBytes, which must not be empty. The key bytes come from
		// transformStream starting at startOffset, and the session mode is chosen by kind: 0 gives
		// 13, 1 gives 14 and 2 gives 15.
		if (t == 0 || t == 1 || t == 2) {
			if (workBytes.length() <= 0)
				throw new CodecException(203, StringTable.joinInts5(504, 22, 73));
			DataSource wcb = new DataSource();
			ChallengeHelper.transformStream(workBytes, startOffset, wcb);
			byte[] pbb = wcb.toByteArray();
			// In each branch, valid stays false when the config is not encrypted, so the final
			// check throws code 202.
			if (ctx.config.isEncrypted()) {
				ByteSink header = new ByteSink();
				appendHeader(ctx, header);
				int mode = ctx.config.kind;
				StreamSession sc = new StreamSession(null, new Object());
				if (mode == 0)
					sc.setMode(13);
				else if (mode == 1)
					sc.setMode(14);
				else
					sc.setMode(15);
				// ready is cleared before the key bytes are loaded into the stream session.
				sc.ready = false;
				sc.keyBuffer.setBytes(pbb);
				// The rebuilt header is processed with the derived key, and the result must match
				// the stored digest byte for byte.
				byte[] bytes = sc.process(header.asBytes(), true);
				valid = ctx.digest.sameBytes(bytes);
			}
		} else if (cfg.usesCertificate()) {
			if (key == null)
				throw new CodecException(205, StringTable.joinInts5(526, 46, 30));
			Certificate2 ceek;
			try {
				// A failure to build the certificate holder from the key is rethrown as code 205.
				ceek = ChallengeHelper.createResponseHolder(key);
			} catch (CodecException err) {
				throw new CodecException(205, StringTable.joinInts5(1202, 31, 14));
			}
			if (ctx.config.isEncrypted()) {
				ByteSink header = new ByteSink();
				appendHeader(ctx, header);
				CodecStream2 certService = new CodecStream2(null, new Object());
				int mode = ctx.config.kind;
				certService.useAlternateEncoding = false;
				// Only kinds 6, 7, 8 and 13 set a block size and variant; any other certificate
				// kind throws code 206.
				if (mode == 6) {
					certService.setBlockSize(0);
					certService.variant = 2;
				} else if (mode == 7) {
					certService.setBlockSize(1);
					certService.variant = 3;
				} else if (mode == 8) {
					certService.setBlockSize(2);
					certService.variant = 4;
				} else if (mode == 13) {
					certService.setBlockSize(10);
					certService.variant = 2;
				} else
					throw new CodecException(206, StringTable.joinInts5(1267, 41, 30));
				// The rebuilt header is the input data and the stored digest the comparison
				// buffer; computeResult decides valid.
				certService.secondaryStage = ceek;
				byte[] bytes = header.asBytes();
				certService.outputBuffer.clear();
				certService.inputData.setBytes(bytes);
				bytes = ctx.digest.asBytes();
				certService.inputBuffer.setBytes(bytes);
				valid = certService.computeResult();
			}
		} else if (cfg.usesCodec()) {
			if (key == null)
				throw new CodecException(205, StringTable.joinInts5(572, 46, 61));
			if (ctx.config.isEncrypted()) {
				ByteSink header = new ByteSink();
				appendHeader(ctx, header);
				CodecStream tree = new CodecStream(null, new Object());
				tree.secondaryInput = key;
				int mode = ctx.config.kind;
				tree.useTransform = false;
				// Kinds 3 to 5 run without compression and kinds 9 to 11 with it, and each group
				// maps to charset codes 2, 3 and 4 in order; any other kind throws code 206.
				if (mode == 3) {
					tree.useCompression = false;
					tree.charsetCode = 2;
				} else if (mode == 4) {
					tree.useCompression = false;
					tree.charsetCode = 3;
				} else if (mode == 5) {
					tree.useCompression = false;
					tree.charsetCode = 4;
				} else if (mode == 9) {
					tree.useCompression = true;
					tree.charsetCode = 2;
				} else if (mode == 10) {
					tree.useCompression = true;
					tree.charsetCode = 3;
				} else if (mode == 11) {
					tree.useCompression = true;
					tree.charsetCode = 4;
				} else
					throw new CodecException(206, StringTable.joinInts5(1161, 41, 14));
				tree.setInputBytes(header.asBytes());
				byte[] bytes = ctx.digest.asBytes();
				tree.plainBuffer.setBytes(bytes);
				valid = tree.runTransform();
			}
		} else {
			// Only kind 12 needs no check; any other kind that reaches this branch throws code
			// 206.
			if (ctx.config.kind == 12)
				valid = true;
			if (!valid)
				throw new CodecException(206, StringTable.joinInts5(618, 26, 101));
			valid = true;
		}
		if (!valid)
			throw new CodecException(202, StringTable.joinInts5(644, 27, 118));
	}


	public void run() {
		// When output is null, outputPath names an existing file and overwrite is off, code 207 is
		// thrown before any stream is opened.
		if (output == null)
			if (outputPath.length() > 0 && !overwrite && ChallengeHelper.fileExists(outputPath.contents()))
				throw new CodecException(207, StringTable.joinInts5(220, 49, 126));
		// Ownership is reset on every run, so flags from an earlier run do not carry over.
		ownsOutput = ownsInput = false;
		if (input == null) {
			ownsInput = true;
			// An input path takes precedence over inputBuffer, and a file that cannot be opened
			// throws code 305.
			if (inputPath.length() > 0)
				try {
					input = new FileInputStream(inputPath.contents());
				} catch (FileNotFoundException err) {
					throw new CodecException(305, StringBuilderUtil.appendError(err, new StringBuilder()
							.append(StringTable.joinInts5(269, 31, 1))));
				}
			else
				input = new ByteArrayInputStream(inputBuffer.asBytes());
		} else
			ownsInput = closeInputOnExit;
		if (output == null) {
			ownsOutput = true;
			// An output path takes precedence over an in-memory stream, whose bytes closeStreams
			// later copies into outputBuffer; a file that cannot be opened throws code 306.
			if (outputPath.length() > 0)
				try {
					output = new FileOutputStream(outputPath.contents());
				} catch (FileNotFoundException err) {
					throw new CodecException(306, StringBuilderUtil.appendError(err, new StringBuilder()
							.append(StringTable.joinInts5(300, 31, 79))));
				}
			else
				output = new ByteArrayOutputStream();
		} else
			ownsOutput = closeOutputOnExit;

		try {
			ByteSink s = new ByteSink();
			// The whole input is read into memory before any decoding starts.
			ChallengeHelper.copyStream(input, s);
			loadInput(s.contents(), context);
			verifyPayload(context);
			try {
				// The payload is written only after verifyPayload returns, and a write failure
				// throws code 208 with the IOException attached.
				output.write(context.payload.asBytes(), 0, context.payload.length());
			} catch (IOException err) {
				throw new CodecException(err, 208, StringTable.joinInts5(1104, 19, 81));
			}
		} finally {
			// Runs even when loading or verification throws, so owned streams are always closed.
			closeStreams();
		}
	}
	
	/**
	 * Closes and clears only the owned streams, so a caller's stream stays open when its close
	 * flag is false.
	 */
	public final void closeStreams() {
		try {
			if (ownsInput && input != null) {
				input.close();
				input = null;
			}
			if (ownsOutput && output != null) {
				// In-memory output is copied into outputBuffer before closing; this is how callers
				// without a path or stream get the result.
				if (output instanceof ByteArrayOutputStream)
					outputBuffer.setBytes(((ByteArrayOutputStream)output).toByteArray());
				output.close();
				output = null;
			}
		} catch (IOException err) {
			// An IOException from either close is rethrown as code 304.
			throw new CodecException(304, StringTable.joinInts5(331, 19, 119));
		}
	}
	
}
