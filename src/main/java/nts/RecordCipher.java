/*
 * Runs one TCP connection on worker threads that share a single lock. A ConnectThread opens the
 * socket, or adopts one handed in, then reads into a ring buffer and cuts the bytes into line,
 * delimiter or fixed-size frames, which it hands to onDataIn. A SendThread drains writes queued by
 * sendData through alternating buffers, optionally throttled to a byte rate. disconnect(true, ...)
 * arms the ConnectThread by setting its state to 1 and waking the lock; a successful connect calls
 * attachSocket, which arms the SendThread, and moves state5 from 1 to 2, closeConnection moves it
 * to 3, and closeStreams or reportError sets it to 0. When a TlsHandshake filter is attached, a
 * SocketReader thread feeds socket bytes to the filter while the ConnectThread is paused, and
 * writes go through the filter's writeRecord.
 */
package nts;

import app.text.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

/**
 * Socket transport with a dedicated connect/read thread and a dedicated send
 * thread.
 *
 * <p>Received data is framed by block size, by line mode or by a delimiting
 * byte sequence. If a {@link TlsHandshake} filter is attached, received data is
 * passed to the filter and outgoing data is written through it.</p>
 */

public class RecordCipher extends Flags implements TransportHandler {

    /**
     * Current connection state (0=closed, 1=connecting, 2=connected,
     * 3=closing).
     */
    public int state5 = 0;

    /**
     * Send state used to coordinate blocked and aborted writes.
     */
    public int sendState = 0;

    /**
     * Set to 1 when a disconnect does not wait for the state change.
     */
    public int closing = 0;

    /**
     * The thread that connects and reads from the socket.
     */
    public ConnectThread readThread = null;

    /**
     * The dedicated send thread.
     */
    public SendThread sendThread = null;

    /**
     * The attached {@link TlsHandshake}, or {@code null}.
     */
    public TlsHandshake filter = null;

    /**
     * The socket used to make the physical connection.
     */
    public Socket socket;

    /**
     * The owning connection.
     */
    public ProxyConnection owner;

    /**
     * The thread feeding socket data to the filter.
     */
    public SocketReader proxyReader = null;

    /**
     * Buffer for data written through the filter that is not yet sent.
     */
    public ByteArrayBuilder pendingBuffer = null;
    /**
     * True while write() is inside filter.writeRecord; writeChunk checks it to collect output in
     * pendingBuffer instead of sending blocks directly.
     */
    public boolean inFilterWrite = false;

    /**
     * The name of the remote host to which this connection will be made.
     */
    public String remoteHost = "";

    /**
     * The remote port number to which this connection will be made.
     */
    public int remotePort = 0;

    /**
     * The name of the local host to which this connection will be bound.
     */
    public String localHost = "";

    /**
     * The port number for the local side of the connection.
     */
    public int localPort = 0;

    /**
     * Binds to a pseudo-random local port between 512 and 999.
     */
    public boolean randomLocalPort = false;

    /**
     * Receive socket buffer size, in bytes.
     */
    public int receiveBufferSize = 1048576;

    /**
     * Send socket buffer size, in bytes.
     */
    public int sendBufferSize = 262144;

    /**
     * Enables SO_REUSEADDR when binding to a fixed local port.
     */
    public boolean reuseAddress = false;

    /**
     * Resolves IPv4 remote hosts through the preferred address lookup.
     */
    public boolean preferIPv4 = false;

    /**
     * Line mode property.
     */
    public boolean lineMode = false;

    /**
     * Line delimiter property, or array of zero length if none.
     */
    public byte[] delimiter = EMPTY_BYTES;

    /**
     * Block size property, or the maximum block size as a delimited
     * frame.
     */
    public int blockSize = 2048;

    /**
     * Maximum read size property, or 0 if no limit.
     */
    public int readLimit = 0;

    /**
     * Persistent properties Hashtable taken from the filter.
     */
    public Hashtable properties = null;

    /**
     * When false, received data is held back until it is set again.
     */
    public boolean blocking = true;

    /**
     * SO_LINGER enabled property.
     */
    public boolean soLingerEnabled = true;

    /**
     * SO_LINGER time value property.
     */
    public int soLingerTime = 0;

    /**
     * TCP_NODELAY property.
     */
    public boolean tcpNoDelay = false;

    /**
     * KEEP_ALIVE property.
     */
    public boolean keepAlive = false;

    /**
     * Time in milliseconds that idle worker threads wait before exiting.
     */
    public int waitTimeout = 1;

    /**
     * Priority value.
     */
    public int priority = 0;

    /**
     * Pending count value.
     */
    public int pendingCount = 0;
    /*
     * Flag used to indicate a write operation that has been aborted.
     */
    public boolean writeAborted = false;

    /**
     * Count of data sent by the last block write.
     */
    public int unsentCount = 0;

    /**
     * Bytes written in the current rate window.
     */
    public long bytesWritten = 0L;

    /**
     * Maximum send rate in bytes per second, or 0 for no limit.
     */
    public long maxBytesPerSecond = 0L;

    /**
     * Start time of the current rate window.
     */
    public long rateWindowStart = 0L;

    /**
     * Time of the last socket write.
     */
    public long lastActivityTime = 0L;

    /**
     * Initializes the state machine.
     *
     * @param layer
     *            the object that owns this instance
     * @param sock
     *            the socket that will be used to make the physical connection
     * @param mutex
     *            the shared lock object
     */
    public RecordCipher(ProxyConnection layer, Socket sock, Object mutex) {
        // The mutex goes to the base class; every wait, notifyAll and synchronized block in this
        // class and its three thread classes uses the inherited lock, so all threads here
        // coordinate through that one monitor.
        super(mutex);

        this.owner = layer;

        // A socket given here is not opened again: disconnect(true, ...) copies it into the
        // ConnectThread, whose connect() treats it as external and only configures and attaches
        // it. With null, connect() opens its own socket.
        this.socket = sock;
    }

    /*
     * Whether sockets are created with Proxy.NO_PROXY.
     */
    public static boolean shouldUseProxy(RecordCipher source) {
        // When the owner reports proxying enabled, connect() builds sockets with Proxy.NO_PROXY,
        // so the connection is made directly; otherwise it uses the plain Socket constructors.
        return source.owner.isProxyEnabled();
    }

    /*
     * Common function used to stop the proxy reader.
     */
    public void stopProxyReader() {
        // Called when the SocketReader's run loop ends. The stopped flag is read before
        // proxyReader is cleared. If it is set, which readAvailable does on end of stream or a
        // closed socket, the owner cleans up and resolves the socket error under the lock.
        if (proxyReader != null) {
            boolean fatal = proxyReader.stopped;
            proxyReader = null;
            if (fatal) {
                synchronized (lock) {
                    owner.cleanup();
                    owner.resolveSocketError(null, socket, null);
                }
            }
            // proxyReader is already null here, so flush(false) does not take its early return and
            // the paused ConnectThread resumes reading.
            flush(false);
        }
    }

    /*
     * Thread that opens the connection, then reads and frames the incoming
     * data.
     */
    public class ConnectThread extends Thread {
        /**
         * Thread life cycle: 4 idle and waiting, 1 start requested by disconnect, 2 connecting and
         * reading, 5 exiting. Setting 4 from outside, as closeConnection does, makes processInput
         * return on its next pass.
         */
        public int state = 4;
        /**
         * Ring buffer indexes: readStart is the first byte of the frame not yet delivered, readPos
         * is how far framing has scanned, and writePos is where the next socket read lands.
         * readStart == writePos means the ring holds nothing.
         */
        public int readPos;
        public int readStart;
        public int writePos;
        /**
         * Terminator byte (13 or 10) that ended the last line in line mode, or -1. After a 13 it
         * lets the next pass drop one following 10.
         */
        public int pendingDelimiter = -1;
        public byte[] buffer;
        public byte[] tempBuffer;
        /**
         * Reused output array, sized like buffer, when the owner asks for captured buffers. Frames
         * are then copied into it and their real length goes in owner.lastChunkLength, instead of
         * a new array being allocated per frame.
         */
        public byte[] lastBlock;
        /**
         * Cleared before connect() starts resolving and opening a socket, and set again when it
         * finishes. While it is false, isActive reports the thread as unusable, so
         * disconnect(true, ...) replaces it rather than reusing it.
         */
        public boolean connecting;
        /**
         * Set by readable() when bytes remain undelivered after reading has ended; processInput
         * then rescans them from readStart.
         */
        public boolean delimiterFound;
        public boolean dataPending;
        /**
         * Cleared by setReadLimit and setDelimiter while connected. processInput then restarts
         * framing at readStart, and a deliver waiting on blocking drops its frame so it is cut
         * again under the new settings.
         */
        public boolean readAllowed;
        /**
         * Set through setStopping. While it is true, processInput waits in 100 ms steps instead of
         * reading, leaving the socket to the SocketReader.
         */
        public boolean stopping;
        /**
         * inRead marks a fillBuffer call under way, and ready is the acknowledgement processInput
         * gives after it; setStopping waits for that acknowledgement.
         */
        public boolean inRead;
        /**
         * Set when fillBuffer hit end of stream but the owner asked for a retry. Reads are skipped
         * until the stall handling in processInput, or attachStreams, clears it.
         */
        public boolean stalled;
        public boolean ready;
        /**
         * Shadows the outer socket. disconnect(true, ...) copies the outer one here before
         * starting, and connect() opens into it and clears it when done.
         */
        public volatile Socket socket;
        public volatile InputStream input;

        public ConnectThread(boolean daemon) {
            delimiterFound = false;
            readAllowed = true;
            connecting = true;
            stalled = false;
            lastBlock = null;
            pendingDelimiter = -1;

            stopping = false;
            inRead = false;
            tempBuffer = null;

            setDaemon(daemon);
        }

        /*
         * Thread execution method.
         */
        @Override
        public void run() {
            setName(String.valueOf(owner.getClass()) + DialogBox2.formatTriad(761, 7, 93));
            // Each pass serves one connection. connect() opens it, processInput() reads until the
            // state leaves 2, and waitForOwner() either takes a new start request or sets 5 after
            // waitTimeout ms, which ends the loop.
            while (state != 5) {
                connect();

                processInput();

                waitForOwner();
            }
        }

        /**
         * Called from setFilter and setSocket to pick up the outer socket. The input stream is
         * taken again from it, or left null when there is no socket or getInputStream fails, and
         * stalled is cleared so reads resume on the new stream.
         */
        public static void attachStreams(ConnectThread source) {
            source.socket = RecordCipher.getSocket(source.outer());
            try {
                if (source.socket != null) {
                    source.input = source.socket.getInputStream();
                } else {
                    source.input = null;
                }
            } catch (Exception ignored) {
                source.input = null;
            }

            source.stalled = false;
        }

        public static boolean setReadAllowed(ConnectThread source, boolean allowed) {
            source.readAllowed = allowed;
            return allowed;
        }

        /**
         * A thread is reusable only if it is alive, not inside connect()'s blocking section and
         * not exiting.
         */
        public static boolean isActive(ConnectThread source) {
            return source.isAlive() && source.connecting && source.state != 5;
        }

        /*
         * Waits for a new connect request, exiting after the idle timeout.
         */
        public final void waitForOwner() {
            // The deadline is fixed on entry, so spurious wake-ups only shorten the remaining
            // wait. A start request (state 1) resets the buffers and returns for a new pass.
            // Otherwise the thread marks itself idle (4) and waits; once waitTimeout ms pass with
            // no request it sets 5 and run() ends. With the default waitTimeout of 1, an idle
            // thread exits almost at once, and disconnect(true, ...) then starts a fresh one.
            synchronized (lock) {
                long time = System.currentTimeMillis();
                while (true) {
                    long delta = time + waitTimeout - System.currentTimeMillis();
                    if (state == 1) {
                        reset();
                        return;
                    } else if (delta > 0L) {
                        state = 4;
                        try {
                            lock.wait(delta);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    } else {
                        state = 5;
                        return;
                    }
                }
            }
        }

        /*
         * Reset variables for reuse.
         */
        public final void reset() {
            // Prepares a pass: state 2 lets connect() proceed, the indexes return to an empty
            // ring, and any pending CR state is dropped.
            state = 2;
            delimiterFound = false;
            dataPending = delimiterFound;
            readAllowed = true;
            writePos = 0;
            readStart = 0;
            readPos = writePos;
            pendingDelimiter = -1;
            readLimit = readLimit;

            // The ring holds at least one block, and otherwise the receive buffer size capped at
            // 64 KB, plus one slot that stays empty so a full ring is not mistaken for an empty
            // one. With blockSize 2048 and receiveBufferSize 1048576, size is max(2048, 65536) =
            // 65536 and buffer has 65537 bytes.
            int size = Math.max(blockSize, Math.min(65536, receiveBufferSize));
            buffer = new byte[size + 1];
            // lastBlock matches buffer's length, so any frame cut from the ring fits.
            lastBlock = (owner.captureBuffers) ? new byte[buffer.length] : null;
        }

        /*
         * Reads available socket data into the ring buffer.
         */
        public final boolean fillBuffer() throws IOException {
            // In filter mode the bytes bypass the ring and go to the filter. Otherwise at most two
            // reads fill free space: first the tail from writePos to the array end, then, once
            // writePos has wrapped below readStart, the gap up to one byte before readStart,
            // capped at 2048. A socket timeout surfaces as InterruptedIOException and returns
            // true, so the caller loops back and rechecks state. False comes from end of stream.
            int count;
            int full;
            if (filter != null)
                return readForFilter();
            if (writePos >= readStart) {
                full = buffer.length - writePos;
                // With readStart at 0, writePos must stop one short of the end, or wrapping would
                // land it on readStart and the ring would look empty. Example: length 65537,
                // readStart 0 and writePos 0 give full 65536, so writePos can reach 65536 but not
                // wrap to 0.
                if (readStart == 0)
                    --full;
                try {
                    count = input.read(buffer, writePos, full);
                    owner.traceIo(1, buffer, writePos, count);
                    if (count == -1)
                        return false;
                    // The read never passes the array end, so this only wraps writePos to 0 when
                    // it lands exactly on buffer.length.
                    writePos = wrapIndex(writePos, count);
                    dataPending = true;
                } catch (InterruptedIOException ignored) {
                    return true;
                }
            }
            if (writePos < readStart) {
                // One slot before readStart stays free. With readStart 100 and writePos 40, at
                // most 59 bytes are read.
                full = (readStart - writePos) - 1;
                if (full > 2048)
                    full = 2048;
                try {
                    count = input.read(buffer, writePos, full);
                    owner.traceIo(1, buffer, writePos, count);
                    if (count == -1)
                        return true;
                    writePos = wrapIndex(writePos, count);
                    dataPending = true;
                } catch (InterruptedIOException ignored) {
                    return true;
                }
            }
            return true;
        }

        /*
         * Reads socket data and passes it to the filter.
         */
        public final boolean readForFilter() throws IOException {
            // A 16 KB scratch array is allocated on first use. Each chunk read goes straight to
            // filter.writeData under the lock, so the ring and framing are not used while a filter
            // is attached.
            if (tempBuffer == null)
                tempBuffer = new byte[16384];
            try {
                int count = input.read(tempBuffer, 0, tempBuffer.length);
                if (count == -1)
                    return false;
                synchronized (lock) {
                    filter.writeData(tempBuffer, 0, count);
                    return true;
                }
            } catch (InterruptedIOException ignored) {
                return true;
            }
        }

        /*
         * Reports an error while this thread is active.
         */
        public final void reportError(CodedException failure) {
            // Errors are forwarded to onError only while the thread is in state 2, so a failure in
            // a pass that has already been stopped is not reported.
            synchronized (lock) {
                if (state == 2)
                    onError(failure);
            }
        }

        /*
         * Pauses or resumes reading, waiting for a read in progress to end.
         */
        public void setStopping(boolean stop) {
            // Sets the pause flag. If a read is in flight, it polls owner.sleepRemaining until
            // processInput acknowledges through ready. The thread check keeps the reader from
            // waiting on itself. The 100 ms read timeout set by configureSocket limits how long a
            // single read can block.
            synchronized (lock) {
                stopping = stop;
                if (inRead) {
                    ready = false;
                    while (!ready && (this != Thread.currentThread())) {
                        owner.sleepRemaining();
                    }
                }
            }
        }

        /*
         * Opens the socket connection.
         */
        public final void connect() {
            // Runs only for state 2, which reset() sets after a start request.
            synchronized (lock) {
                if (state != 2)
                    return;
            }
            // A socket handed in through disconnect(true, ...) counts as external. It skips
            // resolution and binding, and it is not closed here if the pass fails.
            boolean external = (socket != null);
            try {
                if (!external) {
                    // An empty remoteHost fails with code 102; the message differs when the owner
                    // uses a proxy.
                    if (remoteHost.length() == 0)
                        if (owner.usesProxy())
                            throw new CodedException(102, DialogBox2.formatTriad(449, 36, 112));
                        else
                            throw new CodedException(102, DialogBox2.formatTriad(485, 34, 60));
                    // State is checked again under the lock right before the blocking calls.
                    // connecting is cleared so isActive treats this thread as busy while
                    // resolution and connect run.
                    synchronized (lock) {
                        if (state != 2)
                            return;
                        connecting = false;
                    }
                    // When preferIPv4 is set and the host resolved to an IPv4 address, it is
                    // resolved again through ChallengeHelper.resolveAddress with true.
                    InetAddress remote = InetAddress.getByName(remoteHost);
                    if (preferIPv4 && remote.getClass() == Inet4Address.class) {
                        remote = ChallengeHelper.resolveAddress(remoteHost, true);
                    }
                    // Binding is needed when a local host, a fixed local port or a random local
                    // port is configured; otherwise the default path lets the system pick both.
                    if ((localHost.length() > 0) || (localPort != 0)
                            || randomLocalPort) {
                        String local = localHost;
                        // With no local host, the default name is used, replaced by this machine's
                        // host name unless the remote address is loopback.
                        if (local == null || local.length() == 0) {
                            local = DialogBox2.formatTriad(519, 9, 35);
                            if (!remote.isLoopbackAddress())
                                local = InetAddress.getLocalHost()
                                        .getHostName();
                        }
                        // The first local address of the same class as remote is taken, so IPv4
                        // binds to IPv4 and IPv6 to IPv6. With no such address the attempt fails
                        // with code 1118.
                        InetAddress[] addresses = InetAddress
                                .getAllByName(local);
                        InetAddress bind = null;
                        for (int a = 0; a < addresses.length; ++a) {
                            if (addresses[a].getClass() == remote.getClass()) {
                                bind = addresses[a];
                                local = bind.getHostAddress();
                                break;
                            }
                        }
                        if (bind == null)
                            throw new CodedException(1118, DialogBox2.formatTriad(528,
                                    33, 30));
                        // An installed SecurityManager is asked to approve the local address and
                        // port before each bind.
                        SecurityManager security = System.getSecurityManager();
                        if (localPort != 0) {
                            if (security != null)
                                security.checkConnect(local, localPort);
                            // SO_REUSEADDR has to be set on an unbound socket. This path therefore
                            // creates the socket first, then sets the option, binds and connects,
                            // instead of using the four-argument constructor.
                            if (reuseAddress) {
                                socket = shouldUseProxy(RecordCipher.this) ? new Socket(Proxy.NO_PROXY) : new Socket();
                                socket.setReuseAddress(true);
                                socket.bind(new InetSocketAddress(bind, localPort));
                                socket.connect(new InetSocketAddress(remote, remotePort));
                            } else {
                                if (shouldUseProxy(RecordCipher.this)) {
                                    socket = new Socket(Proxy.NO_PROXY);
                                    socket.bind(new InetSocketAddress(bind, localPort));
                                    socket.connect(new InetSocketAddress(remote, remotePort));
                                } else {
                                    socket = new Socket(remote, remotePort, bind, localPort);
                                }
                            }
                        } else if (randomLocalPort) {
                            // Random local port search: the first port is 512 plus the current
                            // millisecond count modulo 300, so 512 to 811, and each
                            // SocketException moves on to the next port, up to 999. Example: a
                            // clock value of 1234567 ms gives 1234567 % 300 = 67, so the first try
                            // is port 579.
                            int port = 512 + (int) (System.currentTimeMillis() % 300);
                            boolean connected = false;
                            while ((port < 1000) && !connected) {
                                try {
                                    if (security != null)
                                        security.checkConnect(local, port);
                                    if (shouldUseProxy(RecordCipher.this)) {
                                        socket = new Socket(Proxy.NO_PROXY);
                                        socket.bind(new InetSocketAddress(bind, port));
                                        socket.connect(new InetSocketAddress(remote, remotePort));
                                    } else {
                                        socket = new Socket(remote, remotePort, bind, port);
                                    }
                                    connected = true;
                                } catch (ConnectException ce) {
                                    // ConnectException is a SocketException, so it is caught
                                    // first: a refused connection fails at once with code 10061
                                    // rather than trying more ports.
                                    throw new CodedException(ce,
                                            10061, DialogBox2.formatTriad(561,
                                                    89, 125));
                                } catch (SocketException ex) {
                                    // Any other socket error, such as a bind failure, dispatches
                                    // an event and moves on to the next port.
                                    owner.eventDispatcher.dispatchEvent();
                                    ++port;
                                }
                            }
                            // Every port up to 999 failed: the connection is closed and code 5001
                            // is reported, which sets state5 to 0.
                            if (!connected) {
                                closeConnection();
                                CodedException error = new CodedException(5001,
                                        DialogBox2.formatTriad(650, 40, 106));
                                RecordCipher.reportError(RecordCipher.this, error);
                                return;
                            }
                        } else {
                            // A bind address is chosen but no port; port 0 lets the system pick an
                            // ephemeral local port.
                            if (shouldUseProxy(RecordCipher.this)) {
                                socket = new Socket(Proxy.NO_PROXY);
                                socket.bind(new InetSocketAddress(bind, 0));
                                socket.connect(new InetSocketAddress(remote, remotePort));
                            } else {
                                socket = new Socket(remote, remotePort, bind, 0);
                            }
                        }
                    } else {
                        // Default operation
                        if (shouldUseProxy(RecordCipher.this)) {
                            socket = new Socket(Proxy.NO_PROXY);
                            socket.connect(new InetSocketAddress(remote, remotePort));
                        } else {
                            socket = new Socket(remote, remotePort);
                        }
                    }
                    // The state may have changed while connecting blocked; if so the new socket is
                    // closed and the attempt is abandoned.
                    synchronized (lock) {
                        if (state != 2) {
                            try {
                                owner.closeSocket(false, socket);
                            } catch (IOException ie) {
                            }
                            return;
                        }
                    }
                }
                // Finish connecting
                if (external)
                    socket.setSoLinger(false, 0);
                // Applies the configured buffer sizes, linger, TCP_NODELAY and keep-alive, plus a
                // 100 ms read timeout that makes fillBuffer return regularly so state changes are
                // noticed.
                configureSocket(socket, false);

                // Only a pass still in state 2 publishes the socket. Its input stream is taken and
                // attachSocket hands it to a send thread; state5 becomes 2 and waiters are woken.
                // Then onException(null) runs, and resumeWriting signals that writes can proceed.
                synchronized (lock) {
                    if (state == 2) {
                        input = socket.getInputStream();
                        attachSocket(RecordCipher.this, socket);
                    }
                    if (state == 2) {
                        state5 = 2;
                        lock.notifyAll();
                        owner.eventDispatcher.dispatchEvent();
                        onException(null);
                        resumeWriting();
                    } else if (!external) {
                        try {
                            owner.closeSocket(false, socket);
                        } catch (IOException ie) {
                        }
                    }
                    connecting = true;
                }
            } catch (Exception e) {
                if (!external && (socket != null)) {
                    try {
                        owner.closeSocket(false, socket);
                    } catch (IOException ie) {
                    }
                }
                synchronized (lock) {
                    if (state == 2) {
                        CodedException failure = new CodedException(e);
                        RecordCipher.reportError(RecordCipher.this, failure);
                        state = 4;
                    }
                    connecting = true;
                }
            }
            // Clearing the thread's copy means a later pass opens its own socket unless disconnect
            // hands in another. The outer field still refers to the socket attached above.
            socket = null;
        }

        /*
         * Data acquisition logic.
         */
        public final void processInput() {
            // Framing loop. Each pass first cuts at most one frame from the bytes between
            // readStart and writePos and delivers it; only when nothing can be cut does it read
            // more. Framing is tried in order: line mode, then the delimiter, then fixed blocks.
            // error keeps the read failure until the loop closes the connection, and reading turns
            // false after end of stream or an error.
            CodedException error = null;
            boolean reading = true;
            nextBlock:
            while (true) {
                synchronized (lock) {
                    if (state != 2)
                        return;
                    else if (!readAllowed || delimiterFound) {
                        // A framing change, or leftover data after end of stream, rewinds the scan
                        // to readStart so the buffered bytes are cut again.
                        readPos = readStart;
                        dataPending = true;
                        readAllowed = true;
                        delimiterFound = false;
                    }
                }
                if (dataPending && (readPos != writePos)) {
                    // The previous line's terminator is settled before scanning, once at least one
                    // more byte has arrived. Example: for ab CR LF cd, the line ab is delivered
                    // with pendingDelimiter 13, and the next pass steps over the LF so cd starts
                    // the next frame.
                    if (pendingDelimiter != -1) {
                        // Skip the LF following a CR delimiter
                        if ((pendingDelimiter == 13) && (buffer[readPos] == 10)) {
                            readPos = wrapIndex(readPos, 1);
                            readStart = readPos;
                        }
                        pendingDelimiter = -1;
                        continue;
                    }
                    // Line mode scans one byte at a time for 13 or 10. On a hit, the frame is
                    // everything from readStart up to the terminator, excluding it: with readStart
                    // 10 and abc LF at 10 to 13, pos becomes 14 and size is 4 - 1 = 3. With no
                    // terminator buffered, control falls through to the framing below, which, with
                    // an empty delimiter, hands out the partial line as an undelimited block.
                    if (lineMode) {
                        int offset = 0;
                        while (true) {
                            // findIndexWithin returns the index offset bytes past readPos if at
                            // least one byte is buffered there, else -1. The first try, with
                            // offset 0, checks readPos itself.
                            int pos = findIndexWithin(readPos, offset, 1);
                            if (pos == -1)
                                break;
                            readPos = pos;
                            byte c = buffer[pos];
                            if ((c != 13) && (c != 10)) {
                                offset = 1;
                                continue;
                            }
                            pos = wrapIndex(pos, 1);
                            readPos = pos;
                            int size = -readStart;
                            size = wrapIndex(pos, size) - 1;
                            byte[] block;
                            if (lastBlock != null) {
                                block = lastBlock;
                                owner.lastChunkLength = size;
                            } else {
                                block = new byte[size];
                            }
                            copyOut(block, size);
                            pendingDelimiter = c;
                            deliver(block, true);
                            continue nextBlock;
                        }
                    }
                    // Delimiter framing cuts at the first full match of delim or at the maximum
                    // frame size, whichever comes first. The maximum is blockSize, capped by a
                    // positive readLimit. A frame that reaches the maximum with no delimiter is
                    // delivered as undelimited.
                    byte[] delim = delimiter;
                    if (delim.length != 0) {
                        int delta = delim.length;
                        boolean delimited = false;
                        int size = blockSize;
                        int limit = readLimit;
                        if (limit > 0)
                            size = Math.min(limit, size);
                        int offset = 0;
                        while (true) {
                            int pos = findIndexWithin(readPos, offset, delta);
                            if (pos == -1) {
                                // No match
                                break;
                            } else {
                                readPos = pos;
                            }
                            byte[] block;
                            // The scan has reached size bytes past readStart without a match, so
                            // exactly size bytes go out, and readPos stays at the cut point.
                            if ((size > 0)
                                    && (wrapIndex(pos, -readStart) == size)) {
                                if (lastBlock != null) {
                                    block = lastBlock;
                                    owner.lastChunkLength = size;
                                } else {
                                    block = new byte[size];
                                }
                                copyOut(block, size);
                            } else {
                                // Compares delim byte by byte from pos; a partial match moves the
                                // scan one byte on. findIndexWithin has already ensured that delta
                                // bytes are buffered from pos.
                                int d = 0;
                                while (d < delta && (buffer[pos] == delim[d])) {
                                    pos = wrapIndex(pos, 1);
                                    ++d;
                                }
                                if (d != delta) {
                                    offset = 1;
                                    continue;
                                }
                                // The frame excludes the delimiter. Example: readStart 0, bytes x
                                // y ; ; z and delim ; ; give a match at 2, pos 4 after the loop,
                                // bsize 4 - 2 = 2 and the frame xy, with readPos moved past the
                                // delimiter.
                                int bsize = -readStart;
                                bsize = wrapIndex(pos, bsize) - delta;
                                if (lastBlock != null) {
                                    block = lastBlock;
                                    owner.lastChunkLength = bsize;
                                } else {
                                    block = new byte[bsize];
                                }
                                copyOut(block, bsize);
                                readPos = pos;
                                delimited = true;
                            }
                            deliver(block, delimited);
                            continue nextBlock;
                        }
                    }
                    // Fixed-size framing, also the fallback when neither mode above cut a frame. A
                    // full block of blockSize, capped by a non-zero readLimit, is taken once that
                    // many bytes are buffered. A shorter remainder is taken only when no delimiter
                    // is set or reading has ended. Example: ring length 65537, readStart 65000 and
                    // writePos 1000 give 1000 - 65000 + 65537 = 1537 bytes buffered, so a
                    // blockSize of 1024 yields one block and readPos becomes 487.
                    int size = blockSize;
                    int limit = readLimit;
                    if (limit != 0)
                        size = Math.min(limit, size);
                    byte[] block = null;
                    if (wrapIndex(writePos, -readStart) >= size) {
                        if (lastBlock != null) {
                            block = lastBlock;
                            owner.lastChunkLength = size;
                        } else {
                            block = new byte[size];
                        }
                        copyOut(block, size);
                        readPos = wrapIndex(readStart, size);
                    } else if (delimiter.length == 0 || !reading) {
                        int count = wrapIndex(writePos, -readStart);
                        if (lastBlock != null) {
                            block = lastBlock;
                            owner.lastChunkLength = count;
                        } else {
                            block = new byte[count];
                        }
                        copyOut(block, count);
                        readPos = writePos;
                    }
                    if (block != null) {
                        deliver(block, false);
                        continue;
                    }
                    // Nothing more can be cut from what is buffered; fillBuffer sets dataPending
                    // again when new bytes arrive.
                    dataPending = false;
                }
                synchronized (lock) {
                    // While paused, the loop waits 100 ms and retries without reading; otherwise
                    // inRead tells setStopping that a read is about to run.
                    if (stopping) {
                        try {
                            lock.wait(100L);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    } else {
                        inRead = true;
                    }
                }
                // No reads happen after end of stream or an error, and none while stalled. End of
                // stream becomes a stall instead when the owner asks for a retry, keeping reading
                // true.
                if (reading && (!stalled)) {
                    try {
                        reading = fillBuffer();
                        if (!reading && owner.shouldRetry()) {
                            stalled = true;
                            reading = true;
                        }
                    } catch (Exception e) {
                        reading = false;
                        error = new CodedException(e);
                    }
                }
                synchronized (lock) {
                    // Acknowledges a pending setStopping call, whose waiter checks ready after
                    // each sleep.
                    if (!ready) {
                        ready = true;
                        lock.notifyAll();
                    }
                    inRead = false;
                }
                // While stalled and connected, the owner handles the stall unless its stateCode is
                // 3. A closing connection (state5 3) ends reading so the loop shuts down; a closed
                // one (state5 0) clears the stall and reading resumes.
                if (stalled) {
                    synchronized (lock) {
                        if (state5 == 2) {
                            boolean stall = (owner.stateCode == 3);
                            if (!stall) {
                                owner.handleStall();
                                continue;
                            }
                        }
                        if (state5 == 3) {
                            reading = false;
                            stalled = false;
                        } else if (state5 == 0) {
                            stalled = false;
                        }
                    }
                }
                // Undelivered bytes get a final pass before closing. A pending framing change, or
                // any byte left between readStart and writePos, sends the loop back, and with
                // reading false the remainder goes out as a last block. Example: in delimiter
                // mode, an unterminated tail such as abc is delivered undelimited; then readable()
                // finds the ring empty and the close proceeds.
                if (!reading) {
                    synchronized (lock) {
                        if (!readAllowed || readable())
                            continue;
                    }
                    // The read error goes to onError only if the pass is still in state 2.
                    if (error != null) {
                        reportError(error);
                    }
                    synchronized (lock) {
                        if (state == 2) {
                            try {
                                // A read error becomes the owner's last error only while connected
                                // and not suppressed, and only if its message lacks two given
                                // texts. The first text is checked only when timeouts are ignored.
                                if (state5 == 2 && error != null) {
                                    if (!owner.suppressErrors)
                                        if (!owner.ignoreTimeouts
                                                || !error.getMessage().contains(
                                                DialogBox2
                                                        .formatTriad(
                                                                690,
                                                                55,
                                                                120)))
                                            if (!error
                                                    .getMessage()
                                                    .contains(
                                                            DialogBox2
                                                                    .formatTriad(
                                                                            745,
                                                                            16,
                                                                            11)))
                                                owner.setLastError(error);
                                }
                                // Closes without waiting: closing becomes 1 and, unless state5 is
                                // already 0, closeConnection sets this thread to state 4, so the
                                // next pass returns to run().
                                disconnect(false, false);
                            } catch (CodedException ce) {
                            }
                        }
                    }
                }
            }
        }

        /*
         * Utility functions.
         */
        public final int findIndexWithin(int start, int offset, int size) {
            // Returns start + offset, wrapped, when at least size bytes lie from there to
            // writePos, else -1. Example: ring length 10, start 8, offset 1, writePos 2 and size 1
            // give pos 9 with 2 - 9 + 10 = 3 bytes remaining, so 9 is returned.
            int pos = wrapIndex(start, offset);
            int diff = -pos;
            return (wrapIndex(writePos, diff) < size) ? -1 : pos;
        }

        /**
         * True when bytes lie between readStart and writePos. The same value goes into
         * delimiterFound, so the next pass rescans those bytes.
         */
        public final boolean readable() {
            int diff = -readStart;
            boolean result = (wrapIndex(writePos, diff) != 0);
            delimiterFound = result;
            return result;
        }

        /**
         * Corrects once, so the result is exact only for offsets of magnitude less than
         * buffer.length. Negative offsets measure distances, as in wrapIndex(writePos,
         * -readStart).
         */
        public final int wrapIndex(int base, int offset) {
            int sum = base + offset;
            if (sum < 0)
                sum += buffer.length;
            else if (sum >= buffer.length)
                sum -= buffer.length;
            return sum;
        }

        /**
         * Copies size bytes from readStart, directly when the frame does not cross the array end
         * and otherwise in two parts. Example: length 65537, readStart 65000 and size 1024 take
         * 537 bytes from the tail and 487 from the start, the latter placed at block offset 537.
         */
        public final void copyOut(byte[] block, int size) {
            if (writePos > readStart) {
                System.arraycopy(buffer, readStart, block, 0, size);
            } else if ((readStart + size) <= buffer.length) {
                System.arraycopy(buffer, readStart, block, 0, size);
            } else {
                int diff = buffer.length - readStart;
                System.arraycopy(buffer, readStart, block, 0, diff);
                diff = size - diff;
                System.arraycopy(buffer, 0, block, buffer.length - readStart,
                        diff);
            }
        }

        /**
         * Hands a frame to onDataIn under the lock and commits it by moving readStart to readPos.
         * While blocking is false, it waits for setBlocking(true). If the pass stops or
         * readAllowed is cleared first, nothing is committed: readPos returns to readStart and the
         * CR state is dropped, so the frame is cut again later.
         */
        public final void deliver(byte[] block, boolean delimited) {
            synchronized (lock) {
                while (state == 2 && readAllowed) {
                    if (blocking) {
                        int size = (block == lastBlock) ? owner.lastChunkLength
                                : block.length;
                        owner.eventDispatcher.dispatchEvent();
                        onDataIn(block, delimited);
                        readStart = readPos;
                        lock.notifyAll();
                        return;
                    }
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                readPos = readStart;
                pendingDelimiter = -1;
            }
        }

        private RecordCipher outer() {
            return RecordCipher.this;
        }
    }

    /*
     * Common function used to retrieve the connection-attached socket from a
     * source stream.
     */
    public static Socket getSocket(RecordCipher source) {
        return source.socket;
    }

    /*
     * Common function used to load the connection-attached socket into a source
     * stream.
     */
    public static void attachSocket(RecordCipher source, Socket socket) {
        // Publishes the connected socket and arms a send thread for it. When this is called from
        // connect, which holds the lock, a newly started thread cannot enter waitForState until
        // the fields below are set and the lock is released.
        source.socket = socket;

        // Retire a send thread that is not idle
        SendThread sendThread = source.sendThread;
        if (sendThread != null && !SendThread.isIdle(sendThread)) {
            // The retired thread is marked inactive, so its later closeStreams skips the part that
            // updates sendState and state5 and reports errors.
            sendThread.state = 5;
            sendThread.active = false;
            source.sendThread = null;
        }

        // Create and start thread
        if (source.sendThread == null) {
            source.sendThread = source.new SendThread(
                    (source.owner != null ?
                            source.owner.daemonThreads : false));
            source.sendThread.start();
        }
        sendThread = source.sendThread;
        sendThread.socket = socket;
        // State 1 lets waitForState move the thread to 2, or to 5 when no output stream could be
        // taken.
        sendThread.state = 1;
        sendThread.lastWriteCount = 0;
        // Three equal arrays of sendBufferSize bytes: two take turns receiving appended data, and
        // the third holds the copy being written to the socket. With the default 262144 that is
        // 768 KB.
        sendThread.buffers = new byte[3][getSendBufferSize(source)];
        sendThread.buffer = sendThread.buffers[sendThread.activeIndex];
        sendThread.bufferCount = 0;
        sendThread.activeIndex = 0;
        sendThread.resizeNeeded = false;
        sendThread.overflow = false;
        sendThread.active = true;
        try {
            sendThread.output = socket.getOutputStream();
        } catch (IOException e) {
            // Without an output stream the thread exits from waitForState, and the failure goes to
            // onError.
            sendThread.output = null;
            source.onError(new CodedException(e));
        }
    }

    /*
     * Common function used to report an exception to a source stream.
     */
    public static void reportError(RecordCipher source, CodedException error) {
        // Marks the connection closed. When a disconnect caller may be waiting (closing 0), the
        // error becomes the owner's last error and waiters on the lock are woken; otherwise it is
        // reported through onException.
        source.state5 = 0;
        if (source.closing == 0) {
            source.owner.setLastError(error);
            source.lock.notifyAll();
        } else {
            source.onException(error);
        }
    }

    /*
     * Common function used to resume writing after a blocked write.
     */
    public static void onWriteReady(RecordCipher source) {
        source.resumeWriting();
    }

    /*
     * Common function used to access the sendBufferSize property.
     */
    public static int getSendBufferSize(RecordCipher sendThread) {
        return sendThread.sendBufferSize;
    }

    /*
     * Thread that passes socket data to the attached filter.
     */
    public class SocketReader extends Thread {
        /**
         * Set when the stream ends or the socket is found closed; it ends run().
         */
        public boolean stopped = false;
        public byte[] readBuffer = new byte[16384];
        /**
         * The RecordCipher to call when run() ends. It shadows the outer owner, which is why the
         * thread name uses RecordCipher.this.owner.
         */
        public RecordCipher owner = null;
        public volatile Socket socket;
        public volatile InputStream input;

        public SocketReader(boolean daemon, Socket socket, RecordCipher owner) {
            setDaemon(daemon);

            this.socket = socket;

            this.owner = owner;

            try {
                this.input = this.socket.getInputStream();
            } catch (IOException ignored) {
            }
        }

        /*
         * Thread execution method.
         */
        @Override
        public void run() {
            String name = RecordCipher.this.owner.getClass() + DialogBox2.formatTriad(825, 14, 125);
            Thread.currentThread().setName(name);
            // Pauses up to waitTimeout ms between reads until stopped. At the end, stopProxyReader
            // may clean up the owner, and it resumes the ConnectThread.
            while (!stopped) {
                waitForData();

                readAvailable();
            }
            if (owner != null)
                owner.stopProxyReader();
        }

        /*
         * Waits for the configured timeout unless stopped.
         */
        public final void waitForData() {
            // Pauses up to waitTimeout ms, 1 by default, unless already stopped; a notifyAll on
            // the lock ends the pause early.
            synchronized (lock) {
                long start = System.currentTimeMillis();
                if (!stopped) {
                    long wait = start + waitTimeout - System.currentTimeMillis();
                    if (wait > 0L) {
                        try {
                            lock.wait(wait);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }

        /*
         * Reads the data currently available and passes it to the filter.
         */
        public final void readAvailable() {
            synchronized (lock) {
                if (stopped)
                    return;
            }
            try {
                // The read is made outside the lock, so the lock is not held through a
                // blocking read; end of stream stops this reader.
                int count = input.read(readBuffer, 0,
                        readBuffer.length);
                synchronized (lock) {
                    // A count of 0 is ignored; -1 stops the reader.
                    if (count > 0) {
                        filter.writeData(readBuffer, 0, count);
                    } else if (count == -1) {
                        stopped = true;
                    }
                }
            } catch (IOException ex) {
                // Read timeouts also arrive as IOException, so only a closed socket stops the
                // reader; other failures leave it running.
                synchronized (lock) {
                    if (socket.isClosed())
                        stopped = true;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /*
     * Thread used to send data over the network, double buffering the written
     * data.
     */
    public class SendThread extends Thread {
        /**
         * Active append buffer, one of buffers[0] and buffers[1]; bufferCount bytes of it are
         * filled.
         */
        public byte[] buffer;
        /**
         * Set when appendBytes could not take a whole write. The next completed socket write
         * clears it and calls onWriteReady.
         */
        public boolean overflow;
        public volatile OutputStream output;
        /**
         * Set by setSendBufferSize while connected; sendPending reallocates the arrays the next
         * time the buffer is empty.
         */
        public boolean resizeNeeded;
        public int bufferCount;
        /**
         * Bytes accepted by the last appendBytes call, possibly fewer than asked. sendData,
         * sendBlock and flushPending use it to skip past what was queued.
         */
        public int lastWriteCount;
        public byte[][] buffers;
        public byte activeIndex;
        public volatile Socket socket;
        /**
         * 4 idle, 1 armed by attachSocket, 2 sending, 3 asked to finish once drained, 5 exiting.
         */
        public int state = 4;
        /**
         * False once the thread is retired. An inactive thread reports no errors and leaves
         * sendState and state5 alone.
         */
        public boolean active = true;

        public SendThread(boolean daemon) {
            setDaemon(daemon);
        }

        /*
         * Thread execution method.
         */
        @Override
        public void run() {
            String name = owner.getClass() + DialogBox2.formatTriad(812, 7, 37);
            Thread.currentThread().setName(name);
            // Each pass waits to be armed, sends until drained and told to finish, then closes the
            // socket. When the owner has an active request that requires it, closing waits,
            // polling every 20 ms, until the read thread has ended.
            while (state != 5) {
                waitForState();

                sendPending();

                synchronized (lock) {
                    if (this.socket != null) {
                        if (owner.activeRequest != null && owner.requiresWait) {
                            // Wait for the read thread to end
                            while (true) {
                                Thread reader = readThread;
                                if (reader == null || !reader.isAlive())
                                    break;
                                try {
                                    lock.wait(20L);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        closeStreams();
                    }
                }
            }
        }

        /*
         * Waits for a new socket, exiting after the idle timeout.
         */
        public final void waitForState() {

            // Same timing as waitForOwner. Armed (1) becomes 2, or 5 without an output stream;
            // otherwise the thread idles in 4 and exits as 5 after waitTimeout ms.
            synchronized (lock) {
                long time = System.currentTimeMillis();
                while (true) {
                    long delta = time + waitTimeout - System.currentTimeMillis();
                    if (state == 1) {
                        state = (output != null) ? 2 : 5;
                        return;
                    } else if (delta > 0L) {
                        state = 4;
                        try {
                            lock.wait(delta);
                        } catch (InterruptedException ignored) {
                        }
                        continue;
                    } else {
                        state = 5;
                        return;
                    }
                }
            }
        }

        /*
         * Socket termination.
         */
        public final void closeStreams() {
            // If a filter is attached and the connection is connecting or connected, a handshake
            // not yet at 20 gets sendAlert(1, 0), with failures ignored, and is set to 20; a
            // filter already at 20 is detached from this owner. Any attached filter then has its
            // properties saved and is dropped.
            if (filter != null && state5 != 0
                    && state5 != 3) {
                if (filter.handshakeState != 20) {
                    try {
                        filter.sendAlert(1, 0);
                    } catch (Exception ignored) {
                    }
                    filter.handshakeState = 20;
                } else {
                    filter.owner = null;
                }
            }
            if (filter != null) {
                properties = filter.properties; // from old filter
                filter = null;
            }
            CodedException error = null;
            try {
                // The socket is closed through the owner; an IOException is kept as the close
                // error.
                owner.closeSocket(false, socket);
            } catch (IOException e) {
                error = new CodedException(e);
            }
            // Reset remaining variables
            socket = null;
            output = null;

            // Only a thread that is still active updates shared state. A writer blocked in
            // sendBlock (sendState 2) is moved to 3, so its retry calls sendData, which fails now
            // that state5 is 0. If state5 was 3, a close had been requested, and onDisconnect gets
            // the owner's last error, or the close error when no caller waits.
            synchronized (lock) {
                if (active) {
                    if (sendState == 2)
                        sendState = 3;
                    if (closing == 0)
                        owner.setLastError(error);
                    boolean disconnect = (state5 == 3);
                    state5 = 0;
                    if (disconnect)
                        onDisconnect((closing == 0) ? owner.lastError : error);
                    lock.notifyAll();
                }
            }
        }

        /*
         * Asks the thread to finish, closing the streams at once when
         * SO_LINGER is disabled.
         */
        public static void wakeSender(SendThread sendThread) {
            // State 3 lets sendPending return once its buffer has drained, and the wake-up ends a
            // sendPending wait. A thread already at 5 is left alone.
            if (sendThread.state != 5) {
                sendThread.state = 3;
                if (!sendThread.outer().soLingerEnabled && sendThread.socket != null)
                    sendThread.closeStreams();
                sendThread.outer().lock.notifyAll();
            }
        }

        public static boolean isIdle(SendThread sendThread) {
            return (sendThread.state == 4);
        }

        public static void refreshStreams(SendThread sendThread) {
            // Re-reads the outer socket and its output stream after setFilter or setSocket. output
            // is left null if there is no socket or the stream cannot be taken.
            sendThread.socket = getSocket(sendThread.outer());
            try {
                if (sendThread.socket != null) {
                    sendThread.output = sendThread.socket.getOutputStream();
                } else {
                    sendThread.output = null;
                }
            } catch (Exception ignored) {
                sendThread.output = null;
            }
        }

        /**
         * Copies as much of the data as fits into the active buffer. Example: with a 262144-byte
         * buffer holding 262000 bytes and len 500, lastWriteCount is 144 and the buffer is full.
         * overflow is set, onWriteBlocked is called and code 135 is thrown, which sendBlock treats
         * as a partial write.
         */
        public static void appendBytes(SendThread sendThread, byte[] data,
                                       int off, int len) {
            // Save data in delay buffer
            sendThread.lastWriteCount = Math.min((sendThread.buffer.length
                    - sendThread.bufferCount), len);
            System.arraycopy(data, off, sendThread.buffer,
                    sendThread.bufferCount, sendThread.lastWriteCount);
            sendThread.bufferCount += sendThread.lastWriteCount;
            if (sendThread.lastWriteCount < len) {
                // Overflow
                sendThread.overflow = true;
                sendThread.outer().onWriteBlocked();
                throw new CodedException(135, DialogBox2.formatTriad(790, 22,
                        20));
            }
        }

        /*
         * Current send rate in bytes per second, or -1 if not limited.
         */
        public final long rate() {
            // Bytes per second over the current window, or -1 with no limit. After more than 60 s
            // without a write, the window restarts at zero. Example: 500000 bytes over 2000 ms
            // give 500000 / 2.0 = 250000; against a limit of 200000, sendPending keeps sleeping
            // until the window reaches 2.5 s.
            synchronized (lock) {
                long now = System.currentTimeMillis();
                if ((now - lastActivityTime) > 60000L) {
                    rateWindowStart = now;
                    lastActivityTime = now;
                    bytesWritten = 0;
                }
                if (maxBytesPerSecond <= 0)
                    return -1L;
                long start = rateWindowStart;
                if (now - start <= 0)
                    return 0L;
                if (bytesWritten < 0)
                    bytesWritten = 0;
                return (long) (bytesWritten / ((now - start) / 1000.0));
            }
        }

        /*
         * Transmission of pending data.
         */
        public final void sendPending() {
            // Waits while the buffer is empty and the thread is sending, and returns once the
            // buffer is empty and the state is no longer 2, so state 3 drains what is queued
            // first. Resizes happen only on an empty buffer, so no queued bytes are lost.
            byte[] unsent = null;
            while (true) {
                synchronized (lock) {
                    if (bufferCount == 0) {
                        if (state != 2)
                            return;
                        try {
                            lock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    if (resizeNeeded && bufferCount == 0) {
                        resizeNeeded = false;
                        int size = sendBufferSize;
                        buffers = new byte[3][size];
                        buffer = buffers[activeIndex];
                    }
                }
                if (bufferCount > 0) {
                    try {
                        int size;
                        long rate;
                        synchronized (lock) {
                            // Under the lock, the filled bytes are copied to buffers[2] and
                            // appends switch to the other buffer. The socket write below then runs
                            // outside the lock, and writers can keep queuing meanwhile. The rate
                            // limit is applied before the write, based on bytes already sent.
                            unsent = buffers[2];
                            size = bufferCount;
                            System.arraycopy(buffer, 0, unsent, 0, size);
                            activeIndex = (byte) (1 - activeIndex);
                            buffer = buffers[activeIndex];
                            bufferCount = 0;
                            rate = rate();
                            if ((rate >= 0L)) {
                                while ((rate > maxBytesPerSecond)) {
                                    owner.sleepRemaining();
                                    rate = rate();
                                }
                            }
                        }
                        if (output != null) {
                            output.write(unsent, 0, size);
                            synchronized (lock) {
                                // The byte count and time feed rate(); notifyWriteDone then
                                // releases a writer that hit overflow.
                                lastActivityTime = System.currentTimeMillis();
                                bytesWritten += size;
                            }
                            notifyWriteDone();
                        }
                    } catch (IOException e) {
                        // Write failures are reported only by a thread that is still active.
                        synchronized (lock) {
                            if (active) {
                                onError(new CodedException(e));
                            }
                        }
                    }
                }
            }
        }

        public final void notifyWriteDone() {
            synchronized (lock) {
                if (active && overflow) {
                    overflow = false;
                    onWriteReady(RecordCipher.this);
                }
            }
        }

        private RecordCipher outer() {
            return RecordCipher.this;
        }
    }

    /**
     * Returns the persistent properties {@link Hashtable} of the filter.
     *
     * @return the persistent properties {@link Hashtable}.
     */
    public Hashtable getProperties() {
        // Reads through to the live filter when one is attached; otherwise it returns the copy
        // saved when the last filter was dropped, or null if there is none.
        if (filter != null)
            properties = filter.properties;
        return properties;
    }

    /**
     * Sets the {@link TlsHandshake} used for future data transmission.
     *
     * @param encoder
     *            the filter, or {@code null} for none.
     */
    public void setFilter(TlsHandshake encoder) {
        // The filter is set first, so the read thread's fillBuffer already routes to it. Both
        // threads then re-read the outer socket's streams, and a missing or closed socket closes
        // the connection.
        filter = encoder;

        synchronized (lock) {
            if (readThread != null)
                ConnectThread.attachStreams(readThread);
            if (sendThread != null)
                SendThread.refreshStreams(sendThread);
            if ((socket == null) || socket.isClosed()) {
                closeConnection();
            }
        }

        if (encoder != null) {
            // A new SocketReader takes over the socket. flush(true) pauses the ConnectThread,
            // waiting for a read in flight, before the reader starts, so the two do not both read
            // the stream.
            if (proxyReader == null) {
                proxyReader = new SocketReader((owner != null ?
                        owner.daemonThreads : false), socket, this);
                flush(true);
                proxyReader.start();
            }
            filter.owner = this;
            // Per-session filter state is cleared before the handshake begins. Any failure is
            // passed to filter.handleFailure and rethrown as a CodedException.
            try {
                filter.sessionBuffer = null;
                filter.pendingState = null;
                filter.alertText = "";
                // Clients start the handshake, servers wait
                if (filter.isClient)
                    filter.startHandshake();
                else
                    filter.handshakeState = 2;
            } catch (Exception e) {
                filter.handleFailure(e);
                throw new CodedException(e);
            }
        }
    }

    /**
     * Detaches the filter and flushes pending data.
     *
     * @param stopped
     *            if {@code true}, marks the connection as closing
     */
    public void reset(boolean stopped) {
        // Marks the connection closing when asked, then saves and drops the filter. Any bytes left
        // in pendingBuffer are sent through the blocking sendBlock before the buffer is discarded
        // and waiters are woken.
        synchronized (lock) {
            if (stopped)
                state5 = 3;

            if (filter != null) {
                properties = filter.properties; // from old filter
                filter = null;
            }
            flushPending(true);
            pendingBuffer = null;

            lock.notifyAll();
        }
    }

    /**
     * Starts a new connection or closes the current one.
     *
     * @param pending
     *            if {@code true} a connection is started, otherwise the
     *            connection is closed
     * @param disconnect
     *            if {@code true}, waits for blocked sends to stop and for the
     *            connection state to change
     */
    public void disconnect(boolean pending, boolean disconnect) {
        // Wait to stop sending?
        if ((sendState == 3) || (sendState == 2)) {
            // A write blocked in sendBlock (sendState 2 or 3) is told to give up by setting 4, and
            // sendBlock's finally resets sendState to 0. Only when disconnect is true does this
            // caller wait on the lock for that.
            sendState = 4;
            while ((sendState == 4) && disconnect) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        // closing 0 means this caller waits below and errors are stored as the owner's last error;
        // 1 means no wait, and errors go to onException.
        closing = disconnect ? 0 : 1;

        int cs = state5;
        // Start: state5 becomes 1 and sendState is cleared. A read thread that isActive rejects,
        // because it is dead, inside connect() or exiting, is told to exit and is replaced; an
        // active one is reused.
        if (pending) {
            this.state5 = 1;
            sendState = 0;

            // Create thread
            if (readThread == null
                    || (readThread != null && !ConnectThread.isActive(readThread))) {
                if (readThread != null) {
                    readThread.state = 5;
                    readThread = null;
                }
            }

            if (readThread == null) {
                readThread = new ConnectThread((owner != null ?
                        owner.daemonThreads : false));
                readThread.start();
            }
            // The previous send thread is retired and woken; attachSocket replaces it after
            // connecting.
            if (this.sendThread != null) {
                this.sendThread.active = false;
                SendThread.wakeSender(this.sendThread);
            }
            // The thread gets this object's socket, null or external, before state 1 and notifyAll
            // wake it from waitForOwner.
            readThread.socket = this.socket;
            readThread.state = 1;
            lock.notifyAll();
        } else {
            // Stop: an open connection is closed, and an already closed one (state5 0) returns
            // without waiting.
            if (cs != 0) {
                closeConnection();
            } else {
                return; // Already closed
            }
        }

        // Wait for the state to change
        if (closing == 0) {
            // Polls owner.sleepRemaining until state5 differs from the value read on entry. If the
            // sleep throws, the connection is closed and the exception propagates.
            while (cs == state5) {
                try {
                    owner.sleepRemaining();
                } catch (CodedException e) {
                    closeConnection();
                    throw e;
                }
            }
        }
    }

    /**
     * Pauses or resumes reading on the read thread. Resuming is skipped while
     * the proxy reader is running.
     *
     * @param many
     *            {@code true} to pause reading
     */
    public void flush(boolean many) {
        // Pausing goes through setStopping, which waits for a read in flight. The resume check
        // keeps the ConnectThread off the socket while a SocketReader is still reading it.
        if (!many) {
            if (proxyReader != null && !proxyReader.stopped)
                return;
        }
        readThread.setStopping(many);
    }

    /**
     * Returns the local host address of the connection, or the configured
     * local host if not connected.
     *
     * @return the local host address.
     */
    public String getLocalHostAddress() {
        // Connected: the live socket's local address; otherwise the configured localHost.
        synchronized (lock) {
            if (state5 == 2) {
                return socket.getLocalAddress().getHostAddress();
            }
            return localHost;
        }
    }

    /**
     * Returns the remote host address of the connection, or the configured
     * remote host if not connected.
     *
     * @return the remote host address.
     */
    public String getRemoteHostAddress() {
        synchronized (lock) {
            if (state5 == 2) {
                return socket.getInetAddress().getHostAddress();
            }
            return remoteHost;
        }
    }

    /**
     * Returns the local port of the connection, or the configured local port
     * if not connected.
     *
     * @return the local port number value.
     */
    public int getLocalPort() {
        synchronized (lock) {
            if (state5 == 2) {
                return socket.getLocalPort();
            }
            return localPort;
        }
    }

    /**
     * Sets the priority value.
     */
    public void setPriority(int priority) {
        synchronized (lock) {
            this.priority = priority;
        }
    }

    /**
     * Sets the name of the host to be used when opening connections.
     *
     * @param host
     *            the host name value.
     * @throws CodedException
     *             if the connection is already established.
     */
    public void setRemoteHost(String host) {
        // Rejected with code 101 while state5 is 1 or 2. null is stored as an empty string, which
        // connect() rejects with code 102.
        synchronized (lock) {
            if (state5 != 0 && state5 != 3) {
                throw new CodedException(101, DialogBox2.formatTriad(307, 71, 118));
            } else if (host == null) {
                remoteHost = "";
            } else {
                remoteHost = host;
            }
        }
    }

    /**
     * Sets the remote port number value to be used when opening connections.
     *
     * @param port
     *            the remote port number value.
     * @throws CodedException
     *             if the connection is already established.
     */
    public void setRemotePort(int port) {
        // Rejected with code 100 while connecting or connected; any int is stored without a range
        // check.
        synchronized (lock) {
            if (state5 != 0 && state5 != 3) {
                throw new CodedException(100, DialogBox2.formatTriad(378, 71, 20));
            } else {
                remotePort = port;
            }
        }
    }

    /**
     * Sets the host to which this connection will be bound.
     *
     * @param host
     *            the local host.
     * @throws CodedException
     *             if the connection is already established.
     */
    public void setLocalHost(String host) {
        // Rejected with code 107 while connecting or connected. null becomes empty, which lets
        // connect() skip binding when localPort is 0 and no random port is requested.
        synchronized (lock) {
            if (state5 != 0 && state5 != 3) {
                throw new CodedException(107, DialogBox2.formatTriad(167, 70, 43));
            } else if (host == null) {
                this.localHost = "";
            } else {
                this.localHost = host;
            }
        }
    }

    /**
     * Sets the port number value to which this connection will be bound.
     *
     * @param port
     *            the port value.
     * @throws CodedException
     *             if the connection is already established.
     */
    public void setLocalPort(int port) {
        // Rejected with code 106 while connecting or connected. 0 leaves the choice of local port
        // to the system unless randomLocalPort is set.
        synchronized (lock) {
            if (state5 != 0 && state5 != 3) {
                throw new CodedException(106, DialogBox2.formatTriad(237, 70, 10));
            } else {
                localPort = port;
            }
        }
    }

    /**
     * Sets socket buffer sizes and the LINGER, TCP_NODELAY, KEEP_ALIVE and
     * timeout options.
     *
     * @param sock
     *            the socket to configure
     * @param zero
     *            if {@code true}, applies default values instead of the
     *            configured properties
     */
    public void configureSocket(Socket sock, boolean zero) {
        // zero restores defaults: 65535-byte buffers, no linger, Nagle on, no keep-alive and no
        // read timeout. Each option is set separately and its SocketException ignored, so one
        // refused option does not stop the rest.
        if (zero) {
            try {
                TraceOutput.socketOptions.setSocketSendBuffer(sock, 65535);
            } catch (SocketException ignored) {
            }
            try {
                TraceOutput.socketOptions.setSocketReceiveBuffer(sock, 65535);
            } catch (SocketException ignored) {
            }
            try {
                sock.setSoLinger(false, 0);
            } catch (SocketException ignored) {
            }
            try {
                sock.setTcpNoDelay(false);
            } catch (SocketException ignored) {
            }
            try {
                sock.setKeepAlive(false);
            } catch (SocketException ignored) {
            }
            try {
                sock.setSoTimeout(0);
            } catch (SocketException ignored) {
            }
        } else {
            try {
                TraceOutput.socketOptions.setSocketSendBuffer(sock, this.sendBufferSize);
            } catch (SocketException ignored) {
            }
            try {
                TraceOutput.socketOptions.setSocketReceiveBuffer(sock, this.receiveBufferSize);
            } catch (SocketException ignored) {
            }
            // SO_LINGER enabled with time 0 turns lingering off, so close returns at once; a
            // positive time lingers that many seconds. With the property disabled, linger on with
            // 0 seconds makes close reset the connection instead of shutting it down normally.
            if (this.soLingerEnabled) {
                int length = this.soLingerTime;
                try {
                    if (length == 0) {
                        sock.setSoLinger(false, 0);
                    } else {
                        sock.setSoLinger(true, length);
                    }
                } catch (SocketException ignored) {
                }
            } else {
                try {
                    sock.setSoLinger(true, 0);
                } catch (SocketException ignored) {
                }
            }
            // TCP_NODELAY and keep-alive are only switched on here; a false property leaves the
            // socket's current setting.
            if (this.tcpNoDelay) {
                try {
                    sock.setTcpNoDelay(this.tcpNoDelay);
                } catch (SocketException ignored) {
                }
            }
            if (this.keepAlive) {
                try {
                    sock.setKeepAlive(true);
                } catch (SocketException ignored) {
                }
            }
            try {
                // The 100 ms read timeout makes blocking reads return regularly, so the read
                // threads notice state changes.
                sock.setSoTimeout(100);
            } catch (SocketException ignored) {
            }

        }
    }

    /**
     * Sets whether or not lines are framed and returned one at a time.
     *
     * @param mode
     *            line mode value.
     */
    public void setLineMode(boolean mode) {
        synchronized (lock) {
            lineMode = mode;
        }
    }

    /**
     * Sets block size when framing using a delimiter. Values of zero or less
     * are ignored.
     *
     * @param value
     *            block size value.
     */
    public void setBlockSize(int value) {
        // The new size applies to the next frame cut, and waiters on the lock are woken while
        // connected. The ring buffer size chosen by reset() for the current pass is not changed.
        synchronized (lock) {
            if (value <= 0)
                return;
            blockSize = value;
            if (state5 == 2) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Sets a hard limit for reads, or zero if no limit.
     *
     * @param limit
     *            read limit value.
     */
    public void setReadLimit(int limit) {
        synchronized (lock) {
            // The limit never exceeds blockSize: with blockSize 2048, a request of 5000 stores
            // 2048. While connected, readAllowed is cleared, so the buffered bytes are cut again
            // under the new limit.
            if (limit > blockSize) {
                limit = blockSize;
            }
            readLimit = limit;
            if (state5 == 2) {
                ConnectThread.setReadAllowed(readThread, false);
                lock.notifyAll();
            }
        }
    }

    /**
     * Sets the line delimiter used when framing incoming data.
     *
     * @param delim
     *            the line delimiter.
     */
    public void setDelimiter(byte[] delim) {
        synchronized (lock) {
            // While connected, clearing readAllowed makes processInput rescan the buffered bytes
            // from readStart with the new delimiter.
            delimiter = Codec.nullToEmpty(delim);
            if (state5 == 2) {
                ConnectThread.setReadAllowed(readThread, false);
                lock.notifyAll();
            }
        }
    }

    /**
     * Sets whether received data is delivered.
     *
     * @param blocking
     *            delivery flag.
     */
    public void setBlocking(boolean blocking) {
        synchronized (lock) {
            // false makes deliver hold each frame; true wakes it while connected.
            this.blocking = blocking;
            if (state5 == 2 && blocking)
                lock.notifyAll();
        }
    }

    /**
     * Sets the socket keep-alive property.
     */
    public void setKeepAlive(boolean keepAlive) {
        synchronized (lock) {
            // Stored for later connections and applied to the live socket while connected; a
            // SocketException is rethrown wrapped.
            this.keepAlive = keepAlive;
            if (state5 == 2) {
                try {
                    socket.setKeepAlive(keepAlive);
                } catch (SocketException e) {
                    throw new CodedException(e);
                }
            }
        }
    }

    public void setSoLingerEnabled(boolean enabled) {
        // Same linger rule as configureSocket, applied to the live socket while connected.
        // Failures become code 700 with the socket message appended.
        synchronized (lock) {
            this.soLingerEnabled = enabled;
            if (state5 == 2) {
                try {
                    if (enabled) {
                        int length = this.soLingerTime;
                        if (length == 0) {
                            socket.setSoLinger(false, 0);
                        } else {
                            socket.setSoLinger(true, length);
                        }
                    } else {
                        socket.setSoLinger(true, 0);
                    }
                } catch (IOException ie) {
                    throw new CodedException(700, DialogBox2.formatTriad(91,
                            14, 105)
                            + ie.getMessage());
                }
            }
        }
    }

    /**
     * Sets the TCP_NODELAY property; fails while connected.
     */
    public void setTcpNoDelay(boolean on) {
        synchronized (lock) {
            // The value is stored before the check, so a call while connected fails with code 212,
            // yet the value applies at the next connection.
            this.tcpNoDelay = on;
            if (state5 == 2) {
                throw new CodedException(212, DialogBox2.formatTriad(127, 40, 112));
            }
        }
    }

    /**
     * Sets the receive buffer size.
     *
     * @param size
     *            buffer size.
     */
    public void setReceiveBufferSize(int size) {
        synchronized (lock) {
            // Applied to the live socket while connected; the ring buffer keeps the size chosen
            // when the pass started.
            receiveBufferSize = size;
            if (state5 == 2) {
                try {
                    TraceOutput.socketOptions.setSocketReceiveBuffer(socket, size);
                } catch (SocketException e) {
                    throw new CodedException(e);
                }
            }
        }
    }

    /**
     * Sets the send buffer size.
     *
     * @param size
     *            buffer size.
     */
    public void setSendBufferSize(int size) {
        synchronized (lock) {
            // While connected, the socket option changes at once, and the send thread is flagged
            // to resize its three arrays when its buffer next empties.
            sendBufferSize = size;
            if (state5 == 2) {
                try {
                    TraceOutput.socketOptions.setSocketSendBuffer(socket, size);
                    sendThread.resizeNeeded = true;
                } catch (SocketException e) {
                    throw new CodedException(e);
                }
            }
        }
    }

    public void onException(CodedException exception) {
        throw new NullPointerException();
    }

    /** An error on the read or send thread while connected (the owner records it). */
    public void onError(CodedException error) {
    }

    public void onDisconnect(CodedException error) {
        throw new NullPointerException();
    }

    public void onBytes(int count, byte[] buf) {
        throw new NullPointerException();
    }

    public void onDataIn(byte[] data, boolean delimited) {
        throw new NullPointerException();
    }

    public void onIdle() {

    }

    public void onWriteAvailable() {
        throw new NullPointerException();
    }

    public void onWriteBlocked() {
        throw new NullPointerException();
    }

    @Override
    public void notifyError(int error, String name) {

    }

    /**
     * A writer waiting in sendBlock (sendState 2) is moved to 3 so it retries its remainder;
     * otherwise onWriteAvailable is called. Waiters on the lock are woken either way.
     */
    public final void resumeWriting() {
        if (sendState == 2)
            sendState = 3;
        else
            onWriteAvailable();
        lock.notifyAll();
    }

    public final void closeConnection() {
        // Sets state5 to 3, stops the read pass by setting its thread to 4, and asks the send
        // thread to finish. The outer socket reference is cleared, while the send thread keeps its
        // own copy for closeStreams.
        state5 = 3;
        synchronized (lock) {
            if (readThread != null && readThread.state != 5) {
                readThread.state = 4;
                lock.notifyAll();
            }
            if (sendThread != null)
                SendThread.wakeSender(sendThread);
        }
        socket = null;
    }

    public void setSocket(Socket socket) {
        // Installs a replacement socket and refreshes both threads' streams; a null or closed
        // socket closes the connection.
        synchronized (lock) {
            this.socket = socket;
            if (readThread != null)
                ConnectThread.attachStreams(readThread);
            if (sendThread != null)
                SendThread.refreshStreams(sendThread);

            if ((socket == null) || socket.isClosed()) {

                closeConnection();
            }
        }
    }

    /*
     * Queues data on the send thread.
     */
    public void sendData(byte[] data, int offset, int length, int mode) {
        // Only a connected object queues data; otherwise the call fails with code 1117.
        // appendBytes may take only part of the data and throw code 135.
        if (state5 != 2)
            throw new CodedException(1117, DialogBox2.formatTriad(53, 38, 19));
        owner.traceIo(0, data, offset, length);
        try {
            SendThread.appendBytes(sendThread, data, offset, length);
        } finally {
            // Runs even after an overflow, so the event, onBytes and the wake-up reflect only the
            // bytes actually queued. Mode 1 skips onBytes, mode 2 passes a copy of the queued
            // bytes, and any other mode passes an empty array.
            length = sendThread.lastWriteCount;
            owner.eventDispatcher.dispatchEvent();
            if (mode != 1) {
                byte[] send = EMPTY_BYTES;
                if (mode == 2) {
                    send = new byte[length];
                    System.arraycopy(data, offset, send, 0, length);
                }
                onBytes(length, send);
            }
            lock.notifyAll();
        }
    }

    public void write(byte[] data) {
        if (data == null) {
            return;
        }
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) {
        synchronized (lock) {
            // While a blocking write is in progress or being stopped (sendState 2, 3 or 4), new
            // writes are refused with code 135. writeAborted is set, so the running sendBlock does
            // not record its total.
            if ((sendState == 3) || (sendState == 2) || sendState == 4) {
                writeAborted = true;
                onWriteBlocked();
                throw new CodedException(135, DialogBox2.formatTriad(31, 22, 29));
            } else if (data == null) {
                return;
            }
            // When the owner's dataState is 0, data is queued without waiting. Leftover filter
            // output goes first, then the data, through the filter or sendData, and an overflow
            // surfaces as code 135. sendState is set to 1 afterwards, even on failure. Otherwise
            // sendBlock waits until everything is queued.
            if (owner.dataState == 0) {
                try {
                    flushPending(false);
                    if (filter != null) {
                        try {
                            // inFilterWrite tells writeChunk to collect output in pendingBuffer
                            // while writeRecord runs.
                            inFilterWrite = true;
                            filter.writeRecord(data, offset, length, 1);
                        } finally {
                            inFilterWrite = false;
                        }
                    } else {
                        sendData(data, offset, length, 1);
                    }
                } finally {
                    sendState = 1;
                }
            } else {
                if (filter != null)
                    filter.writeRecord(data, offset, length, 1);
                else
                    sendBlock(data, offset, length, 1);
            }
        }
    }

    public void sendBlock(byte[] data, int offset, int length, int mode) {
        // Blocking write loop driven by sendState: 3 tries to queue the rest, 2 waits for
        // resumeWriting to flip it back to 3 after the send thread drains, and 4, set by
        // disconnect, gives up. Each code 135 skips the accepted bytes; other errors propagate.
        // Example: 1000 bytes with 300 accepted first leave offset + 300 and length 700; after the
        // drain the next try queues 700 and total is 1000. unsentCount gets the total queued
        // unless a refused write set writeAborted.
        unsentCount = 0;
        writeAborted = false;
        sendState = 3;
        int total = 0;
        try {
            while (true) {
                try {
                    switch (sendState) {
                        case 3:
                            sendData(data, offset, length, mode);
                            total += sendThread.lastWriteCount;
                            return;
                        case 4:
                            return;
                    }
                } catch (CodedException e) {
                    if (e.code != 135) {
                        throw e;
                    }
                    int sent = sendThread.lastWriteCount;
                    offset += sent;
                    length -= sent;
                    total += sent;
                    sendState = 2;
                }
                owner.sleepRemaining();
            }
        } finally {
            sendState = 0;
            if (writeAborted == false)
                unsentCount = total;
        }
    }

    public void writeChunk(byte[] data, int offset, int length, int mode,
                           int sent) {

        // Inside a filter write, the chunk is added to pendingBuffer and a non-blocking flush is
        // tried. Outside one, pendingBuffer is first flushed with blocking so earlier bytes stay
        // ahead, and the chunk is then sent with sendBlock. unsentCount ends as the sent argument.
        if (inFilterWrite) {
            if (pendingBuffer == null)
                pendingBuffer = new ByteArrayBuilder();
            pendingBuffer.appendRange(data, offset, length);
            unsentCount = sent;
            flushPending(false);
        } else {
            flushPending(true);
            sendBlock(data, offset, length, mode);
            unsentCount = sent;
        }
        unsentCount = sent;
    }

    public void setPendingCount(int count) {
        synchronized (lock) {
            pendingCount = count;
        }
    }

    public void flushPending(boolean force) {
        // Sends pendingBuffer and removes what was queued from its front. force uses the blocking
        // sendBlock; otherwise one sendData call queues what fits. On failure the queued prefix is
        // still removed, so a retry does not send it twice. Example: with 5000 bytes pending and
        // 3000 accepted before code 135, 2000 bytes remain for the next flush.
        ByteArrayBuilder pending = pendingBuffer;
        if (pending != null) {
            int count = pending.count;
            if (count > 0) {
                int sent;
                if (force) {
                    try {
                        sendBlock(pending.buffer, 0, count, 1);
                    } catch (Throwable e) {
                        pendingBuffer.deleteRange(0, unsentCount);
                        unsentCount = 0;
                        throw e;
                    }
                    sent = unsentCount;
                } else {
                    try {
                        sendData(pending.buffer, 0, count, 1);
                    } catch (Throwable e) {
                        pendingBuffer.deleteRange(0, sendThread.lastWriteCount);
                        unsentCount = 0;
                        throw e;
                    }
                    sent = sendThread.lastWriteCount;
                }
                pendingBuffer.deleteRange(0, sent);
                unsentCount = 0;
            }
        }
    }
}
