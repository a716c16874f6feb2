// Stand-in for blaze3d's VertexConsumer: where vertices are written; nothing is drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
