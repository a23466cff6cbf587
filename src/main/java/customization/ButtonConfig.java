/*
 * Mutable value holder for one control's look, with package-private static helpers that write it
 * to and read it from a Parcel. ChallengeField uses the helpers for its toolbar, edit text and
 * buttons.
 */
package customization;

import android.os.Parcel;

import java.util.Objects;

/**
 * Look of one control of the challenge screens: a button, the toolbar (whose text is the title) or
 * the text entry. Colours are colour strings ("#RRGGBB", "#AARRGGBB" or a colour name); a null
 * member leaves the control's own look.
 */
public class ButtonConfig {
    public String text;
    public String textColor;
    public String backgroundColor;
    /**
     * Integer rather than int, so null can mean unset.
     */
    public Integer textSize;

    public ButtonConfig(String text, String textColor, String backgroundColor, Integer textSize) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
    }

    static void write(ButtonConfig config, Parcel dest) {
        // A presence flag comes first, 0 for null and 1 otherwise; read checks it, so a null
        // config comes back as null.
        dest.writeInt(config == null ? 0 : 1);
        if (config != null) {
            dest.writeString(config.text);
            dest.writeString(config.textColor);
            dest.writeString(config.backgroundColor);
            // writeValue accepts a null Integer, where unboxing into writeInt would throw.
            dest.writeValue(config.textSize);
        }
    }

    /**
     * Must read in the order write wrote: text, textColor, backgroundColor, textSize. Changing one
     * side alone shifts every later value in the Parcel.
     */
    static ButtonConfig read(Parcel source) {
        if (source.readInt() == 0) {
            return null;
        }
        // Java evaluates these arguments left to right, so the three readString calls take text,
        // textColor and backgroundColor in order.
        return new ButtonConfig(source.readString(), source.readString(), source.readString(),
                (Integer) source.readValue(Integer.class.getClassLoader()));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ButtonConfig)) {
            return false;
        }
        ButtonConfig other = (ButtonConfig) obj;
        // Null-aware, field-by-field comparison over the same fields hashCode uses, so equal
        // configs hash alike.
        return Objects.equals(text, other.text) && Objects.equals(textColor, other.textColor)
                && Objects.equals(backgroundColor, other.backgroundColor) && Objects.equals(textSize, other.textSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, textColor, backgroundColor, textSize);
    }
}
