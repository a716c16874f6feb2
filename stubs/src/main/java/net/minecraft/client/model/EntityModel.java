// Stand-in for Minecraft's EntityModel: an entity's model, with the swing and age its renderer sets.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public float attackTime;
    /**
     * This starts false here, whereas Minecraft's models start young.
     */
    public boolean young;
}
