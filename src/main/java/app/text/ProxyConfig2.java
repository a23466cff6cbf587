/*
 * Holds proxy settings and an authorization header derived from them, and answers whether a host
 * should skip the proxy. The header follows the credentials and the state field. refreshAuthHeader
 * builds it only in state 0, setState clears it on any change, and setAuthHeader stores a caller's
 * header and forces state 2. The static readers query a setting only when TraceOutput.osMatches
 * accepts the running system. matchesHostRule tests a host, a port and a base host against a
 * semicolon-separated rule list.
 */
package app.text;

public class ProxyConfig2 extends BaseCipher {

	/**
	 * getStateText returns these seven labels for states 0 to 6.
	 */
	public static final String STATE_TEXT_0 = StringTable.concatInts3(0, 5, 70);
	public static final String STATE_TEXT_1 = StringTable.concatInts3(5, 6, 62);
	public static final String STATE_TEXT_2 = StringTable.concatInts3(11, 11, 91);
	public static final String STATE_TEXT_3 = StringTable.concatInts3(22, 4, 61);
	public static final String STATE_TEXT_4 = StringTable.concatInts3(26, 4, 29);
	public static final String STATE_TEXT_5 = StringTable.concatInts3(30, 9, 51);
	public static final String STATE_TEXT_6 = StringTable.concatInts3(39, 9, 24);

	public String address, user, password, domain, realm;
	public String scheme;
	public String authHeader;
	public int port, mode, state;
	public boolean secure, enabled;
	public String host;

	/**
	 * Only state 0 builds the header, so in any other state new non-empty credentials leave the
	 * current header unchanged.
	 */
	public final void refreshAuthHeader () {
		// An empty user or password clears the header, and state 0 then does not rebuild it from
		// the empty values.
		if (user.length() == 0 || password.length() == 0) 
			authHeader = "";
		else if (state == 0) {
			// The credentials are joined as user:password before encoding, so user u and password
			// p are encoded as u:p.
			authHeader = StringTable.concatInts3(355, 6, 93) + Codec.encodeTagged(1, user + ":" + password);
		}
	}
	
	@Override
	public Object clone () throws CloneNotSupportedException {
		return super.clone();
	}
	
	public ProxyConfig2 () { 
		authHeader = "";
		password = "";
		port = 80;
		host = "";
		mode = 0;
		user = "";
		state = 0;
		address = "";
		secure = false;
		domain = "";
		scheme = "";
		realm = "";
		enabled = false;
	}

	public boolean isEnabled () { return enabled; }

	public int getState () { return state; }
	
	public int getPort () { return port; }
	
	public int getMode () { return mode; }
	
	public String getDomain () { return domain; }

	public String getScheme () { return scheme; }
	
	public String getRealm () { return realm; }

	public String getAddress () { return address; }

	public String getUser () { return user; }

	public String getPassword () { return password; }

	public String getHost () { return host; }

	public String getAuthHeader () { return authHeader; }

	public String getStateText () {
		switch (state) {
			case 0: return STATE_TEXT_0;
			case 1: return STATE_TEXT_1;
			case 2: return STATE_TEXT_2;
			case 3: return STATE_TEXT_3;
			case 4: return STATE_TEXT_4;
			case 5: return STATE_TEXT_5;
			case 6: return STATE_TEXT_6;
			default: return "";
		}
	}
	
	/**
	 * Setting the same state again keeps the header and the credentials. Any change clears the
	 * header, and a change to 3 also clears user and password.
	 */
	public void setState (int state) { 
		if (this.state != state) {
			authHeader = "";
			if (state == 3) 
				password = user = "";
		}
		this.state = state;
	}
	
	public void setMode (int mode) { this.mode = mode; }
	
	public void setAddress (String address) { this.address = address; }
	
	public void setPort (int port) { this.port = port; }
	
	public void setEnabled (boolean enabled) { this.enabled = enabled; }
	
	/**
	 * Each credential setter rebuilds or clears the header at once, so setting user and then
	 * password in state 0 ends with a header built from both.
	 */
	public void setUser (String user) { 
		this.user = Codec.nullToEmpty(user);
		refreshAuthHeader();
	}
	
	public void setPassword (String password) { 
		this.password = Codec.nullToEmpty(password);
		refreshAuthHeader();
	}
	
	/**
	 * Writes state directly instead of going through setState, so the header just stored is not
	 * cleared.
	 */
	public void setAuthHeader (String header) { 
		authHeader = header == null ? "" : header;
		this.state = 2;
	}
	
	public void setHost (String host) { this.host = host == null ? "" : host; }
	
	public void setDomain (String domain) { this.domain = domain; }
	
	public void setRealm (String realm) { this.realm = realm; }
	
	public void setScheme (String scheme) { this.scheme = scheme; }

	/**
	 * Mode 0 becomes 3 only when forDownload is true; any other mode is returned unchanged.
	 */
	public int getModeOrDefault (boolean forDownload) {
		return mode == 0 && forDownload ? 3 : mode;
	}
	
	/**
	 * Returns true only when the value read equals 1. On other systems it returns false without
	 * reading, and a read failure throws AppException when required is set and gives false
	 * otherwise.
	 */
	public static boolean readSystemEnabled (boolean required) {
		if (!TraceOutput.osMatches(StringTable.concatInts3(116, 7, 20))) return false;
		try {
			return ChallengeHelper.formatMessage(StringTable.concatInts3(123, 59, 66), StringTable.concatInts3(182, 11, 62)).equals("1");
		} catch (Exception e) {
			if (required) {
				throw new AppException (0, AppException.messageOf(e));
			}
			return false;
		}
	}
	
	public static String readSystemHost (boolean required) {
		if (!TraceOutput.osMatches(StringTable.concatInts3(193, 7, 43))) return "";
		try {
			return ChallengeHelper.formatMessage(StringTable.concatInts3(200, 59, 5), StringTable.concatInts3(259, 11, 45));
		} catch (Exception e) {
			if (required) {
				throw new AppException (0, AppException.messageOf(e));
			}
			return "";
		}
	}
	
	public static boolean isBypassed (String host, int port, String baseHost) {
		if (!TraceOutput.osMatches(StringTable.concatInts3(270, 7, 124))) return false;
		try {
			return matchesHostRule(ChallengeHelper.formatMessage(StringTable.concatInts3(277, 59, 37), StringTable.concatInts3(336, 13, 17)), host, port, baseHost);
		} catch (Exception ignored) {
			return false;
		}
	}
	
	public static boolean matchesHostRule (String pattern, String hostName, int port, String baseHost) {
		try {
			if (pattern == null || pattern.trim().length() == 0) return false;
			// Items are trimmed and lower-cased once here, so the later comparisons can use
			// equals.
			String[] items = pattern.split(";");
			for (int i = 0; i < items.length; i++)
				items[i] = items[i].trim().toLowerCase();
			if (items.length == 0) return false;
			// The base host is made to end with a fixed suffix and must then equal an item as a
			// whole.
			if (baseHost != null && baseHost.trim().length() > 0) {
				String newBase = baseHost.trim().toLowerCase();
				if (!newBase.endsWith(StringTable.concatInts3(349, 3, 29)))
					newBase += StringTable.concatInts3(352, 3, 67);
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(newBase)) return true;
				}
			}
			if (port > 0) {
				for (int i = 0; i < items.length; i++) {
					// A port matches an item equal to its decimal text, so port 8080 matches the
					// item 8080.
					if (items[i].equals("" + port)) return true;
				}
			}
			if (hostName != null && hostName.trim().length() > 0) {
				String n = hostName.trim().toLowerCase();
				for (int i = 0; i < items.length; i++) {
					if (items[i].toLowerCase().equals(n)) return true;
					if (items[i].contains("*")) {
						// wildcard match: literal parts must follow each other in order, '*' skips any text
						String pt = items[i];
						String test = n;
						boolean found = false;
						while (true) {
							// Running out of either text ends the match: a used-up host still matches
							// a pattern left with only '*'.
							if (test.length() == 0 || pt.length() == 0) {
								found = test.length() == 0 && pt.length() > 0 && pt.replace("*", "").length() == 0;
								break;
							}
							if (pt == "*") {
								found = true;
								break;
							}
							// A leading run of stars is dropped, and the text jumps to the first
							// place the next literal occurs. For *.local against a.b.local, .local
							// is found at index 3 and test becomes .local; the no-star branch then
							// finds the two equal.
							if (pt.charAt(0) == '*') {
								while (pt.length() > 0 && pt.charAt(0) == '*') 
									pt = pt.substring(1);
								if (pt.length() == 0) {
									found = true;
									break;
								}
								int j = pt.indexOf("*");
								String nextWord = j < 0 ? pt : pt.substring(0, j);
								j = test.indexOf(nextWord);
								if (j < 0) {
									found = false;
									break;
								}
								test = test.substring(j);
								continue;
							}
							int j = pt.indexOf("*");
							if (j < 0) {
								found = pt.equals(test);
								break;
							}
							String word = pt.substring(0, j);
							// A host shorter than the literal makes substring throw, and the outer
							// catch turns that into false. For abc* against abc, the prefix
							// matches and leaves pattern * with empty text, which the end check
							// accepts.
							if (!test.substring(0, j).equals(word)) {
								found = false;
								break;
							}
							pt = pt.substring(j);
							test = test.substring(j);
						}
						if (found) return true;
					}
				}
			}
			return false;
		} catch (Exception ignored) {
			return false;
		}
	}
}
