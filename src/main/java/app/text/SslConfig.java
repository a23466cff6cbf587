/*
 * Holds an SSL socket factory, a CertificateChain and an enabled flag, all unset by default.
 */
package app.text;

import nts.*;

import javax.net.ssl.SSLSocketFactory;

public class SslConfig
{
	public SSLSocketFactory socketFactory = null;
	public CertificateChain algorithms =null;	
	public boolean enabled = false;
}
