// Stand-in for Applied Create's main class: its Kotlin companion's pattern provider entries (block and part item).
package com.loliball.appliedcreate;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class AppliedCreate {
    public static final Companion Companion = new Companion();

    private AppliedCreate() {
    }

    public static final class Companion {
        private final Item andesiteBlock = new Item(new Item.Properties());
        private final Item andesitePart = new Item(new Item.Properties());
        private final Item brassBlock = new Item(new Item.Properties());
        private final Item brassPart = new Item(new Item.Properties());

        private Companion() {
        }

        public Supplier<Item> getANDESITE_PATTERN_PROVIDER_BLOCK() {
            return () -> andesiteBlock;
        }

        public Supplier<Item> getANDESITE_PATTERN_PROVIDER_PART_ITEM() {
            return () -> andesitePart;
        }

        public Supplier<Item> getBRASS_PATTERN_PROVIDER_BLOCK() {
            return () -> brassBlock;
        }

        public Supplier<Item> getBRASS_PATTERN_PROVIDER_PART_ITEM() {
            return () -> brassPart;
        }
    }
}
