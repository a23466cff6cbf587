/*
 * A Dispatcher subclass that declares no members of its own.
 */
package app.text;

public class StreamAdapter extends Dispatcher {
}
