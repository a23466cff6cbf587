/*
 * Concrete subclass of DataSource that adds no fields or methods.
 */
package app.text;

public class SpecPlaceholder extends DataSource {
}
