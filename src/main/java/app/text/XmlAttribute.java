package app.text;

// Attributes within an element tag
public class XmlAttribute extends BaseCipher {

	public String localName;
	public String namespaceUri;
	public String prefix;
	public String value;
	
	public XmlAttribute() {
		// Fields default to empty strings rather than null so that equals and toString can call
		// methods on them without null checks.
		this.localName = "";
		this.namespaceUri = "";
		this.prefix = "";
		this.value = "";
	}
	
	public XmlAttribute(final String localName, final String namespaceUri, final String prefix, final String value) {
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
		this.value = value;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(final Object o) {
		// match by name, using the prefixed name when the given name has a prefix
		if(o instanceof String) {
			final String test = (String)o;
			// A colon at index 0 is not counted as a prefix, so ":x" is compared against the bare
			// local name.
			return test.equals(test.indexOf(":") > 0 ? this.prefix + ":" + this.localName : this.localName);
		}
		
		// match by namespace and local name
		else if(o instanceof XmlAttribute) {
			final XmlAttribute node = (XmlAttribute)o;
			// The prefix is ignored here, so two attributes bound to the same namespace under
			// different prefixes compare equal.
			return this.namespaceUri.equals(node.namespaceUri) && this.localName.equals(node.localName);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() { return java.util.Objects.hash(this.namespaceUri, this.localName); }

	@Override
	public String toString() {
		int c = (int)'"';

		// output the attribute name and value
		final StringBuffer sb = new StringBuffer();
		if(this.prefix.length() > 0) {
			sb.append(this.prefix + ":");
		}
		
		// A value containing a double quote is wrapped in single quotes instead; a value
		// containing both kinds is written without escaping.
		if(this.value.indexOf("\"") >= 0) {
			c = (int)'\'';
		}

		// append value as text
		return sb.append(this.localName + "=" + (char)c + this.value + (char)c).toString();
	}

}
