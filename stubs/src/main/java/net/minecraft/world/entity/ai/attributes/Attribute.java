// Stand-in for Minecraft's Attribute: a named, ranged entity attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Clamps a value into the attribute's range; the stand-in's attributes have none. */
    public double sanitizeValue(double value) {
        // NaN gives the default here, where Minecraft's ranged attributes give their minimum.
        return Double.isNaN(value) ? defaultValue : value;
    }
}
