/*
 * Splits bytes arriving from a ProtocolSession2 into frames with a 9-byte header and handles them,
 * and encodes outgoing HEADERS, PING and WINDOW_UPDATE frames for one stream. processInput buffers
 * input in readBuffer, cuts out each complete frame, checks its stream id and the current state,
 * and passes header fields, payload and end markers to log.writeMessage with codes 0 to 3.
 * Outgoing frames all end in writeFrame, which writes the encoded bytes through log and logs the
 * frame type. The int state, the broken flag and the window counters are shared by the send
 * methods and processInput, so each inbound or outbound frame can decide what the next one is
 * allowed to do.
 */
package app.text;

import java.util.Vector;

public class Http2Connection {

  /**
   * Tag passed to sendSubsystemRequest for the per-frame log lines written by writeFrame and
   * processInput.
   */
  public static final String logTag = StringTable2.formatText(296, 5, 58);

  /**
   * Session every frame is written through and every decoded header or payload is delivered to;
   * its window sizes and limits are also read and updated here.
   */
  public ProtocolSession2 log = null;
  /**
   * Set only when an end-of-stream HEADERS, a compressed DATA or an RST_STREAM arrives while state
   * is already 6, and never cleared here. Once set, HEADERS, RST_STREAM, SETTINGS, PING,
   * WINDOW_UPDATE, CONTINUATION and matching GOAWAY frames all throw.
   */
  public boolean broken = false;
  /**
   * Stream state from 0 to 6. Outbound HEADERS moves 0 to 1 and 2 to 4, then with END_STREAM 1 to
   * 5 and 4 to 6. Inbound HEADERS moves 0 to 1 and 3 to 5, then on end of stream 1 to 4 and 5 to
   * 6. PUSH_PROMISE moves 0 to 3, and RST_STREAM moves any of 1 to 5 to 6. No method here sets 2.
   */
  public int state = 0;
  /**
   * Stream number put on outgoing HEADERS and compared with the stream of inbound GOAWAY and
   * WINDOW_UPDATE frames.
   */
  public int streamId = 1;
  /**
   * Grows only through WINDOW_UPDATE frames for streamId; nothing in this class lowers it.
   */
  public int streamWindow = 0;
  /**
   * Lowered by each inbound DATA length and reset to log.initialWindowSize once a window update
   * has been sent.
   */
  public int connectionWindow = 0;
  /**
   * Set when an inbound HEADERS field name matches a table entry and kept across frames, so
   * end-of-headers is only reported for an END_HEADERS frame once such a field has been seen; it
   * is cleared at that point.
   */
  public boolean statusSeen = false;
  /**
   * HeaderField objects built by sendHeaders; emptied and rebuilt on each call.
   */
  public Vector pendingHeaders = new Vector();
  /**
   * Holds received bytes that do not yet form a whole frame, carried over between processInput
   * calls.
   */
  public ByteArrayBuilder readBuffer = new ByteArrayBuilder();
  
  /**
   * Both windows are copied once here, so later SETTINGS that change log.remoteWindowSize do not
   * change streamWindow.
   */
  public Http2Connection(ProtocolSession2 cmdLog) {
    log = cmdLog;
    this.connectionWindow = cmdLog.initialWindowSize;
    this.streamWindow = cmdLog.remoteWindowSize;  
  } //Constructor
  
  /**
   * Maps an HTTP status code to the text that StringTable2 yields for it. 200 is the literal "OK",
   * and any code without a case, such as 418 or 508, gets the default entry.
   */
  public static String statusMessage(int status) {
    String statusMsg;
    switch (status) {
      case 100: statusMsg = StringTable2.formatText(301, 8, 19); break;
      case 101: statusMsg = StringTable2.formatText(309, 19, 77); break;   
      case 102: statusMsg = StringTable2.formatText(328, 10, 57); break;           
      case 200: statusMsg = "OK"; break;
      case 201: statusMsg = StringTable2.formatText(338, 7, 6); break;           
      case 202: statusMsg = StringTable2.formatText(345, 8, 67); break;           
      case 203: statusMsg = StringTable2.formatText(353, 29, 109); break; 
      case 204: statusMsg = StringTable2.formatText(382, 10, 67); break;           
      case 205: statusMsg = StringTable2.formatText(392, 13, 25); break;           
      case 206: statusMsg = StringTable2.formatText(405, 15, 41); break;           
      case 207: statusMsg = StringTable2.formatText(420, 12, 22); break;           
      case 300: statusMsg = StringTable2.formatText(432, 16, 68); break;           
      case 301: statusMsg = StringTable2.formatText(448, 17, 78); break;           
      case 302: statusMsg = StringTable2.formatText(465, 5, 70); break;           
      case 303: statusMsg = StringTable2.formatText(470, 9, 35); break;           
      case 304: statusMsg = StringTable2.formatText(479, 12, 75); break;           
      case 305: statusMsg = StringTable2.formatText(491, 9, 56); break;           
      case 306: statusMsg = StringTable2.formatText(500, 12, 95); break;           
      case 307: statusMsg = StringTable2.formatText(512, 18, 112); break;           
      case 400: statusMsg = StringTable2.formatText(530, 11, 40); break;           
      case 401: statusMsg = StringTable2.formatText(541, 12, 57); break;           
      case 402: statusMsg = StringTable2.formatText(553, 16, 60); break;           
      case 403: statusMsg = StringTable2.formatText(569, 9, 12); break;           
      case 404: statusMsg = StringTable2.formatText(578, 9, 37); break;           
      case 405: statusMsg = StringTable2.formatText(587, 18, 88); break;           
      case 406: statusMsg = StringTable2.formatText(605, 14, 30); break;           
      case 407: statusMsg = StringTable2.formatText(619, 29, 11); break; 
      case 408: statusMsg = StringTable2.formatText(648, 15, 58); break;           
      case 409: statusMsg = StringTable2.formatText(663, 8, 93); break;           
      case 410: statusMsg = StringTable2.formatText(671, 4, 108); break;           
      case 411: statusMsg = StringTable2.formatText(675, 15, 1); break;           
      case 412: statusMsg = StringTable2.formatText(690, 19, 1); break;           
      case 413: statusMsg = StringTable2.formatText(709, 24, 22); break;           
      case 414: statusMsg = StringTable2.formatText(733, 20, 123); break;           
      case 415: statusMsg = StringTable2.formatText(753, 22, 37); break;           
      case 416: statusMsg = StringTable2.formatText(775, 31, 72); break; 
      case 417: statusMsg = StringTable2.formatText(806, 18, 36); break;           

      case 421: statusMsg = StringTable2.formatText(824, 57, 78); break;
      case 422: statusMsg = StringTable2.formatText(881, 20, 111); break;           
      case 423: statusMsg = StringTable2.formatText(901, 6, 75); break;           
      case 424: statusMsg = StringTable2.formatText(907, 17, 84); break;           
      case 425: statusMsg = StringTable2.formatText(924, 20, 61); break;           
      case 426: statusMsg = StringTable2.formatText(944, 16, 60); break;


      case 449: statusMsg = StringTable2.formatText(960, 10, 115); break;
      case 451: statusMsg = StringTable2.formatText(970, 29, 87); break;
      case 500: statusMsg = StringTable2.formatText(999, 21, 5); break;           
      case 501: statusMsg = StringTable2.formatText(1020, 15, 20); break;           
      case 502: statusMsg = StringTable2.formatText(1035, 11, 50); break;           
      case 503: statusMsg = StringTable2.formatText(1046, 19, 105); break;           
      case 504: statusMsg = StringTable2.formatText(1065, 15, 22); break;           
      case 505: statusMsg = StringTable2.formatText(1080, 26, 9); break; 
      case 506: statusMsg = StringTable2.formatText(1106, 23, 42); break;           
      case 507: statusMsg = StringTable2.formatText(1129, 20, 6); break;           
      case 509: statusMsg = StringTable2.formatText(1149, 24, 127); break;           
      case 510: statusMsg = StringTable2.formatText(1173, 12, 2); break;           
      default:  statusMsg = StringTable2.formatText(1185, 7, 115);
    }
    return statusMsg;
  }
  
  /**
   * Name of a frame type for log lines only. processInput passes the header's type as a signed
   * byte, so a type byte of 0x80 or above arrives as a negative number and gets the default entry,
   * as do 10 to 127.
   */
  public final String frameTypeName(int frameType) {
    switch (frameType) {
      case 0x0: return StringTable2.formatText(2252, 9, 23);
      case 0x1: return StringTable2.formatText(2261, 12, 36);
      case 0x2: return StringTable2.formatText(2273, 13, 50);
      case 0x3: return StringTable2.formatText(2286, 13, 76);
      case 0x4: return StringTable2.formatText(2299, 13, 42);
      case 0x5: return StringTable2.formatText(2312, 16, 55);
      case 0x6: return StringTable2.formatText(2328, 9, 103);
      case 0x7: return StringTable2.formatText(2337, 11, 93);
      case 0x8: return StringTable2.formatText(2348, 17, 56);
      case 0x9: return StringTable2.formatText(2365, 17, 44);
      default: return StringTable2.formatText(2382, 12, 15);
    } //switch
  } //frameTypeName
  
  
  /**
   * Ids 1 to 13 each have their own entry and anything else gets the default. processInput also
   * passes it the error code of RST_STREAM and GOAWAY frames.
   */
  public final String settingName(int id) {
    switch (id) {
    case 0x01: return StringTable2.formatText(1566, 27, 13);
    case 0x02: return StringTable2.formatText(1593, 54, 53);
    case 0x03: return StringTable2.formatText(1647, 56, 75);
    case 0x04: return StringTable2.formatText(1703, 67, 32);
    case 0x05: return StringTable2.formatText(1770, 50, 121);
    case 0x06: return StringTable2.formatText(1820, 51, 125);
    case 0x07: return StringTable2.formatText(1871, 32, 91);
    case 0x08: return StringTable2.formatText(1903, 32, 21);
    case 0x09: return StringTable2.formatText(1935, 55, 20);
    case 0x0a: return StringTable2.formatText(1990, 58, 103);
    case 0x0b: return StringTable2.formatText(2048, 37, 68);
    case 0x0c: return StringTable2.formatText(2085, 69, 122);
    case 0x0d: return StringTable2.formatText(2154, 44, 21);
    default: return StringTable2.formatText(2198, 54, 109);
    } 
  } //settingName
  
  
  /**
   * Codes 0 to 6 get their own entry; any other code, including negatives, gets the default.
   */
  public final String errorCodeName(int errorCode) {
    switch (errorCode) {
      case 0x0:  return StringTable2.formatText(1192, 4,  28);
      case 0x1:  return StringTable2.formatText(1196, 6,  77);
      case 0x2:  return StringTable2.formatText(1202, 14, 42);
      case 0x3:  return StringTable2.formatText(1216, 15, 51);
      case 0x4:  return StringTable2.formatText(1231, 17, 120);
      case 0x5:  return StringTable2.formatText(1248, 16, 54);
      case 0x6:  return StringTable2.formatText(1264, 6,  66);
      default:   return StringTable2.formatText(1270, 7,  88); 
    } 
  } 

  
  /**
   * Codes 1 to 13 get their own entry. Any other code, 0 included, becomes its hex form from
   * Codec.toHexString followed by a fixed table suffix; for example 32 gives the hex text of 32
   * plus that suffix.
   */
  public final String rstErrorName(int errorCode) {
    switch (errorCode) {
      case 0x1: return StringTable2.formatText(1277, 20, 75);
      case 0x2: return StringTable2.formatText(1297, 20, 67);
      case 0x3: return StringTable2.formatText(1317, 24, 87);
      case 0x4: return StringTable2.formatText(1341, 22, 84);
      case 0x5: return StringTable2.formatText(1363, 19, 50);
      case 0x6: return StringTable2.formatText(1382, 22, 115);
      case 0x7: return StringTable2.formatText(1404, 20, 58);
      case 0x8: return StringTable2.formatText(1424, 12, 105);
      case 0x9: return StringTable2.formatText(1436, 23, 68);
      case 0xa: return StringTable2.formatText(1459, 19, 41);
      case 0xb: return StringTable2.formatText(1478, 23, 91);
      case 0xc: return StringTable2.formatText(1501, 25, 104);
      case 0xd: return StringTable2.formatText(1526, 23, 89);
      default: return Codec.toHexString(errorCode) + StringTable2.formatText(1549, 17, 52); 
    } 
  } 
  
  /**
   * Builds the PING payload by formatting the current time in milliseconds with a table template
   * into a ByteSink.
   */
  public void sendPing() {
    ByteSink outBuf = new ByteSink();
    Asn1OidField packet = new Asn1OidField();
    outBuf.setFormat(StringTable2.formatText(2617, 4, 105), new Object[] {System.currentTimeMillis()});
    //Keep only the last 8 bytes as the ping payload
    if (outBuf.length() > 8) {
      outBuf.dropBefore(outBuf.length()-8);
    } //if
    // Flags 0 leaves the ACK bit clear, which is the bit an inbound PING is tested on to decide
    // whether to answer.
    packet.flags = 0;
    packet.encodedValue = outBuf.asBytes();
    // Goes straight to writeFrame, so no state check applies to a ping.
    this.writeFrame(packet);
  } //sendPing
  
  /**
   * headers alternates name and value, so its size must be even. Connection-specific headers, and
   * "te" with any other value, are dropped. What remains replaces pendingHeaders, the header block
   * that is sent and logged.
   */
  public void sendHeaders(Vector headers, boolean endStream) {
    boolean specialHeader;
    
    // Checked before anything is changed: a list of 5 elements throws ProtocolException with code
    // 1 and leaves pendingHeaders as it was.
    if (headers.size() % 2 != 0) {
      String msg = StringTable2.formatText(2424, 50, 8) + 
        headers.size() + " .";
      throw new ProtocolException(1, msg);
    } //if
    // States 3, 5 and 6 refuse to send; this is also checked before pendingHeaders is cleared.
    if (state==3 || state==5 || state==6) {
      String msg = StringTable2.formatText(2474, 52, 33) + state + " .";
      throw new ProtocolException(1, msg);    
    } //if
    
    pendingHeaders.clear();
    for (int i=0; i<headers.size(); i=i+2) {
      String name = (String)headers.get(i);
      String value = (String)headers.get(i+1);
      specialHeader = false;
      // Names are compared without regard to case. The "te" test does not depend on j, so a "te"
      // with any other value is dropped on the first pass, but only when connectionHeaders has at
      // least one entry.
      for (int j=0; j<HeadersFrame.connectionHeaders.length; j++) {
        if (name.equalsIgnoreCase(HeadersFrame.connectionHeaders[j]) ||
          (name.equalsIgnoreCase("te") && !value.equalsIgnoreCase(StringTable2.formatText(153, 8, 25)))) {
          specialHeader = true;
          break;
        } //if
      } //for
      if (!specialHeader) {
        // The original case of the name is kept here; it is only lowercased when it is logged.
        pendingHeaders.add(new HeaderField((String)headers.get(i), (String)headers.get(i+1)));
      } //if
    } //for

    HeadersFrame packet = new HeadersFrame(this);
    // END_HEADERS is always set, so the whole block goes out in one frame and no CONTINUATION is
    // ever sent.
    packet.endHeaders = true;
    packet.flags |= 4; //END_HEADERS
    if (endStream) {
      packet.flags |= 1; //END_STREAM
    } //if
    packet.streamId = streamId;

    // Written directly rather than through sendFrame, so the state check above is the only one for
    // HEADERS.
    writeFrame(packet);
    
    // The section line is always logged, but the individual header lines only when the transport's
    // logLevel is at least 1.
    log.sendSubsystemRequest(StringTable2.formatText(2526, 16, 105), HttpConnection.LOG_HEADER);
    if (log.transport.logLevel>=1) {
      for (int i=0; i<pendingHeaders.size(); i++) {
        String name = ((HeaderField)pendingHeaders.get(i)).name.toLowerCase();
        String value = ((HeaderField)pendingHeaders.get(i)).value;
        log.sendCommandRequest(name + ": " + value, HttpConnection.CommandPrefix);
      } //for
    } //if
    
    // The state is changed only after the frame has been written. Starting from 0 with endStream
    // gives 1 and then 5; starting from 2 with endStream gives 4 and then 6.
    if (state==0) {
      state = 1;
    }
    else if (state==2) {
      state = 4;
    } //if
    
    // Uses the frame's own end-of-stream test rather than the endStream argument, so it follows
    // the flag actually set on the frame.
    if (packet.isEndOfStream()) {
      if (state==1) {
        state = 5;
      }
      else if (state==4) {
        state = 6;
      } //if
    } //if
  } //sendHeaders
 
  public void sendFrame(ChannelRequestPacket outFrame) {
        
    // States 2 and 6 refuse. The DATA handler only runs in states 1 and 5, so its window updates
    // always pass this check.
    if (state==2 || state==6) {
      String msg = StringTable2.formatText(4322, 57, 74) + state + " .";
      throw new ProtocolException(1, msg);    
    } //if

    this.writeFrame(outFrame);    
  } //sendFrame
  
  
  /**
   * Encodes the frame, writes the bytes through the session and then logs its type name and
   * number; there is no state check here.
   */
  public void writeFrame(BasePacket frame) {
    log.write(frame.encode());
    log.sendSubsystemRequest(StringTable2.formatText(2621, 26, 61) + frameTypeName(frame.type) + "(" + 
      frame.type + ").", logTag);
  } //writeFrame
  
  
  /**
   * A call with newBytes of 0 or less does nothing, not even for frames already buffered.
   */
  public void processInput(byte[] newData, int newBytes) {
    byte[] frameBuffer;
    byte[] headerBytes;
    byte type;
    int frameLength;
    
    if (newBytes > 0) {
      // An empty buffer is filled from newData directly; otherwise the new bytes go after the
      // leftover partial frame.
      if (readBuffer.count == 0) {
        readBuffer.replace(newData, 0, newBytes);
      } 
      else {
        readBuffer.appendRange(newData, 0, newBytes);
      } //if
      // Loops until less than one whole frame is left, so one call can handle several frames.
      while (true) {
        if (readBuffer.count < 9) return;
        headerBytes = readBuffer.copyRange(0, 9);
        // The length is the first 3 header bytes read as unsigned, at most 16777215. For a header
        // starting 00 00 08 06, the length is 8 and the type is 6, so 17 bytes are needed; with 12
        // buffered the method returns and waits for more.
        frameLength = Codec.readUnsignedInt(headerBytes, 0, 3);
        if (frameLength > (readBuffer.count-9)) return; //Need to read more data for frame to complete.
        type = headerBytes[3];
        // The frame is removed before it is handled, so if a check throws, that frame is gone and
        // any later frames stay buffered for the next call.
        frameBuffer = readBuffer.copyRange(0, 9+frameLength);
        readBuffer.deleteRange(0, 9+frameLength);
        log.sendSubsystemRequest(StringTable2.formatText(2394, 30, 127) + frameTypeName(type) + 
          "(" + type + ").", logTag);
        // An unknown type is removed and logged, and nothing else happens.
        switch (type) {
          case 0: //DATA
            PaddedPacket dataFrame = new PaddedPacket();
            dataFrame.decode(frameBuffer);
            
            if (dataFrame.streamId==0) {
              String msg = StringTable2.formatText(2647, 62, 54);
              throw new ProtocolException(1, msg);
            } //if            
            // DATA is accepted only in states 1 and 5.
            if (state!=1 && state!=5) {
              String msg = StringTable2.formatText(2709, 14, 17);
              throw new ProtocolException(1, msg);
            } //if
            
            // Message codes used here: 0 is a header pair, 1 is end of headers, 2 is payload and 3
            // is transfer complete.
            log.writeMessage(2, dataFrame.payloadBytes);
            if (dataFrame.isCompressed()) log.writeMessage(3, "");
            
            // With initialWindowSize 65535, connectionWindow 40000 and an 8000-byte frame, the
            // window falls to 32000, which is at or below 32767. An update of 33535 is sent on the
            // frame's stream and the window is reset to 65535.
            if (dataFrame.length > 0) {
              connectionWindow -= dataFrame.length;
              log.localWindow -= dataFrame.length;
              if (connectionWindow <= (log.initialWindowSize/2)) {
                ChannelRequestPacket windowFrame = new ChannelRequestPacket();
                windowFrame.windowSize = log.initialWindowSize - connectionWindow;
                windowFrame.streamId = dataFrame.streamId;
                this.sendFrame(windowFrame);
                connectionWindow = log.initialWindowSize;
              } //if
              // Same check for the session-wide window, but the update frame is sent without a
              // streamId being set.
              if (log.localWindow <= (log.initialWindowSize/2)) {
                ChannelRequestPacket windowFrame = new ChannelRequestPacket();
                windowFrame.windowSize = log.initialWindowSize - log.localWindow;
                this.sendFrame(windowFrame);
                log.localWindow = log.initialWindowSize;
              } //if
            } //if
            
            // A compressed data frame moves state 1 to 4 and 5 to 6. In state 6 it only sets broken.
            if (dataFrame.isCompressed() && state==1) {
              state = 4;
            } 
            else if (dataFrame.isCompressed() && state==5) {
              state = 6;
            }
            else if (dataFrame.isCompressed() && state==6) {
              broken = true;
            } //if
          break; 
          
          case 1: //HEADERS
            // HEADERS is refused in states 2 and 4 and in state 6 once broken.
            HeadersFrame headersFrame = new HeadersFrame(this);
            headersFrame.decode(frameBuffer);

            if (headersFrame.streamId==0) {
              String msg = StringTable2.formatText(2723, 14, 37);
              throw new ProtocolException(1, msg);
            } //if
            if (state==2 || state==4 || (state==6 && broken)) {
              String msg = StringTable2.formatText(2737, 55, 76) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if            
            
              // Each field is delivered as a two-element Vector of name then value.
              for (int i=0; i<headersFrame.headers.size(); i++) {
                String name = ((HeaderField)headersFrame.headers.get(i)).name;
                String value = ((HeaderField)headersFrame.headers.get(i)).value;
                if (name.equals(StringTable2.formatText(2792, 7, 46))) {
                  statusSeen = true;
                } //if
                Vector nvPair = new Vector();
                nvPair.add(name); 
                nvPair.add(value);
                log.writeMessage(0, nvPair); //Header
              } //for
              if ((headersFrame.flags & 4)==4 && statusSeen) {
                statusSeen = false;
                log.writeMessage(1, ""); //End of headers
              } //if              
            
            // Transfer complete is reported before the state changes below, so it is delivered
            // even if the frame then marks the stream broken.
            if (headersFrame.isEndOfStream()) {
              log.writeMessage(3, ""); //Transfer complete
            } //if            
            
            // From 0 an end-of-stream HEADERS gives 1 and then 4; from 3 it gives 5 and then 6; in
            // state 6 it sets broken.
            if (state==0) {
              state = 1;
            }
            else if (state==3) {
              state = 5;
            } //if            
            
            if (headersFrame.isEndOfStream()) {
              if (state==1) {
                state = 4;
              }
              else if (state==5) {
                state = 6;
              }
              else if (state==6) {
                broken = true;
              } //if            
            } //if
          break; 
          
          case 2: //PRIORITY
            // PRIORITY is only decoded and checked for a nonzero stream id; it changes no state.
            SessionPacket priorityFrame = new SessionPacket();
            priorityFrame.decode(frameBuffer);
            if (priorityFrame.streamId==0) {
              String msg = StringTable2.formatText(2799, 14, 65);
              throw new ProtocolException(1, msg);
            } //if
          break;
          
          case 3: // RST_STREAM   
            VersionedRecord rstFrame = new VersionedRecord();
            rstFrame.decode(frameBuffer);

            if (rstFrame.streamId==0) {
              String msg = StringTable2.formatText(2867, 67, 109);
              throw new ProtocolException(1, msg);
            } //if
            // Refused in state 0 and in state 6 once broken.
            if (state==0 || (state==6 && broken)) {
              String msg = StringTable2.formatText(2934, 57, 59) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if
            // The state moves to 6 before the error code is checked, so a nonzero code still
            // closes the stream before the throw.
            if (state==2 || state==3 || state==5 || state==4 || state==1) {
              state = 6;
            } else if (state==6) {
              broken = true;
            } //if
            // version holds the reset's error code; any nonzero code throws ProtocolException with
            // code 162 and names the code in the message.
            if (rstFrame.version!=0) {
              String msg = StringTable2.formatText(2991, 37, 39) + 
                settingName(rstFrame.version) +
                StringTable2.formatText(3028, 12, 51) + 
                rstErrorName(rstFrame.version) + ".";
              throw new ProtocolException(162, msg);
            } //if
          break;
          
          case 4: //SETTINGS
            ChannelInitPacket settingsFrame = new ChannelInitPacket();
            settingsFrame.decode(frameBuffer);
            // SETTINGS is accepted only in states 1 and 5 and in state 6 while not broken.
            if (state==0 || state==2 || state==3 || state==4 || 
              (state==6 && broken)) {
              String msg = StringTable2.formatText(3093, 56, 92) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if
            // An ACK with a nonzero length throws with code 6. An empty ACK breaks out of the
            // switch here, so no reply ACK is sent for it.
            if ((settingsFrame.flags & 1)==1) { //ACK
              if (settingsFrame.length!=0) {
                String msg = StringTable2.formatText(3149, 74, 71) + 
                  settingsFrame.length + StringTable2.formatText(3223, 7, 18);
                throw new ProtocolException(6, msg);
              } //if 
              break;
            }
            else {                
              // Each field is -1 when the frame did not carry it; only fields that were present
              // are copied into the session and logged.
              if (settingsFrame.maxPacketSize!=-1) {
                log.maxPacketSize = settingsFrame.maxPacketSize;
                log.sendSubsystemRequest(StringTable2.formatText(3230, 67, 101) +
                  settingsFrame.maxPacketSize + ".", HttpConnection.LOG_HEADER);
              } //if            
              if (settingsFrame.sequenceNumber!=-1) {
                log.sequenceNumber = settingsFrame.sequenceNumber;
                log.sendSubsystemRequest(StringTable2.formatText(3297, 61, 97) + 
                  settingsFrame.sequenceNumber + ".", HttpConnection.LOG_HEADER);
              } //if            
              if (settingsFrame.maxStreams!=-1) {
                log.maxStreams = settingsFrame.maxStreams;
                log.sendSubsystemRequest(StringTable2.formatText(3358, 72, 39) + 
                  settingsFrame.maxStreams + ".", HttpConnection.LOG_HEADER);
              } //if              
              // Updates only the session's value; streamWindow keeps what it took in the
              // constructor.
              if (settingsFrame.remoteWindowSize!=-1) {              
                log.remoteWindowSize = settingsFrame.remoteWindowSize;
                log.sendSubsystemRequest(StringTable2.formatText(3430, 69, 18) + 
                  settingsFrame.remoteWindowSize + ".", HttpConnection.LOG_HEADER);
              } //if              
              if (settingsFrame.maxPacketPayload!=-1) {              
                log.maxPacketPayload = settingsFrame.maxPacketPayload;
                log.sendSubsystemRequest(StringTable2.formatText(3499, 64, 60) + 
                  settingsFrame.maxPacketPayload + ".", HttpConnection.LOG_HEADER);
              } //if
              if (settingsFrame.keepAliveInterval!=-1) {              
                log.setKeepAliveInterval(settingsFrame.keepAliveInterval);
                log.sendSubsystemRequest(StringTable2.formatText(3563, 70, 84) + 
                  settingsFrame.keepAliveInterval + ".", HttpConnection.LOG_HEADER);
              } //if
            } //if
            // Every accepted non-ACK SETTINGS is answered with a new empty frame that has the ACK
            // bit set.
            settingsFrame = new ChannelInitPacket();
            settingsFrame.flags = settingsFrame.flags | 1; //ACK
            this.writeFrame(settingsFrame);     
          break;
          
          case 5: //PUSH_PROMISE
            ExtensionContainer pushFrame = new ExtensionContainer(this);
            pushFrame.decode(frameBuffer);
            // Refused while log.sequenceNumber is 0, a value that an earlier SETTINGS frame can
            // change.
            if (log.sequenceNumber==0) {
              String msg = StringTable2.formatText(3689, 82, 45);
              throw new ProtocolException(1, msg);
            } //if
            if (pushFrame.streamId==0) {
              String msg = StringTable2.formatText(3771, 69, 4);
              throw new ProtocolException(1, msg);          
            } //if          
            // Accepted in states 0, 1 and 5; only 0 moves, to 3.
            if (state!=1 && state!=5 && state!=0) {
              String msg = StringTable2.formatText(3840, 59, 73) + state + " .";
              throw new ProtocolException(1, msg);
            } //if
            if (state==0) {
              state = 3;
            } //if
            // Promised fields are delivered as name and value pairs with code 0, in the same way
            // as HEADERS.
            Vector pushItems = pushFrame.items;
            for (int i=0; i<pushItems.size(); i++) {
              String name = ((HeaderField)pushItems.get(i)).name;
              String value = ((HeaderField)pushItems.get(i)).value;
              Vector nvPair = new Vector();
              nvPair.add(name); 
              nvPair.add(value); 
              log.writeMessage(0, nvPair); //Pushed header
            } //for
            if ((pushFrame.flags & 4)==4) {
              log.writeMessage(1, ""); //End of pushed headers
            } //if              
          break;
          
          case 6: //PING
            Asn1OidField pingFrame = new Asn1OidField();
            pingFrame.decode(frameBuffer);
            // The stream id is checked before the state, so a PING on a stream fails the same way
            // in every state.
            if (pingFrame.streamId!=0) {
              String msg = StringTable2.formatText(3899, 66, 7);
              throw new ProtocolException(1, msg);
            } //if
            if (state==2 || state==3 || state==4 || (state==6 && broken)) {
              String msg = StringTable2.formatText(3965, 52, 38) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if
            // The payload must be exactly 8 bytes, otherwise it throws with code 6.
            if (pingFrame.length!=8) {
              String msg = StringTable2.formatText(4017, 49, 42) +
                pingFrame.length + StringTable2.formatText(4066, 45, 78) + "8)";
              throw new ProtocolException(6, msg);
            } //if
            // A PING that is already an ACK is accepted and nothing more is done.
            if ((pingFrame.flags & 1)==0) {
              //Answer with an ACK carrying the same payload
              Asn1OidField ackFrame = new Asn1OidField();
              ackFrame.flags = ackFrame.flags | 1;
              ackFrame.encodedValue = pingFrame.encodedValue;
              this.writeFrame(ackFrame);
            } //if
          break;                   
          
          case 7: //GOAWAY
            ImageBlock goawayFrame = new ImageBlock();
            goawayFrame.decode(frameBuffer);
            if (goawayFrame.streamId!=0) {
              String msg = StringTable2.formatText(4162, 68, 81);
              throw new ProtocolException(1, msg);
            } //if
            // width is compared with this stream's id; a GOAWAY for any other stream is skipped
            // before the state check.
            if (goawayFrame.width!=streamId) {
              break;
            } //if
            if (state==0 || state==2 || state==3 || state==4 || 
              (state==6 && broken)) {
              String msg = StringTable2.formatText(4230, 54, 109) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if
            // A nonzero code in height is only logged, never thrown. The reason is the text of the
            // pixels bytes, or settingName of the code when pixels is null.
            if (goawayFrame.height!=0) {
              String reason = null;
              if (goawayFrame.pixels==null) {
                reason = settingName(goawayFrame.height);
              } else {
                reason = Codec.bytesToString(goawayFrame.pixels);
              } 
              log.sendCommandRequest(StringTable2.formatText(4284, 38, 77) + 
                rstErrorName(goawayFrame.height) + "-" + reason + ")",
                HttpConnection.LOG_HEADER);
            } //if
          break;                   
          
          case 8: //WINDOW_UPDATE
            ChannelRequestPacket windowFrame = new ChannelRequestPacket();
            windowFrame.decode(frameBuffer);
            // Refused in state 0 and in state 6 once broken.
            if (state==0 || (state==6 && broken)) {
              String msg = StringTable2.formatText(4379, 61, 77) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if
            // The body must be exactly 4 bytes, otherwise it throws with code 6.
            if (windowFrame.length!=4) {
              String msg = StringTable2.formatText(4440, 58, 4) +
                windowFrame.length + StringTable2.formatText(4498, 34, 29) + 
                0x04+StringTable2.formatText(4532, 3, 110);
              throw new ProtocolException(6, msg);
            } //if          
            if (windowFrame.windowSize==0) {
              String msg = StringTable2.formatText(4535, 70, 34);
              throw new ProtocolException(1, msg);
            } //if
            // An update for this stream adds to streamWindow, stream 0 adds to log.remoteWindow,
            // and any other stream id is ignored.
            if (windowFrame.streamId==streamId) {
              streamWindow += windowFrame.windowSize;
            } //if
            else if (windowFrame.streamId==0) {
              log.remoteWindow += windowFrame.windowSize;
            } //if
          break;                   
          
          case 9: //CONTINUATION
            ContinuationFrame continuationFrame = new ContinuationFrame(this);
            continuationFrame.decode(frameBuffer);
            
            if (continuationFrame.streamId==0) {
              String msg = StringTable2.formatText(4662, 70, 80);
              throw new ProtocolException(1, msg);
            } //if
            // Accepted in states 1 and 5 and in state 6 while not broken; CONTINUATION never
            // changes the state.
            if (state==0 || state==2 || state==3 || state==4 || 
              (state==6 && broken)) {
              String msg = StringTable2.formatText(4732, 60, 0) + state + " .";
              throw new ProtocolException(1, msg);            
            } //if

            Vector contItems = continuationFrame.headers;
            for (int i=0; i<contItems.size(); i++) {
              String name = ((HeaderField)contItems.get(i)).name;
              String value = ((HeaderField)contItems.get(i)).value;
              Vector nvPair = new Vector();
              nvPair.add(name); 
              nvPair.add(value); 
              log.writeMessage(0, nvPair); //Header
            } //for
            // Unlike HEADERS, end of headers is reported whenever END_HEADERS is set, without
            // checking statusSeen.
            if ((continuationFrame.flags & 4)==4) {
              log.writeMessage(1, ""); //End of headers
            } //if              
          break;
        } //switch type
      } //while
    } //if
  } //processInput
    

  
} //class
