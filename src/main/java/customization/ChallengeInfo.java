/*
 * Holds per-part text settings in four EnumMaps plus one fallback size. It parcels them in a fixed
 * layout that read takes back in the same order. Only ChallengeField calls write and read, as part
 * of its own parcelling.
 */
package customization;

import android.os.Parcel;

import java.util.EnumMap;
import java.util.Objects;

import customization.ChallengeField.BackgroundType;

/**
 * Text look of the challenge screen's parts (header, info text, labels, selection list, ...):
 * colour, font, text size (sp) and padding (px) per part, and the text size used where a part
 * has none. Unset values are null.
 */
public class ChallengeInfo {
    /**
     * One map per property, keyed by part; a part with no entry is unset.
     */
    private final EnumMap<BackgroundType, String> colors = new EnumMap<>(BackgroundType.class);
    private final EnumMap<BackgroundType, String> fonts = new EnumMap<>(BackgroundType.class);
    private final EnumMap<BackgroundType, Integer> sizes = new EnumMap<>(BackgroundType.class);
    private final EnumMap<BackgroundType, Integer> paddings = new EnumMap<>(BackgroundType.class);
    private Integer textSize;

    public String getColor(BackgroundType part) {
        return colors.get(part);
    }

    public void setColor(BackgroundType part, String color) {
        colors.put(part, color);
    }

    public String getFont(BackgroundType part) {
        return fonts.get(part);
    }

    public void setFont(BackgroundType part, String font) {
        fonts.put(part, font);
    }

    /**
     * This no-argument pair is the fallback value; the part-keyed overloads below are stored
     * separately.
     */
    public Integer getTextSize() {
        return textSize;
    }

    public void setTextSize(Integer size) {
        textSize = size;
    }

    public Integer getTextSize(BackgroundType part) {
        return sizes.get(part);
    }

    /**
     * Passing null stores a null entry rather than removing the part.
     */
    public void setTextSize(BackgroundType part, Integer size) {
        sizes.put(part, size);
    }

    public Integer getPadding(BackgroundType part) {
        return paddings.get(part);
    }

    public void setPadding(BackgroundType part, Integer padding) {
        paddings.put(part, padding);
    }

    /**
     * Layout: textSize, then for each part in BackgroundType order its colour, font, size and
     * padding. With nine parts that is 1 + 36 values, and a missing entry is written as null.
     */
    void write(Parcel dest) {
        dest.writeValue(textSize);
        for (BackgroundType part : BackgroundType.values()) {
            dest.writeString(colors.get(part));
            dest.writeString(fonts.get(part));
            dest.writeValue(sizes.get(part));
            dest.writeValue(paddings.get(part));
        }
    }

    /**
     * Mirrors write's order, so the reader must have the same BackgroundType constants in the same
     * order.
     */
    static ChallengeInfo read(Parcel source) {
        ChallengeInfo info = new ChallengeInfo();
        ClassLoader loader = Integer.class.getClassLoader();
        info.textSize = (Integer) source.readValue(loader);
        for (BackgroundType part : BackgroundType.values()) {
            String color = source.readString();
            String font = source.readString();
            Integer size = (Integer) source.readValue(loader);
            Integer padding = (Integer) source.readValue(loader);
            // Only non-null values are put, so a part that was set to null before writing comes
            // back with no entry.
            if (color != null) info.colors.put(part, color);
            if (font != null) info.fonts.put(part, font);
            if (size != null) info.sizes.put(part, size);
            if (padding != null) info.paddings.put(part, padding);
        }
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChallengeInfo)) {
            return false;
        }
        ChallengeInfo other = (ChallengeInfo) obj;
        // Map equality treats a key mapped to null as different from a missing key.
        return Objects.equals(textSize, other.textSize) && colors.equals(other.colors) && fonts.equals(other.fonts)
                && sizes.equals(other.sizes) && paddings.equals(other.paddings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(textSize, colors, fonts, sizes, paddings);
    }
}
