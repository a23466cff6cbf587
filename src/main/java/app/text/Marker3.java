/*
 * Declares no members, so implementing it only adds this type.
 */
package app.text;

public interface Marker3 {}
