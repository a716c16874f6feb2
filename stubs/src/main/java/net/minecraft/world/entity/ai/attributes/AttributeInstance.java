// Stand-in for Minecraft's AttributeInstance: one entity's attribute, with a base value and the modifiers on it;
// its value also counts the modifiers the owner's mob effects bring (the stand-in's way of applying effects).
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Supplier<Collection<AttributeModifier>> effectModifiers;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Supplier<Collection<AttributeModifier>> effectModifiers) {
        this.attribute = attribute;
        this.effectModifiers = effectModifiers;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public @Nullable AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    /**
     * The live map view is returned, so removing a modifier while looping over it throws, where
     * Minecraft hands back an immutable copy.
     */
    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }

    /** Throws when a modifier with the same id is already there, as Minecraft does. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /**
     * Minecraft also records permanent modifiers so that they are saved; here a permanent modifier
     * is no different from a transient one.
     */
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    /** Base, then additions, then base multiples, then total multiples, sanitized by the attribute. */
    public double getValue() {
        List<AttributeModifier> all = new ArrayList<>(modifiers.values());
        all.addAll(effectModifiers.get());
        double added = baseValue;
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                added += modifier.amount();
            }
        }
        double value = added;
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += added * modifier.amount();
            }
        }
        for (AttributeModifier modifier : all) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + modifier.amount();
            }
        }
        return attribute.value().sanitizeValue(value);
    }
}
