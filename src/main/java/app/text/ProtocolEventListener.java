package app.text;

import java.util.EventListener;

/**
 * Interface you may use to get events from the protocol.
 */
public interface ProtocolEventListener extends EventListener {
   /**
    * Raised when a message block has been received.
    * @param event containing the block being received
    */
   public void onBlock(BlockEvent event);

   /**
    * Raised when the conversation has been secured.
    * @param event
    */
   public void onSecure(SecureEvent event);

   /**
    * Raised when a channel has been closed.
    * @param event
    */
   public void onChannelClose(ChannelCloseEvent event);

   /**
    * Raised when a status change occurs.
    * @param event containing the status
    */
   public void onStatus(StatusEvent event);

   /**
    * Raised when an error has occurred.
    * @param event containing information about the error
    */
   public void onError(ErrorEvent event);

   /**
    * Raised when the conversation has been closed.
    * @param event
    */
   public void onClose(CloseEvent event);
}
