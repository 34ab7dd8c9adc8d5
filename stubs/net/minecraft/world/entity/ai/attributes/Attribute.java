// Stand-in for the game's Attribute (plain host stub).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    /**
     * Unlike the game's RangedAttribute, min ≤ default ≤ max goes unchecked here.
     */
    public Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.clamp(value, min, max);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
