/*
 * Holds an optional recipe type and recipe id for a terminal pattern and converts them to and from
 * an NBT compound. save writes only the ids that are present, under "type" and "recipe". load
 * reads them back and leaves a missing or non-string entry null.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public record TerminalPatternContext(@Nullable ResourceLocation recipeType, @Nullable ResourceLocation recipeId) {
    public static final TerminalPatternContext EMPTY = new TerminalPatternContext(null, null);

    public CompoundTag save() {
        var tag = new CompoundTag();
        if (this.recipeType != null) {
            tag.putString("type", this.recipeType.toString());
        }
        if (this.recipeId != null) {
            tag.putString("recipe", this.recipeId.toString());
        }
        return tag;
    }

    public static TerminalPatternContext load(CompoundTag tag) {
        return new TerminalPatternContext(id(tag, "type"), id(tag, "recipe"));
    }

    private static @Nullable ResourceLocation id(CompoundTag tag, String key) {
        if (!tag.contains(key, net.minecraft.nbt.Tag.TAG_STRING)) return null;
        var identity = tag.getString(key);
        if (identity.length() > 256) throw new IllegalArgumentException("Terminal recipe identity is too long");
        var id = ResourceLocation.parse(identity);
        // A string longer than 256 characters is rejected before parsing. A parsed path that
        // begins with a slash loses that one leading slash, so "ns:/path" loads as "ns:path".
        if (!id.getPath().startsWith("/")) return id;
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(1));
    }
}
