/*
 * Links one new child as both body and rootNode, labelling this node with the default header and
 * the child with the default value.
 */
package app.text;

public class SettingsNode extends ValueNode {

    public ValueNode rootNode;

    public SettingsNode() {
        ValueNode ud = new ValueNode();
        rootNode = ud;
        header.value = KeyAlgorithmNames.defaultHeaderLabel;
        body = ud;
        ud.body.done = false;
        ud.header.value = KeyAlgorithmNames.defaultValueLabel;
    }
}
