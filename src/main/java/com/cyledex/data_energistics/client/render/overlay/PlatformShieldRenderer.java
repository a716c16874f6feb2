/*
 * Draws a translucent, slowly spinning truncated-icosahedron shield around each player whose
 * active shield snapshot is held in PlatformClientState, once per frame after particles. The panel
 * geometry is built once at class load by geometry(), which uses order() to wind each polygon, and
 * every shield shares it. render() prunes stale snapshots, works out a per-panel opacity for each
 * visible shield into a ShieldFrame, and then draws all frames in five batches. Pass zero fills
 * the panels, and passes one to four draw outlines with a line width equal to the pass number.
 */
package com.cyledex.data_energistics.client.render.overlay;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.protocol.ShieldVisualSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldImpact;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "data_energistics", value = Dist.CLIENT)
public final class PlatformShieldRenderer {
	/**
	 * Radius in blocks of the sphere that the panel corners are projected onto.
	 */
	private static final double RADIUS = 1.2;
	private static final Vector3f ROTATION_AXIS = new Vector3f(1F, 1F, .35F).normalize();
	/**
	 * Faces write colour but not depth and skip culling, so both sides show and overlapping
	 * translucent panels don't hide one another.
	 */
	private static final RenderType FACES = RenderType.create("platform_shield_faces", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 4096, false, true, RenderType.CompositeState.builder().setShaderState(RenderStateShard.POSITION_COLOR_SHADER).setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY).setCullState(RenderStateShard.NO_CULL).setWriteMaskState(RenderStateShard.COLOR_WRITE).createCompositeState(false));
	/**
	 * One outline type per line width from 1 to 4, stored at index width minus one.
	 */
	private static final RenderType[] OUTLINES = new RenderType[4];
	/**
	 * Holds 32 panels, 12 pentagons and 20 hexagons; each ShieldFrame opacity array uses the same
	 * index order.
	 */
	private static final ObjectList<Panel> PANELS = geometry();

	static {
		// Outlines use POSITION_COLOR_NORMAL because the lines shader reads each vertex normal as
		// the line direction.
		for (int width = 1; width <= OUTLINES.length; width++)
			OUTLINES[width - 1] = RenderType.create("platform_shield_outline_" + width, DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 4096, RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER).setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(width))).setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING).setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY).setOutputState(RenderStateShard.ITEM_ENTITY_TARGET).setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE).setCullState(RenderStateShard.NO_CULL).createCompositeState(false));
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
		var client = Minecraft.getInstance();
		if (client.level == null) return;
		var buffers = client.renderBuffers().bufferSource();
		var poses = event.getPoseStack();
		var camera = event.getCamera().getPosition();
		var partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		var firstPerson = client.options.getCameraType().isFirstPerson();
		double now = client.level.getGameTime() + partial;
		// Taking now modulo 1200 and multiplying by π/600 gives one full turn every 1200 ticks; at
		// 300 ticks the angle is π/2.
		var rotation = new Quaternionf().rotationAxis((float)(now % 1200D * Math.PI / 600D), ROTATION_AXIS);
		// The inverse rotation brings world-space impact directions into the shield's rotating
		// frame, where they can be compared with the fixed panel normals.
		var inverse = new Quaternionf(rotation).conjugate();
		var shields = new ObjectArrayList<ShieldFrame>();
		// Drops snapshots whose entity id no longer resolves to a player with the recorded UUID.
		PlatformClientState.shields.values().removeIf(shield -> {
			var entity = client.level.getEntity(shield.entity());
			return !(entity instanceof Player player) || !player.getUUID().equals(shield.player());
		});
		for (var player : client.level.players()) {
			// In first person the local player's own shield would enclose the camera, so it is
			// skipped.
			if (player == client.player && firstPerson) continue;
			var visual = PlatformClientState.shields.get(player.getId());
			if (visual == null || !visual.player().equals(player.getUUID()) || !visual.state().active()) continue;
			var settings = visual.appearance();
			if (settings.display() == ShieldAppearance.Display.HIDDEN) continue;
			var panelOpacity = new float[PANELS.size()];
			if (settings.display() == ShieldAppearance.Display.ALWAYS) Arrays.fill(panelOpacity, 1F);
			else {
				for (var impact : visual.impacts()) {
					var age = now - impact.at();
					// Impacts light panels for 30 ticks; timestamps in the future are ignored.
					if (age < 0D || age >= 30D) continue;
					// Full strength for the first 10 ticks, then a linear fade: at age 20 the
					// opacity is (30 - 20) / 20 = 0.5.
					var opacity = (float)Math.min(1D, (30D - age) / 20D);
					var local = inverse.transform(new Vector3f((float)impact.direction().x, (float)impact.direction().y, (float)impact.direction().z));
					for (int index = 0; index < PANELS.size(); index++) {
						var normal = PANELS.get(index).normal();
						var dot = normal.x * local.x + normal.y * local.y + normal.z * local.z;
						// A panel whose normal has a dot product of 0.8 or more with the impact
						// direction gets full strength, fading to nothing at 0.55; a dot of 0.675
						// gives 0.5. A zero direction lights every panel, and where impacts
						// overlap the brightest one wins.
						var directional = impact.direction().equals(Vec3.ZERO) ? 1F : (float)Math.clamp((dot - .55D) / .25D, 0D, 1D);
						panelOpacity[index] = Math.max(panelOpacity[index], opacity * directional);
					}
				}
			}
			// The centre sits at the player's mid-height, interpolated by partial tick, and is
			// made camera-relative because the pose stack is in camera space.
			shields.add(new ShieldFrame(player.getPosition(partial).add(0D, player.getBbHeight() / 2F, 0D).subtract(camera), settings, panelOpacity));
		}
		for (int pass = 0; pass <= OUTLINES.length; pass++) {
			var line = pass != 0;
			var type = pass == 0 ? FACES : OUTLINES[pass - 1];
			for (var shield : shields) {
				// A shield's outline is drawn only in the pass whose width equals its borderWidth,
				// so a width outside 1 to 4 gives no outline.
				if (line && shield.settings().borderWidth() != pass) continue;
				var color = pass == 0 ? shield.settings().color() : shield.settings().borderColor();
				// Alpha is the top byte of the ARGB colour; a fully transparent colour is skipped
				// for this pass.
				var alphaLevel = color >>> 24;
				if (alphaLevel == 0) continue;
				poses.pushPose();
				poses.translate(shield.origin().x, shield.origin().y, shield.origin().z);
				poses.mulPose(rotation);
				var pose = poses.last();
				var vertices = buffers.getBuffer(type);
				for (int index = 0; index < PANELS.size(); index++) {
					// Each panel's alpha scales the colour's alpha, so 200 at panel opacity 0.5
					// becomes 100.
					var alpha = Math.round(alphaLevel * shield.opacity()[index]);
					if (alpha == 0) continue;
					// Only the alpha byte is replaced, and alphaLevel was read beforehand, so
					// reusing color for the next panel keeps the right base values.
					color = color & 0x00FFFFFF | alpha << 24;
					var panel = PANELS.get(index);
					if (line) for (var edge : panel.outline()) {
						var a = edge.a();
						var b = edge.b();
						var normal = edge.normal();
						vertices.addVertex(pose, (float)a.x, (float)a.y, (float)a.z).setColor(color).setNormal(pose, (float)normal.x, (float)normal.y, (float)normal.z);
						vertices.addVertex(pose, (float)b.x, (float)b.y, (float)b.z).setColor(color).setNormal(pose, (float)normal.x, (float)normal.y, (float)normal.z);
					}
					else for (var point : panel.fill()) vertices.addVertex(pose, (float)point.x, (float)point.y, (float)point.z).setColor(color);
				}
				poses.popPose();
			}
			// Flushing each type in turn draws faces before outlines and keeps each line width in
			// its own batch.
			buffers.endBatch(type);
		}
	}

	// Truncated icosahedron: a pentagon per icosahedron vertex, a hexagon per icosahedron face.
	private static ObjectList<Panel> geometry() {
		// The icosahedron vertices are cyclic permutations of (0, ±1, ±φ) with edge length 2, so
		// neighbours lie at squared distance 4.
		var phi = (1D + Math.sqrt(5D)) / 2D;
		var base = new ObjectArrayList<Vec3>();
		for (int a : new int[] { -1, 1 }) for (int b : new int[] { -1, 1 }) {
			base.add(new Vec3(0D, a, b * phi));
			base.add(new Vec3(a, b * phi, 0D));
			base.add(new Vec3(b * phi, 0D, a));
		}
		var faces = new ObjectArrayList<ObjectList<Vec3>>();
		for (int a = 0; a < base.size(); a++) {
			var v1 = base.get(a);
			var pentagon = new ObjectArrayList<Vec3>();
			// This collects the five neighbours of v1. 2·v1 + v2 is three times the point one
			// third of the way along the edge; normalizing removes that factor and puts the point
			// on the sphere.
			for (var v2 : base) if (Math.abs(v1.distanceToSqr(v2) - 4D) < 1E-6D) pentagon.add(v1.scale(2D).add(v2).normalize().scale(RADIUS));
			order(pentagon);
			faces.add(pentagon);
			// Because b and c always follow a, each triangle is found once, from its lowest-index
			// vertex, which yields 20 hexagons.
			for (int b = a + 1; b < base.size(); b++) for (int c = b + 1; c < base.size(); c++) {
				var v2 = base.get(b);
				var v3 = base.get(c);
				if (Math.abs(v1.distanceToSqr(v2) - 4D) > 1E-6D || Math.abs(v1.distanceToSqr(v3) - 4D) > 1E-6D || Math.abs(v2.distanceToSqr(v3) - 4D) > 1E-6D) continue;
				var hexagon = new ObjectArrayList<Vec3>();
				// The two third-points on each triangle edge give the six hexagon corners, which
				// order() then sorts.
				for (var pair : new Vec3[][] { { v1, v2 }, { v2, v3 }, { v3, v1 } }) {
					hexagon.add(pair[0].scale(2D).add(pair[1]).normalize().scale(RADIUS));
					hexagon.add(pair[1].scale(2D).add(pair[0]).normalize().scale(RADIUS));
				}
				order(hexagon);
				faces.add(hexagon);
			}
		}
		var panels = new ObjectArrayList<Panel>();
		for (var face : faces) {
			var center = Vec3.ZERO;
			for (var vertex : face) center = center.add(vertex);
			center = center.scale(1D / face.size());
			var fill = new ObjectArrayList<Vec3>();
			var outline = new ObjectArrayList<Edge>();
			for (int index = 0; index < face.size(); index++) {
				// Corners are pulled 16% toward the centroid to leave gaps between neighbouring
				// panels.
				var a = face.get(index).lerp(center, .16D);
				var b = face.get((index + 1) % face.size()).lerp(center, .16D);
				// Each corner pair becomes a quad with the centre repeated, so QUADS mode draws it
				// as a triangle fan slice.
				fill.add(center);
				fill.add(a);
				fill.add(b);
				fill.add(center);
				outline.add(new Edge(a, b, b.subtract(a).normalize()));
			}
			// The panel normal points from the origin through the centroid and is used to test
			// which panels face an impact.
			panels.add(new Panel(fill, outline, center.normalize()));
		}
		return panels;
	}

	// Sorts the polygon's points by angle around their centroid.
	private static void order(ObjectList<Vec3> vertices) {
		var sum = Vec3.ZERO;
		for (var vertex : vertices) sum = sum.add(vertex);
		// The centroid direction serves as the plane normal, which holds here because every face
		// lies around the origin on the sphere.
		var center = sum.scale(1D / vertices.size());
		var normal = center.normalize();
		var u = vertices.getFirst().subtract(center).normalize();
		// v = normal × u completes an in-plane basis, so atan2 yields each point's angle in (-π,
		// π] and sorting winds the polygon counterclockwise about the outward normal.
		var v = normal.cross(u);
		vertices.sort(Comparator.comparingDouble(vertex -> {
			var relative = vertex.subtract(center);
			return Math.atan2(relative.dot(v), relative.dot(u));
		}));
	}

	/**
	 * Per-frame data for one shield: a camera-relative origin and one opacity per panel, indexed
	 * as in PANELS.
	 */
	private record ShieldFrame(Vec3 origin, ShieldAppearance settings, float[] opacity) {
	}

	private record Panel(ObjectList<Vec3> fill, ObjectList<Edge> outline, Vec3 normal) {
	}

	/**
	 * The normal is the unit direction from a to b, which the lines shader needs.
	 */
	private record Edge(Vec3 a, Vec3 b, Vec3 normal) {
	}
}
