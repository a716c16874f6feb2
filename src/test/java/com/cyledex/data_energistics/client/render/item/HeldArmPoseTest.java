/*
 * Starts the client side and checks the arm poses the mod adds. The crossbow's client extensions
 * choose a two-handed hold only while the off hand is empty, and that hold sets both arms from the
 * model's head pitch. The blade motion pose turns only the right arm of a model holding the light
 * saber. Poses are compared by identity with the values the enum proxies hold.
 */
package com.cyledex.data_energistics.client.render.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.registry.item.CrossbowClientExtensions;
import com.cyledex.data_energistics.common.data.DEEnumProxies;
import com.cyledex.data_energistics.common.data.DEItems;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The arm poses the mod adds to HumanoidModel.ArmPose: the crossbow hold and the blade motion. */
class HeldArmPoseTest {
    /**
     * Runs once; the enum proxies and items must be registered before getArmPose can return them.
     */
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    void crossbowIsHeldWithBothHandsWhenTheOtherIsFree() {
        // A client-side player in a new overworld client level, which is enough for the hand and
        // pose checks.
        var player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "aim"));
        player.setItemInHand(InteractionHand.MAIN_HAND, DEItems.MATTER_CONVERGING_CROSSBOW.toStack());
        var extensions = new CrossbowClientExtensions();
        // With the off hand empty, the main-hand crossbow chooses the mod's hold pose.
        HumanoidModel.ArmPose pose = extensions.getArmPose(player, InteractionHand.MAIN_HAND, player.getMainHandItem());
        // assertSame shows the extensions return exactly the instance the proxy holds, not an
        // equal copy.
        assertSame(DEEnumProxies.CROSSBOW_HOLD.getValue(), pose);
        assertTrue(pose.isTwoHanded());

        var model = new HumanoidModel<>();
        model.rightArmPose = pose;
        // The head pitch is fixed at 0.2 because the hold pose aims both arms using it.
        model.head.xRot = 0.2F;
        pose.applyTransform(model, player, HumanoidArm.RIGHT);
        // With the head at 0.2, the right arm ends at -π/2 + 0.3 (about -1.271) and the left at
        // -1.3, both within 1e-6.
        assertEquals(-Math.PI / 2 + 0.3, model.rightArm.xRot, 1.0e-6);
        assertEquals(-1.3, model.leftArm.xRot, 1.0e-6);

        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STRING));
        // Putting a string in the off hand drops the two-handed hold, because the other hand is no
        // longer free.
        assertFalse(extensions.getArmPose(player, InteractionHand.MAIN_HAND, player.getMainHandItem()).isTwoHanded());

        // A held light saber turns its arm so the grip reaches the resting hold.
        player.setItemInHand(InteractionHand.MAIN_HAND, DEItems.DATA_LIGHT_SABER.toStack());
        var blade = new HumanoidModel<>();
        // The blade pose is applied to a fresh model, so any rotation comes from the pose alone.
        DEEnumProxies.BLADE_MOTION.getValue().applyTransform(blade, player, HumanoidArm.RIGHT);
        assertNotEquals(0.0F, blade.rightArm.xRot);
        // The right arm turns and the left stays at exactly zero, which shows the pose only
        // touches the arm it is given.
        assertEquals(0.0F, blade.leftArm.xRot);
    }
}
