// Stand-in for MDL's BlockPattern: a structure given as layers (bottom up) of rows (along z) of symbols (along x),
// each symbol a predicate on the block there; a space matches anything. Matched at an origin, unrotated.
package com.modularmc.mdl.api.multiblock;

import it.unimi.dsi.fastutil.chars.Char2ObjectMap;
import it.unimi.dsi.fastutil.chars.Char2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2CharLinkedOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockPattern {
    private final List<String[]> layers;
    private final Char2ObjectMap<Predicate<BlockState>> predicates;

    public BlockPattern(List<String[]> layers, Map<Character, Predicate<BlockState>> predicates) {
        this.layers = List.copyOf(layers);
        this.predicates = new Char2ObjectOpenHashMap<>(predicates);
        for (String[] layer : layers) {
            for (String row : layer) {
                for (char symbol : row.toCharArray()) {
                    if (symbol != ' ' && !this.predicates.containsKey(symbol)) {
                        throw new IllegalArgumentException("Pattern symbol '" + symbol + "' has no predicate");
                    }
                }
            }
        }
    }

    public StructureMatchResult match(StructureWorldView world, BlockPos origin) {
        var symbols = new Long2CharLinkedOpenHashMap();
        for (int y = 0; y < layers.size(); y++) {
            String[] rows = layers.get(y);
            for (int z = 0; z < rows.length; z++) {
                for (int x = 0; x < rows[z].length(); x++) {
                    char symbol = rows[z].charAt(x);
                    if (symbol == ' ') {
                        continue;
                    }
                    BlockPos pos = origin.offset(x, y, z);
                    if (!predicates.get(symbol).test(world.getBlockState(pos))) {
                        return new StructureMatchResult(symbols, new PatternDiagnostic(pos, "'" + symbol + "' does not match"));
                    }
                    symbols.put(pos.asLong(), symbol);
                }
            }
        }
        return new StructureMatchResult(symbols, null);
    }
}
