/*
 * Stores the mod's research progress for the whole server as one saved-data object kept in the
 * overworld's data storage. It holds a map from identity strings to subject UUIDs, the node ids
 * each subject or player has unlocked, instant-research flags, exclusion ledgers that record which
 * node blocked which, and each station's project state. Callers must use get on the server thread;
 * the unlock methods add ids and exclusion locks, and the project methods scan every station for
 * running or queued projects that conflict. save writes each section as an NBT list, and load
 * rebuilds it entry by entry. A malformed entry is kept as a raw copy rather than dropped, so the
 * next save writes it back unchanged.
 */
package com.cyledex.data_energistics.common.research.persistence;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.research.crafting.ResearchMaterialRequests;
import com.cyledex.data_energistics.common.research.progression.ResearchProject;
import com.cyledex.data_energistics.common.research.progression.ResearchStationState;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jspecify.annotations.Nullable;

public final class ResearchSavedData extends SavedData {
	/**
	 * Builds an empty instance when nothing is stored yet, or calls load on the stored tag;
	 * computeIfAbsent in get uses this.
	 */
	private static final Factory<ResearchSavedData> FACTORY = new Factory<>(
		ResearchSavedData::new, ResearchSavedData::load
	);

	/**
	 * The first UUID registered for an identity string stays fixed; the linked maps keep insertion
	 * order, so save writes entries in the order they were first added.
	 */
	private final Object2ObjectMap<String, UUID> identities = new Object2ObjectLinkedOpenHashMap<>();
	private final Object2ObjectMap<UUID, ObjectSet<ResourceLocation>> unlocks = new Object2ObjectLinkedOpenHashMap<>();
	private final Object2ObjectMap<UUID, ObjectSet<ResourceLocation>> playerUpgrades =
		new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Subjects and players with instant research enabled; nothing in this class removes them once
	 * added.
	 */
	private final ObjectSet<UUID> instantTechnologySubjects = new ObjectOpenHashSet<>();
	private final ObjectSet<UUID> instantPlayerSubjects = new ObjectOpenHashSet<>();
	/**
	 * Per subject, maps each blocked node id to the id of the node whose unlock blocked it;
	 * putIfAbsent keeps the first winner.
	 */
	private final Object2ObjectMap<UUID, Object2ObjectMap<ResourceLocation, ResourceLocation>>
		technologyExclusions = new Object2ObjectLinkedOpenHashMap<>();
	private final Object2ObjectMap<UUID, Object2ObjectMap<ResourceLocation, ResourceLocation>>
		playerExclusions = new Object2ObjectLinkedOpenHashMap<>();
	private final Object2ObjectMap<UUID, ResearchStationState> stations = new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Station journals that failed to load, kept as raw NBT under their UUID; station refuses
	 * these ids and save writes them back into the stations list.
	 */
	private final Object2ObjectMap<UUID, CompoundTag> quarantined = new Object2ObjectLinkedOpenHashMap<>();
	/**
	 * Malformed entries from any section, each recorded with its section name and original value;
	 * they are saved under quarantined_entries and read back on load, so they survive repeated
	 * save/load cycles.
	 */
	private final ObjectList<Tag> quarantinedEntries = new ObjectArrayList<>();
	/**
	 * Compared by reference rather than equals, and never saved; entries stay here only until
	 * their calculations finish or are cancelled.
	 */
	private final ReferenceOpenHashSet<ResearchMaterialRequests> materialCalculations =
		new ReferenceOpenHashSet<>();

	public static ResearchSavedData get(MinecraftServer server) {
		if (!server.isSameThread()) {
			throw new IllegalStateException("Research data requires the server thread");
		}
		// A fixed storage name on the overworld means every dimension shares this single instance.
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "data_energistics_research");
	}

	/**
	 * Returns the UUID already bound to identity; only the first call binds it. For example,
	 * subject("a", X) followed by subject("a", Y) returns X both times.
	 */
	public UUID subject(String identity, UUID stableId) {
		UUID existing = identities.get(identity);
		if (existing != null) {
			return existing;
		}
		identities.put(identity, stableId);
		setDirty();
		return stableId;
	}

	public ResearchStationState station(UUID id) {
		// Refusing quarantined ids stops a fresh empty state from replacing a journal that could
		// not be read.
		if (quarantined.containsKey(id)) {
			throw new IllegalStateException("Research station journal quarantined: " + id);
		}
		return stations.computeIfAbsent(
			id, ignored -> {
				// Marks the data dirty only when a new station state is created, not on a lookup.
				setDirty();
				return new ResearchStationState();
			}
		);
	}

	public ObjectSet<ResourceLocation> unlocked(UUID subject) {
		// Returns a read-only view, and an empty set for a subject that has no unlocks.
		return ObjectSets.unmodifiable(unlocks.getOrDefault(subject, ObjectSets.emptySet()));
	}

	public ObjectSet<ResourceLocation> playerUpgrades(UUID player) {
		return ObjectSets.unmodifiable(playerUpgrades.getOrDefault(player, ObjectSets.emptySet()));
	}

	/**
	 * Returns true as soon as any subject is flagged; an empty iterable gives false.
	 */
	public boolean hasInstantTechnology(Iterable<UUID> subjects) {
		for (UUID subject : subjects) {
			if (instantTechnologySubjects.contains(subject)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasInstantPlayerResearch(UUID player) {
		return instantPlayerSubjects.contains(player);
	}

	public void enableInstantTechnology(Iterable<UUID> subjects) {
		boolean changed = false;
		for (UUID subject : subjects) {
			changed |= instantTechnologySubjects.add(subject);
		}
		if (changed) {
			setDirty();
		}
	}

	public void enableInstantPlayerResearch(UUID player) {
		if (instantPlayerSubjects.add(player)) {
			setDirty();
		}
	}

	/**
	 * Checks subjects in iteration order and returns the winner from the first one that has a lock
	 * on blocked, or null if none does.
	 */
	public @Nullable ResourceLocation technologyExclusionWinner(Iterable<UUID> subjects, ResourceLocation blocked) {
		for (UUID subject : subjects) {
			Object2ObjectMap<ResourceLocation, ResourceLocation> locks = technologyExclusions.get(subject);
			if (locks != null && locks.containsKey(blocked)) {
				return locks.get(blocked);
			}
		}
		return null;
	}

	public @Nullable ResourceLocation playerExclusionWinner(UUID player, ResourceLocation blocked) {
		Object2ObjectMap<ResourceLocation, ResourceLocation> locks = playerExclusions.get(player);
		return locks == null ? null : locks.get(blocked);
	}

	public void trackMaterialCalculations(ResearchMaterialRequests requests) {
		materialCalculations.add(requests);
	}

	/**
	 * Ticks each tracked request and drops it once it has no pending calculations; the removal
	 * goes through the iterator so the set can shrink while it is walked.
	 */
	public void tickMaterialCalculations(MinecraftServer server) {
		ObjectIterator<ResearchMaterialRequests> iterator = materialCalculations.iterator();
		while (iterator.hasNext()) {
			ResearchMaterialRequests requests = iterator.next();
			requests.tick(server);
			if (!requests.hasPendingCalculations()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Cancels every tracked request before clearing the set, so none is left running untracked.
	 */
	public void cancelMaterialCalculations() {
		materialCalculations.forEach(ResearchMaterialRequests::cancelCalculations);
		materialCalculations.clear();
	}

	/**
	 * For each subject, adds node's id and locks every id in node's mutually exclusive list with
	 * node as the winner. For example, unlocking B, which excludes C, records C→B; a later unlock
	 * of D, which also excludes C, leaves C→B unchanged.
	 */
	public void unlockTechnology(Iterable<UUID> subjects, ResearchNode node) {
		boolean changed = false;
		for (UUID subject : subjects) {
			changed |= unlocks.computeIfAbsent(subject, ignored -> new ObjectOpenHashSet<>()).add(node.id());
			if (!node.mutuallyExclusive().isEmpty()) {
				Object2ObjectMap<ResourceLocation, ResourceLocation> locks = technologyExclusions.computeIfAbsent(
					subject, ignored -> new Object2ObjectLinkedOpenHashMap<>()
				);
				for (ResourceLocation blocked : node.mutuallyExclusive()) {
					changed |= locks.putIfAbsent(blocked, node.id()) == null;
				}
			}
		}
		if (changed) {
			setDirty();
		}
	}

	/**
	 * Same as unlockTechnology, but for the single player ledger.
	 */
	public void unlockPlayerUpgrade(UUID player, ResearchNode node) {
		boolean changed = playerUpgrades.computeIfAbsent(player, ignored -> new ObjectOpenHashSet<>()).add(
			node.id()
		);
		if (!node.mutuallyExclusive().isEmpty()) {
			Object2ObjectMap<ResourceLocation, ResourceLocation> locks = playerExclusions.computeIfAbsent(
				player, ignored -> new Object2ObjectLinkedOpenHashMap<>()
			);
			for (ResourceLocation blocked : node.mutuallyExclusive()) {
				changed |= locks.putIfAbsent(blocked, node.id()) == null;
			}
		}
		if (changed) {
			setDirty();
		}
	}

	/**
	 * Returns the id of the first running project that conflicts with node and belongs to the same
	 * owner, or null if there is none. For item upgrades, only the given station's projects are
	 * considered.
	 */
	public @Nullable ResourceLocation runningMutualProject(
		ResearchNode node, ObjectSet<UUID> subjects, UUID initiator, UUID station
	) {
		for (Object2ObjectMap.Entry<UUID, ResearchStationState> stationEntry : stations
			.object2ObjectEntrySet()) {
			if (node.scope() == ResearchScope.ITEM_UPGRADE && !station.equals(stationEntry.getKey())) {
				continue;
			}
			for (ResearchProject project : stationEntry.getValue().projects.values()) {
				if (project.running
					&& mutuallyExclusive(node, project.node)
					&& sameOwner(node.scope(), subjects, initiator, project)) {
					return project.node.id();
				}
			}
		}
		return null;
	}

	/**
	 * Removes conflicting projects whether or not they are running; a project with the completed
	 * node's own id is kept.
	 */
	public void cancelMutuallyExclusiveProjects(
		ResearchNode completedNode, ObjectSet<UUID> completedSubjects, UUID initiator, UUID sourceStation
	) {
		boolean changed = false;
		for (Object2ObjectMap.Entry<UUID, ResearchStationState> stationEntry : stations
			.object2ObjectEntrySet()) {
			ResearchStationState state = stationEntry.getValue();
			// The ids are collected first and removed afterwards, because removing from
			// state.projects while iterating its values would change the map mid-iteration.
			ObjectList<ResourceLocation> cancelled = new ObjectArrayList<>();
			for (ResearchProject project : state.projects.values()) {
				if (!project.node.id().equals(completedNode.id())
					&& mutuallyExclusive(completedNode, project.node)
					&& (completedNode.scope() != ResearchScope.ITEM_UPGRADE
					|| sourceStation.equals(stationEntry.getKey()))
					&& sameOwner(completedNode.scope(), completedSubjects, initiator, project)) {
					cancelled.add(project.node.id());
				}
			}
			if (cancelled.isEmpty()) {
				continue;
			}
			for (ResourceLocation id : cancelled) {
				state.projects.remove(id);
			}
			// Each station that lost projects gets its revision raised exactly once.
			state.revision++;
			changed = true;
		}
		if (changed) {
			setDirty();
		}
	}

	/**
	 * For technology, owners match if the two subject sets share at least one UUID. Item upgrades
	 * always match, because callers already limit them to one station. Player upgrades match on
	 * the initiator.
	 */
	private static boolean sameOwner(
		ResearchScope scope, ObjectSet<UUID> subjects, UUID initiator, ResearchProject project
	) {
		return switch (scope) {
			case TECHNOLOGY -> {
				boolean shared = false;
				for (UUID subject : subjects) {
					if (project.subjects.contains(subject)) {
						shared = true;
						break;
					}
				}
				yield shared;
			}
			case ITEM_UPGRADE -> true;
			case PLAYER_UPGRADE -> initiator.equals(project.initiator);
		};
	}

	/**
	 * The check runs in both directions, so a node that lists only one side of the pair still
	 * counts as exclusive.
	 */
	private static boolean mutuallyExclusive(ResearchNode first, ResearchNode second) {
		return first.mutuallyExclusive().contains(second.id())
			|| second.mutuallyExclusive().contains(first.id());
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag identityEntries = new ListTag();
		identities.forEach(
			(identity, uuid) -> {
				CompoundTag entry = new CompoundTag();
				entry.putString("identity", identity);
				entry.putUUID("uuid", uuid);
				identityEntries.add(entry);
			}
		);
		tag.put("identities", identityEntries);
		ListTag ledger = new ListTag();
		unlocks.forEach(
			(uuid, nodes) -> {
				CompoundTag entry = new CompoundTag();
				entry.putUUID("uuid", uuid);
				entry.put("nodes", ResearchNbt.ids(nodes));
				ledger.add(entry);
			}
		);
		tag.put("unlocks", ledger);
		tag.put("player_upgrades", ResearchNbt.uuidIds(playerUpgrades));
		tag.put("instant_technology_subjects", ResearchNbt.uuids(instantTechnologySubjects));
		tag.put("instant_player_subjects", ResearchNbt.uuids(instantPlayerSubjects));
		tag.put("technology_exclusions", ResearchNbt.uuidExclusions(technologyExclusions));
		tag.put("player_exclusions", ResearchNbt.uuidExclusions(playerExclusions));
		ListTag journals = new ListTag();
		stations.forEach(
			(uuid, state) -> {
				// The station's own tag gets its UUID added so that load can key it.
				CompoundTag entry = state.save(registries);
				entry.putUUID("uuid", uuid);
				journals.add(entry);
			}
		);
		// Quarantined journals go into the same stations list, so the next load tries them again.
		quarantined.values().forEach(entry -> journals.add(entry.copy()));
		tag.put("stations", journals);
		ListTag rejected = new ListTag();
		for (Tag entry : quarantinedEntries) {
			// Each rejected value is wrapped under "entry"; load unwraps it.
			CompoundTag wrapper = new CompoundTag();
			wrapper.put("entry", entry.copy());
			rejected.add(wrapper);
		}
		tag.put("quarantined_entries", rejected);
		return tag;
	}

	/**
	 * Each section is read on its own, and a bad entry is quarantined instead of aborting the
	 * whole load.
	 */
	private static ResearchSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		ResearchSavedData data = new ResearchSavedData();
		for (Tag value : data.entries(tag, "quarantined_entries")) {
			if (value instanceof CompoundTag wrapper && wrapper.contains("entry")) {
				data.quarantinedEntries.add(wrapper.get("entry").copy());
				continue;
			}
			// A wrapper that cannot be unwrapped is itself quarantined, so it is nested inside a
			// new section/value record.
			data.quarantine("quarantined_entries", value, new IllegalArgumentException("Invalid quarantine wrapper"));
		}
		for (Tag value : data.entries(tag, "identities")) {
			data.readEntry(
				"identities", value, entry -> {
					String identity = entry.getString("identity");
					UUID uuid = readUuid(entry);
					// A blank or repeated identity is rejected, and the earlier binding is kept.
					if (identity.isBlank() || data.identities.containsKey(identity)) {
						throw new IllegalArgumentException("Missing or duplicate research identity: " + identity);
					}
					data.identities.put(identity, uuid);
				}
			);
		}
		for (Tag value : data.entries(tag, "unlocks")) {
			data.readEntry(
				"unlocks", value, entry -> {
					UUID uuid = readUuid(entry);
					if (data.unlocks.containsKey(uuid)) {
						throw new IllegalArgumentException("Duplicate research unlock subject: " + uuid);
					}
					Tag nodes = entry.get("nodes");
					// An empty list is accepted whatever element type it reports; a non-empty list
					// must hold strings.
					if (!(nodes instanceof ListTag nodeList)
						|| !nodeList.isEmpty() && nodeList.getElementType() != Tag.TAG_STRING) {
						throw new IllegalArgumentException("Research unlock nodes must be a string list");
					}
					data.unlocks.put(uuid, ResearchNbt.readIds(entry, "nodes"));
				}
			);
		}
		for (Tag value : data.entries(tag, "player_upgrades")) {
			data.readEntry(
				"player_upgrades", value, entry -> {
					UUID uuid = readUuid(entry);
					// putIfAbsent keeps the first entry, and the duplicate is quarantined.
					if (data.playerUpgrades.putIfAbsent(uuid, ResearchNbt.readIds(entry, "nodes")) != null) {
						throw new IllegalArgumentException("Duplicate player upgrade UUID: " + uuid);
					}
				}
			);
		}
		data.readUuidFlags(tag, "instant_technology_subjects", data.instantTechnologySubjects);
		data.readUuidFlags(tag, "instant_player_subjects", data.instantPlayerSubjects);
		data.readExclusionLedger(tag, "technology_exclusions", data.technologyExclusions);
		data.readExclusionLedger(tag, "player_exclusions", data.playerExclusions);
		for (Tag value : data.entries(tag, "stations")) {
			// uuid stays null until readUuid succeeds, which lets the handler tell whether the
			// failure can be tied to a station.
			@Nullable UUID uuid = null;
			try {
				CompoundTag entry = compound(value);
				uuid = readUuid(entry);
				if (data.stations.containsKey(uuid) || data.quarantined.containsKey(uuid)) {
					throw new IllegalArgumentException("Duplicate research station UUID: " + uuid);
				}
				data.stations.put(uuid, ResearchStationState.load(entry, registries));
			} catch (RuntimeException error) {
				// An entry with no readable UUID, or a duplicate UUID, goes to the general
				// quarantine list. Otherwise the failure came from ResearchStationState.load, and
				// the journal is held under its UUID.
				if (uuid == null
					|| data.stations.containsKey(uuid)
					|| data.quarantined.containsKey(uuid)) {
					data.quarantine("stations", value, error);
				} else {
					// Keep the malformed journal itself intact; runtime state is disabled until repaired.
					data.quarantined.put(uuid, (CompoundTag) value.copy());
					data.setDirty();
					Data_Energistics.LOGGER.error(
						"Quarantined research station {} without discarding its journal", uuid, error
					);
				}
			}
		}
		return data;
	}

	private void readExclusionLedger(
		CompoundTag tag, String field,
		Object2ObjectMap<UUID, Object2ObjectMap<ResourceLocation, ResourceLocation>> target
	) {
		for (Tag value : entries(tag, field)) {
			readEntry(
				field, value, entry -> {
					UUID uuid = readUuid(entry);
					if (target.putIfAbsent(uuid, ResearchNbt.readExclusions(entry, "locks")) != null) {
						throw new IllegalArgumentException("Duplicate exclusion owner UUID: " + uuid);
					}
				}
			);
		}
	}

	private void readUuidFlags(
		CompoundTag tag, String field, ObjectSet<UUID> target
	) {
		for (Tag value : entries(tag, field)) {
			readEntry(
				field, value, entry -> {
					UUID uuid = readUuid(entry);
					if (!target.add(uuid)) {
						throw new IllegalArgumentException("Duplicate research UUID flag: " + uuid);
					}
				}
			);
		}
	}

	/**
	 * A missing section reads as empty; a section that is not a list is quarantined as a whole and
	 * also reads as empty.
	 */
	private ListTag entries(CompoundTag tag, String section) {
		Tag value = tag.get(section);
		if (value == null) {
			return new ListTag();
		}
		if (value instanceof ListTag entries) {
			return entries;
		}
		quarantine(section, value, new IllegalArgumentException("Research section must be a list"));
		return new ListTag();
	}

	/**
	 * Any runtime failure in reader, including the compound check, quarantines the raw value;
	 * reading then continues with the next entry.
	 */
	private void readEntry(String section, Tag value, Consumer<CompoundTag> reader) {
		try {
			reader.accept(compound(value));
		} catch (RuntimeException error) {
			quarantine(section, value, error);
		}
	}

	private void quarantine(String section, Tag value, RuntimeException error) {
		CompoundTag rejected = new CompoundTag();
		rejected.putString("section", section);
		rejected.put("value", value.copy());
		quarantinedEntries.add(rejected);
		// Marking the data dirty makes the quarantine record persist at the next save.
		setDirty();
		Data_Energistics.LOGGER.error(
			"Quarantined malformed research {} entry without discarding its original NBT", section, error
		);
	}

	private static CompoundTag compound(Tag value) {
		if (value instanceof CompoundTag entry) {
			return entry;
		}
		throw new IllegalArgumentException("Research entry must be a compound tag");
	}

	private static UUID readUuid(CompoundTag entry) {
		// Anything other than a valid UUID value under "uuid" is treated as an error.
		if (!entry.hasUUID("uuid")) {
			throw new IllegalArgumentException("Missing or malformed research UUID");
		}
		return entry.getUUID("uuid");
	}
}
