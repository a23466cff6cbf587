/*
 * Wraps another SSL socket factory so that each socket it creates is restricted before it is
 * returned. Each createSocket overload delegates, casts the result to SSLSocket and runs
 * applyProtocols. That method sets the semicolon-separated list as the enabled cipher suites. When
 * protocolMask is non-zero, it also enables only the supported protocols whose mask bit is set.
 */
package app.text;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProtocolFilterSocketFactory extends SSLSocketFactory {

	public SSLSocketFactory delegate = null;

	public String[] allowedProtocols = null;

  public int protocolMask = 0;

	public ProtocolFilterSocketFactory(String cipherString, int protocolMask, SSLSocketFactory delegate) {
		// A null delegate falls back to the platform default factory, so the constructor never
		// leaves delegate null.
		this.delegate = (delegate == null ? (SSLSocketFactory) SSLSocketFactory.getDefault() : delegate);
		// Null, empty or "*" leave allowedProtocols null, so applyProtocols keeps the delegate's
		// cipher suites; otherwise "A;B" becomes two entries.
		if ((cipherString != null) && (!cipherString.equals("")) && (!cipherString.equalsIgnoreCase("*"))) {
			allowedProtocols = cipherString.split(";");
		}
		this.protocolMask = protocolMask;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
		applyProtocols(socket);
	  return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
		applyProtocols(socket);
	  return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
		applyProtocols(socket);
	  return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
		applyProtocols(socket);
	  return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
		applyProtocols(sslSocket);
	  return sslSocket;
	}

	 public final void applyProtocols(SSLSocket socket) {
	 	if ((allowedProtocols != null) && (allowedProtocols.length > 0)) {
		  socket.setEnabledCipherSuites(allowedProtocols);
	 	}
	 	// A mask of 0 skips protocol filtering and leaves the enabled protocols as the delegate
	 	// set them.
	 	if (protocolMask != 0) {
	 		String[] matchingProtocols = socket.getSupportedProtocols();
	 		Vector enabledProtocols = new Vector();
	 		StringBuilder logMsg = new StringBuilder("");
	 		// PROTOCOL_MASKS and SUPPORTED_PROTOCOLS are read with the same index, so they must stay
	 		// in step.
	 		for (int i = 0; i < SslConnection.PROTOCOL_MASKS.length; i++) {
	 			// Example: with the mask bits for entries 0 and 2 set, only those two names are
	 			// checked against the socket's supported list, and the break adds each one at most
	 			// once.
	 			if ((SslConnection.PROTOCOL_MASKS[i] & protocolMask) != 0) {
	 				for (int j = 0; j < matchingProtocols.length; j++) {
	 					if (SslConnection.SUPPORTED_PROTOCOLS[i].equals(matchingProtocols[j])) {
	 						enabledProtocols.addElement(SslConnection.SUPPORTED_PROTOCOLS[i]);
	 						logMsg.append(logMsg.length() > 0 ? StringBuilderUtil.newBuilder("; ").append(SslConnection.SUPPORTED_PROTOCOLS[i]).toString() : SslConnection.SUPPORTED_PROTOCOLS[i]);
	 						break;
	 					}
	 				}
	 			}
	 		}
	 		// If no selected protocol is supported, the socket is not returned and the
	 		// SdkException reaches the caller of whichever createSocket overload ran.
	 		if (logMsg.length() == 0) {
	 			Exception error = new Exception(StringTable2.joinInts3(10629, 73, 115));
    		throw new SdkException(error);
	 		}
	 		String[] filteredProtocols = (String[]) enabledProtocols.toArray(new String[enabledProtocols.size()]);
	 		if ((filteredProtocols != null) && (filteredProtocols.length > 0)) {
		  	socket.setEnabledProtocols(filteredProtocols);
	 		}
	 	}
	 }
}
