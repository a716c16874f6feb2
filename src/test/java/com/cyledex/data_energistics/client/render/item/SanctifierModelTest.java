/*
 * Tests two item geometry loaders read from JSON. The sanctifier loader needs three named OBJ
 * parts and bakes them into one SanctifierBakedModel. Once that model is stored in the model
 * manager under the sanctifier's inventory location, current() returns it, and its overrides
 * resolve to a held model that centres on the display transform. The crossbow loader reads a
 * single model path, and both loaders throw JsonParseException when required keys are missing.
 */
package com.cyledex.data_energistics.client.render.item;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.render.item.crossbow.CrossbowModelLoader;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierBakedModel;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierModelLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The item geometry loaders: the sanctifier's three OBJ parts baked into one model, the crossbow's OBJ. */
class SanctifierModelTest {
    /**
     * Wraps a parts object in the loader's JSON shape, so each case only changes the parts.
     */
    private static JsonObject json(String parts) {
        return JsonParser.parseString("{\"loader\":\"data_energistics:sanctifier\",\"parts\":" + parts + "}").getAsJsonObject();
    }

    @Test
    void bakesThreePartsAndHoldsTheSwordAtItsCentre() {
        // The three keys sword, secondary_sword and secondary_blade are the parts that get baked
        // together.
        var geometry = new SanctifierModelLoader().read(json("{\"sword\":\"data_energistics:models/item/sanctifier/sword.obj\","
                + "\"secondary_sword\":\"data_energistics:models/item/sanctifier/secondary_sword.obj\","
                + "\"secondary_blade\":\"data_energistics:models/item/sanctifier/secondary_blade.obj\"}"), null);
        // The bake is passed null arguments and a material lookup that always returns null;
        // assertInstanceOf returns the model already cast.
        var model = assertInstanceOf(SanctifierBakedModel.class, geometry.bake(null, null, material -> null, null, ItemOverrides.EMPTY));
        Minecraft.getInstance().getModelManager().putModel(ModelResourceLocation.inventory(Data_Energistics.id("data_sanctifier")), model);
        // current() finds the model only through the model manager entry placed just before, so
        // the order of these two steps matters.
        assertSame(model, SanctifierBakedModel.current());

        // In hand the overrides swap in the held model, which centres the sword on the display transform.
        var held = model.getOverrides().resolve(model, new ItemStack(Items.STRING), null, null, 0);
        assertNotSame(model, held);
        var pose = new PoseStack();
        // Applies the third-person right-hand transform to an empty pose stack, so the resulting
        // matrix is only the held model's own change.
        held.applyTransform(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, pose, false);
        // The held model draws itself as its first render pass.
        assertSame(held, held.getRenderPasses(ItemStack.EMPTY, false).getFirst());
        // The result is a plain translation by 0.5 on every axis, with no rotation or scale.
        assertEquals(new Matrix4f().translation(0.5F, 0.5F, 0.5F), pose.last().pose());

        // A parts object holding only the sword fails to read, so all three parts are required.
        assertThrows(JsonParseException.class, () -> new SanctifierModelLoader().read(json("{\"sword\":\"a:b.obj\"}"), null));
    }

    @Test
    void crossbowLoaderReadsItsObjModel() {
        var model = new CrossbowModelLoader().read(JsonParser.parseString("{\"model\":\"data_energistics:models/item/star_shard.obj\"}")
                .getAsJsonObject(), null);
        // The namespaced OBJ path in the model key is kept as the model location.
        org.junit.jupiter.api.Assertions.assertEquals(Data_Energistics.id("models/item/star_shard.obj"), model.modelLocation);
        // An empty object has no model key and makes the read throw.
        assertThrows(JsonParseException.class, () -> new CrossbowModelLoader().read(new JsonObject(), null));
    }

    /**
     * Overloads assertEquals for matrices, comparing every element within 1e-6 and printing the
     * actual matrix if the check fails.
     */
    private static void assertEquals(Matrix4f expected, Matrix4f actual) {
        org.junit.jupiter.api.Assertions.assertTrue(expected.equals(actual, 1.0e-6F), actual::toString);
    }
}
