/*
 * Declares operations for opening files and datagram sockets, connecting them and tuning send and
 * receive buffer sizes, so callers reach these actions through an interface.
 */
package app.text;

import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/*************************************************************************
 * Operations on files, sockets and datagram sockets.
 */
public interface SocketOps
{
	/**
	 * Opens a random-access file by name, given a length.
	 */
	public RandomAccessFile openFile(String f, long len);
	public DatagramSocket openDatagramSocket(InetAddress ia, int port, boolean b) throws SocketException;
	/**
	 * Assigns a byte range to a packet; note the length comes before the offset.
	 */
	public void setPacketData(DatagramPacket dp, byte[] b, int len, int off);
	/**
	 * Buffer-size setters declare SocketException, matching the java.net setters they mirror.
	 */
	public void setDatagramReceiveBuffer(DatagramSocket d, int size) throws SocketException;
	public void connectDatagram(DatagramSocket d, InetAddress ia, int port);
	public void setSocketReceiveBuffer(Socket s, int size) throws SocketException;
	/**
	 * Reports whether the datagram socket is still open.
	 */
	public boolean isDatagramOpen(DatagramSocket d);
	public void setDatagramSendBuffer(DatagramSocket d, int size) throws SocketException;
	public void setSocketSendBuffer(Socket s, int size) throws SocketException;
}
