package app.text;

/**
 * The ProxyConfig class contains the configuration for proxy access:
 * host, port, type, credentials and the derived authorization value.
 */

public class ProxyConfig extends BaseCipher
{
    public boolean locked = false;

    /**
     * The authorization string for the proxy.  This is either the
     * empty string if no username and password are set, or the
     * encoding of the username and password.
     */
    public String authValue = "";

    /**
     * The host name of the proxy.
     */
    public String proxyHost = "";

    /**
     * The password for proxy authorization.
     */
    public String password = "";

    /** The port on which the proxy listens. */
    public int port = 0;

    /**
     * The proxy type.  Setting a nonzero type while the port is 0
     * sets the port to 80 for type 1 and to 1080 otherwise.
     */
    public int proxyType = 0;

    /**
     * The user name for proxy authentication.
     */
    public String username = "";

    /**
     * The flag that indicates whether SSL should be used.
     */
    public boolean useSsl = false;

    /**
     * Flag indicating proxy is enabled.
     */
    public boolean enabled = true;

    public String realm = "";

    public String domain = "";

    /** An extra header value sent with every request to the proxy (empty: none). */
    public String authHeader = "";

    /** The request URI the Digest answer is computed over (the proxied "host:port"). */
    public String digestUri = "";

    /**
     * Compares all settings of this <code>ProxyConfig</code> with another.
     * @return     true if all settings are equal.
     */
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof ProxyConfig)) return false;
      ProxyConfig pc = (ProxyConfig)obj;
      return !(  !authValue.equals(pc.authValue) ||
            !proxyHost.equals(pc.proxyHost)||
            !password.equals(pc.password)||
            !username.equals(pc.username)||
           !realm.equals(pc.realm) || !domain.equals(pc.domain)||
            useSsl != pc.useSsl|| port != pc.port||
            proxyType != pc.proxyType || enabled != pc.enabled);
    }


    /**
     * Set the password for proxy verification.  After this method is called,
     * the auth value will be updated.
     * @param password The proxy password.
     */
    public void setPassword (String password)
    {
        if (locked)
            throw new LibraryException (211,
            StringTable2.intsToTextC(97,48,102));
        this.password = password == null ? "" : password;
        computeAuthValue();
    }

    /**
     * Set the type of proxy.  After this method is called, the port will be
     * set to the default value for proxies of this type if the port
     * was not set.
     * @param proxyType The type of proxy.
     */
    public void setProxyType (int proxyType)
    {
        if (locked)
            throw new LibraryException(211,
            StringTable2.intsToTextC(189,44,113));
        this.proxyType = proxyType;

        // override the port number if it wasn't set by the user
        if (port == 0 && proxyType != 0)
            port = proxyType == 1 ? 80 : 1080;
    }

    /**
     * Set the auth value for the proxy.
     * @param authValue  the authorization string.
     */
    public void setAuthValue (String authValue)
    {
        if (locked)
            throw new LibraryException(211,
            StringTable2.intsToTextC(0,53,123));
        this.authValue = authValue == null ? "" : authValue;
    }

    /** Set to use SSL. */
    public void setUseSsl (boolean useSsl)
    {
        if (useSsl && !Codec.isNullOrEmpty(TraceOutput.version))
            throw new LibraryException(702,
            StringTable2.intsToTextC(277,71,70));
        if (locked)
            throw new LibraryException(211, 
            StringTable2.intsToTextC(348,50,115));
        this.useSsl = useSsl;
    }

    /**
     * Set the username for proxy verification.  After this method is called,
     * the auth value will be updated.
     * @param username The proxy username.
     */
    public void setUsername (String username)
    {
        if (locked)
            throw new LibraryException (211,
            StringTable2.intsToTextC(233,44,61));
        this.username = username == null ? "" : username;
        computeAuthValue();
    }

    public final void computeAuthValue()
    {
        String authValue = "";
        if (username.length() != 0 || password.length() != 0) {
            ZipBuffer base64 = new ZipBuffer(null, new Object());
            base64.mode = 1;
            base64.limit = 65535;
            byte[] authentication =
                Codec.nullToEmptyBytes((username+":"+password).getBytes());
            base64.write(authentication, 0, authentication.length);
            try {
                base64.finish (2);
            }
            catch (LibraryException ex) { }
            authValue = Codec.decodeDefault(base64.buffer);
        }
        this.authValue = authValue;
    }
    /**
     * Set the port for the proxy.
     * @param port  the port value.
     */
    public void setPort(int port)
    {
        if (locked)
            throw new LibraryException(211,
            StringTable2.intsToTextC(145,44,96));
        this.port = port;
    }

    /**
     * Set the name of the host acting as a proxy.
     *
     * @param proxyHost  a proxy host.
     */
    public void setProxyHost (String proxyHost)
    {
        if (locked)
            throw new LibraryException (211,
            StringTable2.intsToTextC(53,44,26));
        this.proxyHost = proxyHost == null ? "" : proxyHost;
    }
}
