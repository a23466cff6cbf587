package app.text;

public class SettingsNode extends ValueNode {

    public HeaderCodec rootNode;

    /**
     * The header label and the body's value label take their defaults; the inner part starts
     * disabled.
     */
    public SettingsNode() {
        HeaderCodec ud = new HeaderCodec();
        rootNode = ud;
        header.label = KeyAlgorithmNames.defaultHeaderLabel;
        body = ud;
        ud.inner.enabled = false;
        ud.value.label = KeyAlgorithmNames.defaultValueLabel;
    }
}
