package app.text;

/** Marker of the listeners a connection reports to. */
public interface ConnectionListener {
}
