package app.text;

/** Marks a component that receives the proxy connection's events (ProxyConnection). */
public interface ProxyEventSink {
}
