// Stand-in for Minecraft's ModelBaker: bakes the models a model depends on.
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
