/*
 * Draws per-gun aiming guides in the world on the HUD: a line from each gun to its aim point, a
 * dashed arc for grenade guns, and a labelled cross at the expected impact. The guide geometry is
 * rebuilt only when the client's platform snapshot object changes and is cached in a list of Guide
 * records. Every frame, the cached guides are projected to screen space and drawn with the GUIDES
 * module style.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.HudModuleStyle;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.combat.GrenadeTrajectory;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.util.DrawerHelper;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * An HUD element that draws each gun's guides relative to its own position. Entity positions are
 * sampled only when the snapshot object changes, not on every frame.
 */
public final class TacticalWeaponGuides extends UIElement {
	/**
	 * Cached guide geometry for the snapshot held in displayed. It is cleared and refilled
	 * together with that field.
	 */
	private final ObjectList<Guide> guides = new ObjectArrayList<>();
	/**
	 * Last snapshot the guides were built from. The check against it compares references, so only
	 * a new snapshot object triggers a rebuild.
	 */
	private PlatformSnapshot displayed = PlatformSnapshot.EMPTY;
	public TacticalWeaponGuides() {
		// Overflow is made visible so guides projected outside this element's box are still shown.
		style(s -> s.overflowVisible(true));
	}
	
	@Override
	public void drawBackgroundAdditional(GUIContext g) {
		Minecraft client = g.mc;
		if (client.level == null || client.player == null) return;
		PlatformSnapshot snapshot = PlatformClientState.snapshot;
		// The early returns leave the cached guides untouched, so nothing is drawn while the
		// platform is disconnected or has failed.
		if (!snapshot.connected() || snapshot.failed()) return;
		if (displayed != snapshot) {
			displayed = snapshot;
			guides.clear();
			for (GunSnapshot gun : snapshot.guns()) {
				// Guns that are disabled or have a negative target id get no guide.
				if (!gun.settings().enabled() || gun.target() < 0) continue;
				var flight = client.level.getEntity(gun.flight());
				// A live client-side entity for the flight or target is preferred. If it isn't
				// loaded, the positions carried in the snapshot are used instead.
				Vec3 origin = flight == null ? gun.origin() : flight.getBoundingBox().getCenter();
				var target = client.level.getEntity(gun.target());
				Vec3 destination = target == null ? gun.destination() : target.getBoundingBox().getCenter();
				// The laser stops at the first block collider between origin and destination,
				// ignores fluids, and falls back to the destination when nothing is hit.
				var laser = client.level.clip(new ClipContext(origin, destination, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player));
				Vec3 laserEnd = laser.getType() == HitResult.Type.MISS ? destination : laser.getLocation();
				ObjectArrayList<Vec3> trajectory = new ObjectArrayList<>();
				@Nullable Vec3 impact = null;
				if (GunForm.of(gun.item()) == GunForm.GRENADE) {
					GrenadeTrajectory path = GrenadeTrajectory.aimed(origin, destination);
					// The arc is sampled 20 ticks past the target tick, using one segment per tick
					// clamped to 8–128. For example, targetTick 30 gives 50 segments, one per
					// tick, while targetTick 200 gives 220, clamped to 128 steps of about 1.72
					// ticks each.
					int segments = Math.clamp((int)Math.ceil(path.targetTick() + 20), 8, 128);
					trajectory.add(origin);
					for (int i = 1; i <= segments; i++) {
						double tick = (path.targetTick() + 20) * i / segments;
						Vec3 start = trajectory.getLast();
						Vec3 sample = path.position(tick);
						var chunk = BlockPos.containing(sample);
						// Sampling stops once a sample falls in a chunk the client hasn't loaded,
						// so the arc ends there without an impact. The shift by 4 turns block
						// coordinates into chunk coordinates.
						if (!client.level.getChunkSource().hasChunk(chunk.getX() >> 4, chunk.getZ() >> 4)) break;
						var path_segment = new ClipContext(start, sample, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, client.player);
						var collision = client.level.clip(path_segment);
						if (target != null) {
							// The target's box, enlarged by 0.15, is tested only up to a block
							// collision point if there is one. A target behind a wall is therefore
							// not counted, and the entity test runs first, so a target in front of
							// the wall wins.
							var hit = target.getBoundingBox().inflate(0.15).clip(start, collision.getType() == HitResult.Type.MISS ? sample : collision.getLocation());
							if (hit.isPresent()) {
								impact = hit.get();
								trajectory.add(impact);
								break;
							}
						}
						if (collision.getType() != HitResult.Type.MISS) {
							impact = collision.getLocation();
							trajectory.add(impact);
							break;
						}
						trajectory.add(sample);
					}
				} else {
					// Non-grenade guns have an empty trajectory, and their impact is the laser end
					// point.
					impact = laserEnd;
				}
				guides.add(new Guide(gun.slot(), origin, laserEnd, trajectory, impact));
			}
		}
		HudModuleStyle style = TacticalHudPreferences.get(HudModule.GUIDES);
		int width = client.getWindow().getGuiScaledWidth(), height = client.getWindow().getGuiScaledHeight();
		// Scale is the style's scale times the smaller ratio of the GUI size to 854×480. For
		// example, a 427×240 window with style scale 1 gives 0.5.
		float scale = style.scale() * Math.min(width / 854f, height / 480f);
		float border = style.borderWidth() * scale;
		g.graphics.pose().pushPose();
		g.graphics.pose().translate(getPositionX(), getPositionY(), 0);
		for (Guide guide : guides) {
			// Display option 1 gates the laser line and option 2 gates the arc. Both also need a
			// positive border width.
			if (border > 0 && style.shows(1))
				drawSegment(g, guide.origin, guide.laserEnd, width, height, border, style.borderColor());
			// Dashed arc: only every other segment is drawn
			if (border > 0 && style.shows(2))
				for (int i = 1; i < guide.trajectory.size(); i++)
					if ((i & 1) != 0)
						drawSegment(g, guide.trajectory.get(i - 1), guide.trajectory.get(i), width, height, border, style.borderColor());
			if (style.shows(4) && guide.impact != null) {
				Vector2f point = TacticalProjection.project(guide.impact, width, height);
				// A marker whose impact cannot be projected is skipped. This happens before the
				// inner pushPose, so the pose stack stays balanced.
				if (point == null) continue;
				int x = Math.round(point.x), y = Math.round(point.y);
				// The cross arm length is 4 scaled units, never under 2 pixels, and the bar
				// thickness is at least 1 pixel.
				int radius = Math.max(2, Math.round(4 * scale));
				if (border > 0) {
					int line = Math.max(1, Math.round(border));
					g.graphics.fill(x - radius, y, x + radius + line, y + line, style.borderColor());
					g.graphics.fill(x, y - radius, x + line, y + radius + line, style.borderColor());
				}
				g.graphics.pose().pushPose();
				g.graphics.pose().translate(x + radius + 2, y, 0);
				g.graphics.pose().scale(scale, scale, 1);
				// Slots are shown 1-based, so slot 0 is labelled "#1".
				String label = "#" + (guide.slot + 1);
				// The label background is 9 units high, starting one unit left of and above the
				// text, and is drawn under the scaled pose.
				g.graphics.fill(-1, -1, client.font.width(label) + 1, 9, style.background());
				g.graphics.drawString(client.font, label, 0, 0, style.textColor(), false);
				g.graphics.pose().popPose();
			}
		}
		g.graphics.pose().popPose();
	}
	
	private static void drawSegment(GUIContext g, Vec3 a, Vec3 b, int width, int height, float weight, int color) {
		TacticalProjection.Line line = TacticalProjection.project(a, b, width, height);
		if (line == null) return;
		// The line weight is floored at 0.5. A segment whose projection comes back null is not
		// drawn.
		DrawerHelper.drawLines(g.graphics, ObjectList.of(line.from(), line.to()), color, color, Math.max(.5f, weight));
	}
	
	/**
	 * Impact is null only for a grenade arc that ends without hitting a block or the target.
	 */
	private record Guide(int slot, Vec3 origin, Vec3 laserEnd, ObjectList<Vec3> trajectory, @Nullable Vec3 impact) {}
}
