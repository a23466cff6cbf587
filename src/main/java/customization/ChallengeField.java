/*
 * The static CREATOR and the private Parcel constructor rebuild what writeToParcel writes, field
 * for field and in the same order. Nested values go through ChallengeInfo's and ButtonConfig's own
 * write and read helpers. Buttons are stored in an EnumMap and parcelled as a count followed by
 * ordinal and config pairs.
 */
package customization;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * UI customisation of the challenge screens, handed to the service's initialize: the screen's
 * background colour, the text look of its parts (ChallengeInfo), the buttons, the toolbar (its
 * text is the title), the text entry, and on which side the "more info" toggles show their icon
 * (1 left, 0 right, anything else none). Parcelable, so it travels in the challenge screen's
 * Intent and in app.model.Options.
 */
public class ChallengeField implements Parcelable {

    /** The screen's text parts, each styled from ChallengeInfo. */
    public enum BackgroundType {
        /**
         * ChallengeInfo writes and reads parts in values() order, so both sides agree only while
         * this order is the same.
         */
        INFO_HEADER, INFO_TEXT, INFO_LABEL, SELECTION_LIST, WHITELIST, WHY_INFO, WHY_INFO_TEXT,
        EXPANDABLE_INFO, EXPANDABLE_INFO_TEXT
    }

    /** The buttons: submit, continue (out-of-band), resend, and the toolbar's cancel. */
    public enum ActionRole {
        /**
         * Parcelled by ordinal, so reordering or inserting constants changes which role a number
         * means.
         */
        SUBMIT, CONTINUE, RESEND, CANCEL
    }

    /**
     * Parcelable requires this field; createFromParcel goes through the private Parcel
     * constructor.
     */
    public static final Creator<ChallengeField> CREATOR = new Creator<ChallengeField>() {
        public ChallengeField createFromParcel(Parcel source) {
            return new ChallengeField(source);
        }

        public ChallengeField[] newArray(int size) {
            return new ChallengeField[size];
        }
    };

    private String backgroundColor;
    /**
     * Starts non-null and has no setter, and ChallengeInfo.read always returns an object, so info
     * is never null. writeToParcel and equals rely on that.
     */
    private ChallengeInfo info = new ChallengeInfo();
    private ButtonConfig editTextStyle;
    private ButtonConfig toolbar;
    /**
     * EnumMap iterates in ordinal order, so writeToParcel emits roles in a fixed order. A role
     * mapped to null still counts in size.
     */
    private final EnumMap<ActionRole, ButtonConfig> buttons = new EnumMap<>(ActionRole.class);
    /**
     * Defaults to 1 for new instances; the Parcel constructor overwrites it.
     */
    private int drawableSide = 1;

    public ChallengeField() {
    }

    /**
     * Reads in exactly writeToParcel's order: colour, side, info, edit text, toolbar, then a count
     * followed by ordinal and config pairs.
     */
    private ChallengeField(Parcel source) {
        backgroundColor = source.readString();
        drawableSide = source.readInt();
        info = ChallengeInfo.read(source);
        editTextStyle = ButtonConfig.read(source);
        toolbar = ButtonConfig.read(source);
        for (int n = source.readInt(); n > 0; n--) {
            // An ordinal outside ActionRole's range throws ArrayIndexOutOfBoundsException.
            ActionRole role = ActionRole.values()[source.readInt()];
            buttons.put(role, ButtonConfig.read(source));
        }
    }

    /**
     * Returns the live object, so text parts are customised by changing it in place.
     */
    public ChallengeInfo getInfo() {
        return info;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String color) {
        backgroundColor = color;
    }

    public ButtonConfig getEditTextStyle() {
        return editTextStyle;
    }

    public void setEditTextStyle(ButtonConfig style) {
        editTextStyle = style;
    }

    public ButtonConfig getToolbar() {
        return toolbar;
    }

    public void setToolbar(ButtonConfig config) {
        toolbar = config;
    }

    /** Null when the button keeps its own look. */
    public ButtonConfig getButtonConfig(ActionRole role) {
        return buttons.get(role);
    }

    public void setButtonConfig(ActionRole role, ButtonConfig config) {
        // Passing null stores an explicit null entry instead of removing the role. getButtonConfig
        // still returns null, but equals treats it as different from no entry.
        buttons.put(role, config);
    }

    public int getDrawableSide() {
        return drawableSide;
    }

    public void setDrawableSide(int side) {
        drawableSide = side;
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundColor);
        dest.writeInt(drawableSide);
        info.write(dest);
        ButtonConfig.write(editTextStyle, dest);
        ButtonConfig.write(toolbar, dest);
        // For example, with SUBMIT and CANCEL set this writes 2, then ordinal 0 with its config,
        // then ordinal 3 with its config.
        dest.writeInt(buttons.size());
        for (Map.Entry<ActionRole, ButtonConfig> entry : buttons.entrySet()) {
            dest.writeInt(entry.getKey().ordinal());
            ButtonConfig.write(entry.getValue(), dest);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChallengeField)) {
            return false;
        }
        ChallengeField other = (ChallengeField) obj;
        // Compares every field writeToParcel writes; info.equals is called directly because info
        // is never null.
        return drawableSide == other.drawableSide && Objects.equals(backgroundColor, other.backgroundColor)
                && info.equals(other.info) && Objects.equals(editTextStyle, other.editTextStyle)
                && Objects.equals(toolbar, other.toolbar) && buttons.equals(other.buttons);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return Objects.hash(backgroundColor, info, editTextStyle, toolbar, buttons, drawableSide);
    }
}
