/*
 * Holds the parts of a description as text slots plus added attribute entries, and renders them.
 * toString either returns rawDescription as is, or builds an ordered list of name/value/count
 * entries and writes them as one JSON object through JsonStreamer. That list holds the subclass's
 * addDescriptionLines output, then each non-empty field, then key and salt, then added attributes.
 * writeTo also prefers rawDescription, and otherwise passes toString's raw bytes through
 * ChallengeHelper.compressBytes. The constructor runs clearAll, so a new instance starts with
 * empty slots.
 */
package app.text;

import nts.*;

import java.util.Vector;

public abstract class AbstractSessionDescription extends BaseCipher {
	public CharConsumer flags = new CharConsumer();
	public CertificateChain timeZone = null;
	public Vector extraLines = new Vector();
	public ByteSink encryptionSalt = new ByteSink();

	public void setSessionName(String s) {
		this.sessionName.set(s);
	}

	public CharConsumer presentTags = new CharConsumer();
	public ByteSink connection = new ByteSink();
	public ByteSink sessionInfo = new ByteSink();
	public void addExtraLine(String line) {
		CertificateChain chain = new CertificateChain(9, line, "", "*");
		this.extraLines.add(chain);
	}

	public void setSessionInfo(String s) {
		this.sessionInfo.set(s);
	}

	/**
	 * Entries are kept in call order and duplicates are not merged; toString emits each one.
	 */
	public void addAttributeEntry(String name, String value, int count) {
		addAttribute(this.attributes, name, value, count);
	}

	public String getPhone() {
		return this.phone.contents();
	}

	public void setPhone(String str) {
		this.phone.set(str);
	}

	public void setSalt(byte[] bytes) {
		this.encryptionSalt.setBytes(bytes);
	}

	public void setRawDescription(String str) {
		this.rawDescription.set(str);
	}

	public void setMediaTitle(String str) {
		this.mediaTitle.set(str);
	}

	/**
	 * Each required tag must occur as a substring anywhere in presentTags.text, so tag "ab"
	 * matches text containing "cab". With no required tags the result is true.
	 */
	public boolean matchesRequiredTags() {
		if(this.requiredTags.size() > 0) {
			for(int tagIndex = 0; tagIndex < this.requiredTags.size(); ++tagIndex) {
				CharConsumer present = this.presentTags;
				String tag = this.requiredTags.get(tagIndex);
				if(present.text.indexOf(tag) < 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * A non-empty rawDescription bypasses every field slot, so setters have no effect on the
	 * output while it is set.
	 */
	public void writeTo(ByteSink sink) {
		if(this.rawDescription.length() > 0) {
			sink.setPrefix(this.rawDescription.contents(), this.rawDescription.length());
		} else {
			byte[] bytes = Codec.getRawBytes(this.toString());
			ChallengeHelper.compressBytes(bytes, 0, bytes.length, sink);
		}
	}

	public void setEmail(String value) {
		this.email.set(value);
	}

	public void setUri(String value) {
		this.uri.set(value);
	}

	public void setOrigin(String value) {
		this.origin.set(value);
	}

	/**
	 * target is cleared first, so earlier contents are replaced; the text goes through
	 * writeDecodedHex into a temporary sink, then through compressBytes into target.
	 */
	public final void encodeLines(String text, ByteSink target) {
		ByteSink decoded = new ByteSink();
		target.clear();
		ChallengeHelper.writeDecodedHex(text, decoded);
		ChallengeHelper.compressBytes(decoded.asBytes(), 0, decoded.length(), target);
	}

	/**
	 * count travels with the pair and is handed unchanged to JsonStreamer.writeNamedValue.
	 */
	public static void addAttribute(Vector lines, String name, String value, int count) {
		KeyPair2 pair = new KeyPair2();
		pair.first.set(name);
		pair.second.set(value);
		pair.count = count;
		lines.add(pair);
	}

	public void setMediaInfo(String value) {
		this.mediaInfo.set(value);
	}

	public ByteSink uri = new ByteSink();

	public void setConnection(String str) {
		this.connection.set(str);
	}

	public ByteSink sessionName = new ByteSink();
	public ByteSink rawDescription = new ByteSink();
	public void setMediaType(String value) {
		this.mediaType.set(value);
	}

	public abstract void addDescriptionLines(Vector lines);

	public void setEncryptionKey(byte[] key) {
		this.encryptionKey.setBytes(key);
	}

	public ByteSink mediaTitle = new ByteSink();
	public ByteSink phone = new ByteSink();
	public Vector attributes = new Vector();

	public String toString() {
		ByteSink sink = new ByteSink();
		if(this.rawDescription.length() > 0) {
			ChallengeHelper.writeStringBytes(this.rawDescription.contents(), sink);
		} else {
			Vector lines = new Vector();
			// Subclass lines come first, so they precede every built-in field in the JSON object.
			addDescriptionLines(lines);

			if(this.origin.length() > 0) {
				addAttribute(lines, Strings.composeTextG(24, 3, 118), this.origin.contents(), 2);
			}

			if(this.uri.length() > 0) {
				addAttribute(lines, Strings.composeTextG(27, 3, 30), this.uri.contents(), 2);
			}

			if(this.sessionName.length() > 0) {
				addAttribute(lines, Strings.composeTextG(30, 4, 40), this.sessionName.contents(), 1);
			}

			if(this.phone.length() > 0) {
				addAttribute(lines, Strings.composeTextG(34, 3, 106), this.phone.contents(), 2);
			}

			if(this.email.length() > 0) {
				addAttribute(lines, Strings.composeTextG(37, 3, 79), this.email.contents(), 2);
			}

			if(this.sessionInfo.length() > 0) {
				addAttribute(lines, Strings.composeTextG(40, 3, 14), this.sessionInfo.contents(), 2);
			}

			if(this.connection.length() > 0) {
				addAttribute(lines, Strings.composeTextG(43, 3, 90), this.connection.contents(), 2);
			}

			if(this.mediaTitle.length() > 0) {
				addAttribute(lines, Strings.composeTextG(46, 3, 121), this.mediaTitle.contents(), 2);
			}

			if(this.mediaInfo.length() > 0) {
				addAttribute(lines, Strings.composeTextG(49, 8, 120), this.mediaInfo.contents(), 2);
			}

			if(this.mediaType.length() > 0) {
				addAttribute(lines, Strings.composeTextG(57, 3, 124), this.mediaType.contents(), 1);
			}

			// Key and salt are stored as bytes, so they are passed through compressBytes to become
			// a text value before being added.
			if(this.encryptionKey.length() > 0) {
				ByteSink encoded = new ByteSink();
				ChallengeHelper.compressBytes(this.encryptionKey.asBytes(), 0, this.encryptionKey.length(), encoded);
				addAttribute(lines, "iv", encoded.contents(), 2);
			}

			if(this.encryptionSalt.length() > 0) {
				ByteSink encoded = new ByteSink();
				ChallengeHelper.compressBytes(this.encryptionSalt.asBytes(), 0, this.encryptionSalt.length(), encoded);
				addAttribute(lines, Strings.composeTextG(60, 3, 3), encoded.contents(), 2);
			}

			// Added attributes come last and may repeat names already emitted above.
			for(int attributeIndex = 0; attributeIndex < this.attributes.size(); ++attributeIndex) {
				KeyPair2 pair = (KeyPair2)this.attributes.get(attributeIndex);
				addAttribute(lines, pair.first.contents(), pair.second.contents(), pair.count);
			}

			int lineIndex = 0;
			JsonStreamer json = new JsonStreamer(this, this);
			json.beginObject();

			for(; lineIndex < lines.size(); ++lineIndex) {
				KeyPair2 pair = (KeyPair2)lines.get(lineIndex);
				json.writeNamedValue(pair.first.contents(), pair.second.contents(), pair.count);
			}

			json.endObject();
			// sink is replaced with the streamer's buffered output, so only the JSON object is
			// returned.
			sink.set(json.getBuffered());
		}

		return sink.contents();
	}

	/**
	 * Field initializers run before this body, so clearAll finds every sink already created.
	 */
	public AbstractSessionDescription() {
		this.clearAll();
	}

	public ByteSink encryptionKey = new ByteSink();

	public CharConsumer requiredTags = new CharConsumer();
	public ByteSink email = new ByteSink();
	public ByteSink mediaInfo = new ByteSink();

	/**
	 * timeZone is set to null, and the tag sets and flags are reset, along with the text slots and
	 * attributes.
	 */
	public final void clearAll() {
		this.uri.clear();
		this.sessionName.clear();
		this.sessionInfo.clear();
		this.email.clear();
		this.phone.clear();
		this.origin.clear();
		this.mediaType.clear();
		this.mediaTitle.clear();
		this.mediaInfo.clear();
		this.connection.clear();
		this.encryptionKey.clear();
		this.encryptionSalt.clear();
		this.rawDescription.clear();
		this.attributes.clear();
		this.flags.reset();
		this.requiredTags.reset();
		this.presentTags.reset();
		this.timeZone = null;
	}

	public ByteSink origin = new ByteSink();
	public ByteSink mediaType = new ByteSink();
}
