/*
 * Moves a whole crafting plan graph from the server to the client as a counted list of tagged
 * records. Encoding flattens the graph through records() and writes each record after a one-byte
 * kind tag. Decoding reads the count, reads that many records with read and rebuilds the graph
 * with assemble, so both directions must keep the same field order for each kind. Malformed input,
 * from a bad count to an unknown tag or an unreadable key, surfaces as a DecoderException.
 */
package com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A whole crafting plan graph for the client's plan tree. On the wire it is a run of records: the
 * header first, then the nodes, the edges and the cycles.
 */
public record CraftingPlanGraphPayload(CraftingPlanGraph graph) implements CustomPacketPayload {
    /**
     * Caps the record count at 1,048,576. The header counts as a record, so the smallest valid
     * count is 1.
     */
    private static final int MAX_RECORDS = 1 << 20;
    private static final int MAX_CYCLE_NODES = 1 << 16;

    public static final Type<CraftingPlanGraphPayload> TYPE = new Type<>(Data_Energistics.id("crafting_plan_graph"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingPlanGraphPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CraftingPlanGraphPayload decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count < 1 || count > MAX_RECORDS) {
                throw new DecoderException("Invalid crafting plan record count: " + count);
            }
            // The count has already been bounded, so presizing the list from it never asks for
            // more than MAX_RECORDS slots.
            var records = new ObjectArrayList<CraftingPlanGraphRecord>(count);
            for (int index = 0; index < count; index++) {
                records.add(read(buffer));
            }
            // An IllegalArgumentException from building the graph becomes a DecoderException, so a
            // graph the model rejects is reported as a bad packet.
            try {
                return new CraftingPlanGraphPayload(assemble(records));
            } catch (IllegalArgumentException exception) {
                throw new DecoderException(exception.getMessage(), exception);
            }
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CraftingPlanGraphPayload payload) {
            var records = payload.records();
            // The count goes first and includes the header, matching what decode checks.
            buffer.writeVarInt(records.size());
            records.forEach(record -> write(buffer, record));
        }
    };

    @Override
    public Type<CraftingPlanGraphPayload> type() {
        return TYPE;
    }

    /** The graph as the records sent, header first. */
    public ObjectList<CraftingPlanGraphRecord> records() {
        // The order built here is the order sent and the order assemble reads back; within each
        // kind, items keep the graph's own order.
        var records = new ObjectArrayList<CraftingPlanGraphRecord>();
        records.add(new CraftingPlanGraphRecord.GraphHeader(graph.header(), graph.rootId()));
        graph.nodes().forEach(node -> records.add(new CraftingPlanGraphRecord.GraphNode(node)));
        graph.edges().forEach(edge -> records.add(new CraftingPlanGraphRecord.GraphEdge(edge)));
        graph.cycles().forEach(cycle -> records.add(new CraftingPlanGraphRecord.GraphCycle(cycle)));
        return records;
    }

    /** Client side: hands the graph to the open screen when it shows a plan tree. */
    public static void handle(CraftingPlanGraphPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a screen that implements CraftingPlanGraphReceiver gets the graph; with any
            // other screen open, or none, the graph is dropped.
            if (Minecraft.getInstance().screen instanceof CraftingPlanGraphReceiver receiver) {
                receiver.receiveCraftingPlanGraph(payload);
            }
        });
    }

    private static CraftingPlanGraph assemble(ObjectList<CraftingPlanGraphRecord> records) {
        // The count check guarantees at least one record, so getFirst always has one to look at.
        if (!(records.getFirst() instanceof CraftingPlanGraphRecord.GraphHeader header)) {
            throw new DecoderException("A crafting plan graph must start with its header");
        }
        var nodes = new ObjectArrayList<CraftingPlanGraph.Node>();
        var edges = new ObjectArrayList<CraftingPlanGraph.Edge>();
        var cycles = new ObjectArrayList<CraftingPlanGraph.Cycle>();
        for (var record : records.subList(1, records.size())) {
            switch (record) {
                // A second header anywhere after the first fails the decode. Every other record is
                // sorted into its list in arrival order, so the kinds may be interleaved on the
                // wire.
                case CraftingPlanGraphRecord.GraphHeader ignored ->
                        throw new DecoderException("A crafting plan graph has one header");
                case CraftingPlanGraphRecord.GraphNode node -> nodes.add(node.node());
                case CraftingPlanGraphRecord.GraphEdge edge -> edges.add(edge.edge());
                case CraftingPlanGraphRecord.GraphCycle cycle -> cycles.add(cycle.cycle());
            }
        }
        return new CraftingPlanGraph(header.header(), header.rootId(), nodes, edges, cycles);
    }

    private static void write(RegistryFriendlyByteBuf buffer, CraftingPlanGraphRecord record) {
        switch (record) {
            case CraftingPlanGraphRecord.GraphHeader header -> {
                // The kind tags are 0 for a header, 1 for a node, 2 for an edge and 3 for a cycle,
                // and read switches on the same numbers.
                buffer.writeByte(0);
                buffer.writeVarLong(header.header().planRevision());
                AEKey.writeKey(buffer, header.header().target());
                writeAmount(buffer, header.header().requestedAmount());
                buffer.writeVarInt(header.rootId());
            }
            case CraftingPlanGraphRecord.GraphNode node -> {
                buffer.writeByte(1);
                buffer.writeVarInt(node.node().id());
                AEKey.writeKey(buffer, node.node().what());
                // The node kind goes as its ordinal, so reordering CraftingPlanGraph.Kind changes
                // decoded kinds.
                buffer.writeVarInt(node.node().kind().ordinal());
                writeAmount(buffer, node.node().amount());
            }
            case CraftingPlanGraphRecord.GraphEdge edge -> {
                buffer.writeByte(2);
                buffer.writeVarInt(edge.edge().consumer());
                buffer.writeVarInt(edge.edge().input());
                writeAmount(buffer, edge.edge().amount());
            }
            case CraftingPlanGraphRecord.GraphCycle cycle -> {
                buffer.writeByte(3);
                // The size is written before the ids, so read can check it against MAX_CYCLE_NODES
                // before reading them.
                buffer.writeVarInt(cycle.cycle().ordinal());
                buffer.writeVarInt(cycle.cycle().nodeIds().size());
                cycle.cycle().nodeIds().forEach(buffer::writeVarInt);
            }
        }
    }

    private static CraftingPlanGraphRecord read(RegistryFriendlyByteBuf buffer) {
        byte kind = buffer.readByte();
        return switch (kind) {
            case 0 -> {
                // Java evaluates arguments left to right, so the revision, key and amount are read
                // in the order write put them.
                var header = new CraftingPlanGraph.Header(buffer.readVarLong(), key(buffer), readAmount(buffer));
                // The try covers only the header record's construction, and turns its
                // IllegalArgumentException into a decode failure.
                try {
                    yield new CraftingPlanGraphRecord.GraphHeader(header, buffer.readVarInt());
                } catch (IllegalArgumentException exception) {
                    throw new DecoderException(exception.getMessage(), exception);
                }
            }
            case 1 -> {
                int id = buffer.readVarInt();
                var what = key(buffer);
                int ordinal = buffer.readVarInt();
                var kinds = CraftingPlanGraph.Kind.values();
                // An ordinal outside the enum fails here rather than as an array index error.
                if (ordinal < 0 || ordinal >= kinds.length) {
                    throw new DecoderException("Unknown crafting plan node kind " + ordinal);
                }
                yield new CraftingPlanGraphRecord.GraphNode(new CraftingPlanGraph.Node(id, what, kinds[ordinal], readAmount(buffer)));
            }
            // The consumer, input and amount are read in argument order, which matches the order
            // write uses.
            case 2 -> new CraftingPlanGraphRecord.GraphEdge(
                    new CraftingPlanGraph.Edge(buffer.readVarInt(), buffer.readVarInt(), readAmount(buffer)));
            case 3 -> {
                int ordinal = buffer.readVarInt();
                int size = buffer.readVarInt();
                // The size is checked before the list is presized, so a huge or negative count
                // fails before any allocation.
                if (size < 0 || size > MAX_CYCLE_NODES) {
                    throw new DecoderException("Invalid crafting plan cycle size " + size);
                }
                var nodeIds = new IntArrayList(size);
                for (int index = 0; index < size; index++) {
                    nodeIds.add(buffer.readVarInt());
                }
                yield new CraftingPlanGraphRecord.GraphCycle(new CraftingPlanGraph.Cycle(ordinal, nodeIds));
            }
            default -> throw new DecoderException("Unknown crafting plan record kind " + kind);
        };
    }

    private static AEKey key(RegistryFriendlyByteBuf buffer) {
        var key = AEKey.readKey(buffer);
        // A key that AEKey.readKey returns as null is refused, so every decoded header and node
        // holds a key.
        if (key == null) {
            throw new DecoderException("Unreadable key in a crafting plan graph");
        }
        return key;
    }

    /** Amounts of any size, as decimal text. */
    private static void writeAmount(RegistryFriendlyByteBuf buffer, BigInteger amount) {
        // Decimal text has no fixed width: for example, 10^30 is written as its 31 digits, where a
        // long would overflow.
        buffer.writeUtf(amount.toString());
    }

    private static BigInteger readAmount(RegistryFriendlyByteBuf buffer) {
        try {
            // Reading stops at 256 characters, and text that is not a whole number, such as 1.5 or
            // 12a, fails with a DecoderException.
            return new BigInteger(buffer.readUtf(256));
        } catch (NumberFormatException exception) {
            throw new DecoderException("Invalid crafting plan amount", exception);
        }
    }
}
