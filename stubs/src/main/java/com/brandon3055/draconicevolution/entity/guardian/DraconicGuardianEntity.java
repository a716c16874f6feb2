// Stand-in for Draconic Evolution's DraconicGuardianEntity: the chaos guardian, which reports its death to the fight
// it belongs to. (Vanilla's EnderDragon in between is left out.)
package com.brandon3055.draconicevolution.entity.guardian;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class DraconicGuardianEntity extends Mob {
    private @Nullable GuardianFightManager fightManager;

    public DraconicGuardianEntity(EntityType<? extends DraconicGuardianEntity> type, Level level) {
        super(type, level);
    }

    public @Nullable GuardianFightManager getFightManager() {
        return fightManager;
    }

    public void setFightManager(@Nullable GuardianFightManager fightManager) {
        this.fightManager = fightManager;
    }
}
