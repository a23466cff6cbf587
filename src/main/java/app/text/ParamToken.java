/*
 * Splits one command at its first '=' into a trimmed key and a value kept both raw and trimmed;
 * the typed getters parse the trimmed value.
 */
package app.text;

/**
 * One configuration command, "key=value" or a bare "key" that asks for the current value
 * (Flags.handleCommand and its overrides).
 */
public class ParamToken {
    public String text;
    public String key;
    public String value;
    public String rawValue;
    public boolean bare;

    public ParamToken(String command) {
        this.text = command == null ? "" : command;
        // Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c".
        int eq = this.text.indexOf('=');
        this.bare = eq < 0;
        this.key = (this.bare ? this.text : this.text.substring(0, eq)).trim();
        this.rawValue = this.bare ? "" : this.text.substring(eq + 1);
        this.value = this.rawValue.trim();
    }

    public boolean matches(String name) {
        return this.key.equalsIgnoreCase(name);
    }

    public boolean isBare() {
        return this.bare;
    }

    public boolean getBoolValue() {
        // Only "true" in any case, or exactly "1", counts as true; anything else, including an
        // empty value, is false.
        return this.value.equalsIgnoreCase("true") || this.value.equals("1");
    }

    public int parseIntValue() {
        // Throws NumberFormatException for a bare token (its value is empty) or for non-numeric
        // text.
        return Integer.parseInt(this.value);
    }

    public long getLongValue() {
        return Long.parseLong(this.value);
    }

    public String getRawValue() {
        return this.rawValue;
    }

    public String getText() {
        return this.text;
    }

    public String getKey() {
        return this.key;
    }
}
