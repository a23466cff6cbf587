package app.text;

public class SpecPlaceholder extends TextBytes {
}
