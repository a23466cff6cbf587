package nts;

/** Marks the transport channel of a connection (RecordCipher). */
public interface TransportHandler {
}
