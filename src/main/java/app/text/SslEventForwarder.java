/*
 * Adapts SslConnection callbacks to a ProxyConnection: aborts become resolveSocketError calls,
 * status goes to fireStatus, and both server-authentication hooks go to onServerAuth.
 */
package app.text;

public final class SslEventForwarder extends SslConnection {
  
  public final ProxyConnection proxyConnection;
  
  public SslEventForwarder(TraceOutput out, Object data, ProxyConnection conn) {
    super(out, data);
    proxyConnection = conn;
  }
  @Override
  public void abortConnection(CodedException ex, Object data, Object extraData) {
    proxyConnection.resolveSocketError(ex, data, extraData);
  }
  
  @Override
  public void fireSSLServerAuthentication(byte[] serverCert, String hostname, String certError, String certStatus, boolean[] accept) {
    proxyConnection.onServerAuth(serverCert, hostname, certError, certStatus, accept);
  }
  
  @Override
  public void fireSSLStatus(String status) {
    proxyConnection.fireStatus(status);
  }
  
  /**
   * accept is passed through as the same array, so any value onServerAuth stores in it is what the
   * caller reads back.
   */
  @Override
  public void handleServerAuthentication(byte[] serverCert, String hostname, String certError, String certStatus, boolean[] accept) {
    proxyConnection.onServerAuth(serverCert, hostname, certError, certStatus, accept);
  }
}
