/*
 * Lets two kinds of rule entry arrays be stored in config files, edited field by field, and sent
 * over the network. register installs one array adapter per entry type, and each adapter is driven
 * by an EntryDefinition that supplies the entry's default, its field list, how to rebuild an entry
 * from raw field values, and how to encode the entry as a single string. The array value exposes
 * each index as a StructuredRuleEntryValue. That value's EntryState keeps one child config value
 * per record field and keeps both sides in step: editing a field rebuilds the whole entry, and
 * setting the entry pushes its parts back into the fields. Two flags in EntryState stop these two
 * directions from triggering each other.
 */
package com.cyledex.data_energistics.configuration.rules.schema;

import com.cyledex.data_energistics.api.production.rule.OutputAmountMode;
import com.cyledex.data_energistics.api.production.rule.OutputFamily;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;
import com.cyledex.data_energistics.configuration.rules.DataExtractorRuleTable;
import com.cyledex.data_energistics.util.amount.AmountExpressionParser;

import dev.toma.configuration.config.adapter.TypeAdapter;
import dev.toma.configuration.config.adapter.TypeAdapterManager;
import dev.toma.configuration.config.adapter.TypeMapper;
import dev.toma.configuration.config.adapter.TypeMatcher;
import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;
import dev.toma.configuration.config.value.AbstractArrayValue;
import dev.toma.configuration.config.value.ConfigValue;
import dev.toma.configuration.config.value.IConfigValue;
import dev.toma.configuration.config.value.IConfigValueReadable;
import dev.toma.configuration.config.value.IHierarchical;
import dev.toma.configuration.config.value.IntValue;
import dev.toma.configuration.config.value.ValueData;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Configuration adapters for the extractor's structured mimetic carrier
 * and direct-output entry arrays.
 */
public final class DataProductionRuleConfigurationAdapter {
    /**
     * Ids of the two matchers registered below; each matcher accepts only the exact array class.
     */
    public static final ResourceLocation MIMETIC_ARRAY_MATCHER = ResourceLocation.fromNamespaceAndPath("data_energistics", "mimetic_carrier_entry_array");
    public static final ResourceLocation EXTRACTOR_ARRAY_MATCHER = ResourceLocation.fromNamespaceAndPath("data_energistics", "extractor_output_entry_array");

    /**
     * Separators for the network string form: FIELD_SEPARATOR (ASCII unit separator) splits an
     * entry's fields, and ARRAY_SEPARATOR (record separator) splits the items of a mimetic entry's
     * inputIds.
     */
    private static final char FIELD_SEPARATOR = '\u001F';
    private static final char ARRAY_SEPARATOR = '\u001E';

    private DataProductionRuleConfigurationAdapter() {
    }

    /**
     * Each matcher compares the requested type with equals, so only MimeticCarrierEntry[] and
     * ExtractorOutputEntry[] get these adapters, each paired with its own definition.
     */
    public static void register() {
        TypeAdapterManager.registerTypeAdapter(
                new TypeMatcher.NamedMatcherImpl(
                        MIMETIC_ARRAY_MATCHER,
                        type -> MimeticCarrierEntry[].class.equals(type)),
                new StructuredRuleEntryArrayAdapter<>(MIMETIC_DEFINITION));
        TypeAdapterManager.registerTypeAdapter(
                new TypeMatcher.NamedMatcherImpl(
                        EXTRACTOR_ARRAY_MATCHER,
                        type -> ExtractorOutputEntry[].class.equals(type)),
                new StructuredRuleEntryArrayAdapter<>(EXTRACTOR_DEFINITION));
    }

    public static EntryDefinition<MimeticCarrierEntry> mimeticDefinition() {
        return MIMETIC_DEFINITION;
    }

    public static EntryDefinition<ExtractorOutputEntry> extractorDefinition() {
        return EXTRACTOR_DEFINITION;
    }

    /**
     * Per-entry-type strategy shared by the array adapter, the array value and the entry value.
     * The ids passed to addField in initialize must be the keys fromFields reads and names of
     * public fields on EditorFields; encode and decode must use the same field order.
     */
    public interface EntryDefinition<T> {
        Class<T> entryType();

        T defaultEntry();

        T[] newArray(int length);

        void initialize(StructuredRuleEntryValue<T> value, T entry);

        /**
         * Receives raw, record-typed field values keyed by the ids given to addField.
         */
        T fromFields(Object2ObjectLinkedOpenHashMap<String, Object> fields);

        String encode(T entry);

        T decode(String encoded);
    }

    /**
     * Ten fields; the network string holds them at indices 0 to 9 in constructor-argument order.
     */
    private static final EntryDefinition<MimeticCarrierEntry> MIMETIC_DEFINITION = new EntryDefinition<>() {
        @Override
        public Class<MimeticCarrierEntry> entryType() {
            return MimeticCarrierEntry.class;
        }

        @Override
        public MimeticCarrierEntry defaultEntry() {
            // Used for new array elements and as the starting value of every slot when an array is
            // read from a file.
            return new MimeticCarrierEntry(DataExtractorRuleTable.DataType.CROP, new String[0],
                    "", 1.0F, 0.0F, OutputFamily.LOOT, OutputKeyKind.ITEM, "",
                    OutputAmountMode.FIXED, 1L);
        }

        @Override
        public MimeticCarrierEntry[] newArray(int length) {
            return new MimeticCarrierEntry[length];
        }

        @Override
        public void initialize(StructuredRuleEntryValue<MimeticCarrierEntry> value, MimeticCarrierEntry entry) {
            // The order of these calls sets the order of the child keys in the editor and in the
            // written map; each getter is later used to push a whole entry back into its field.
            value.addField("dataType", DataExtractorRuleTable.DataType.class, entry.dataType(), MimeticCarrierEntry::dataType);
            value.addField("inputIds", String[].class, entry.inputIds(), MimeticCarrierEntry::inputIds);
            value.addField("recordedId", String.class, entry.recordedId(), MimeticCarrierEntry::recordedId);
            value.addField("progressPerInput", float.class, entry.progressPerInput(), MimeticCarrierEntry::progressPerInput);
            value.addField("requirement", float.class, entry.requirement(), MimeticCarrierEntry::requirement);
            value.addField("outputFamily", OutputFamily.class, entry.outputFamily(), MimeticCarrierEntry::outputFamily);
            value.addField("keyKind", OutputKeyKind.class, entry.keyKind(), MimeticCarrierEntry::keyKind);
            value.addField("outputId", String.class, entry.outputId(), MimeticCarrierEntry::outputId);
            value.addField("amountMode", OutputAmountMode.class, entry.amountMode(), MimeticCarrierEntry::amountMode);
            value.addField("amount", long.class, entry.amount(), MimeticCarrierEntry::amount);
        }

        @Override
        public MimeticCarrierEntry fromFields(Object2ObjectLinkedOpenHashMap<String, Object> fields) {
            // Float and Long are used instead of float.class and long.class because the map holds
            // boxed values, and Class.cast on a primitive class rejects every non-null object.
            return new MimeticCarrierEntry(
                    field(fields, "dataType", DataExtractorRuleTable.DataType.class),
                    field(fields, "inputIds", String[].class),
                    field(fields, "recordedId", String.class),
                    field(fields, "progressPerInput", Float.class),
                    field(fields, "requirement", Float.class),
                    field(fields, "outputFamily", OutputFamily.class),
                    field(fields, "keyKind", OutputKeyKind.class),
                    field(fields, "outputId", String.class),
                    field(fields, "amountMode", OutputAmountMode.class),
                    field(fields, "amount", Long.class));
        }

        @Override
        public String encode(MimeticCarrierEntry entry) {
            // Example: a CROP entry with inputIds a and b gives "CROP", then a, ARRAY_SEPARATOR,
            // b, then the remaining eight fields, all joined by FIELD_SEPARATOR; Float.toString
            // turns 1.0F into "1.0".
            return String.join(String.valueOf(FIELD_SEPARATOR),
                    entry.dataType().name(),
                    String.join(String.valueOf(ARRAY_SEPARATOR), entry.inputIds()),
                    entry.recordedId(),
                    Float.toString(entry.progressPerInput()),
                    Float.toString(entry.requirement()),
                    entry.outputFamily().name(),
                    entry.keyKind().name(),
                    entry.outputId(),
                    entry.amountMode().name(),
                    Long.toString(entry.amount()));
        }

        @Override
        public MimeticCarrierEntry decode(String encoded) {
            // Limit -1 keeps trailing empty strings, so indices stay aligned when the last fields
            // are empty. Fields past the end read as "", an unknown enum name makes valueOf throw
            // IllegalArgumentException, and a number the parser rejects becomes 0.
            String[] fields = encoded.split(String.valueOf(FIELD_SEPARATOR), -1);
            return new MimeticCarrierEntry(
                    DataExtractorRuleTable.DataType.valueOf(field(fields, 0)),
                    splitArray(field(fields, 1)),
                    field(fields, 2),
                    decimal(fields, 3),
                    decimal(fields, 4),
                    OutputFamily.valueOf(field(fields, 5)),
                    OutputKeyKind.valueOf(field(fields, 6)),
                    field(fields, 7),
                    OutputAmountMode.valueOf(field(fields, 8)),
                    number(fields, 9));
        }
    };

    /**
     * Eight fields; the network string holds them at indices 0 to 7 in constructor-argument order.
     */
    private static final EntryDefinition<ExtractorOutputEntry> EXTRACTOR_DEFINITION = new EntryDefinition<>() {
        @Override
        public Class<ExtractorOutputEntry> entryType() {
            return ExtractorOutputEntry.class;
        }

        @Override
        public ExtractorOutputEntry defaultEntry() {
            // All three id lists default to empty arrays.
            return new ExtractorOutputEntry(new String[0], new String[0], new String[0],
                    OutputFamily.LOOT, OutputKeyKind.ITEM, "", OutputAmountMode.FIXED, 1L);
        }

        @Override
        public ExtractorOutputEntry[] newArray(int length) {
            return new ExtractorOutputEntry[length];
        }

        @Override
        public void initialize(StructuredRuleEntryValue<ExtractorOutputEntry> value, ExtractorOutputEntry entry) {
            value.addField("weaponItems", String[].class, entry.weaponItems(), ExtractorOutputEntry::weaponItems);
            value.addField("weaponTags", String[].class, entry.weaponTags(), ExtractorOutputEntry::weaponTags);
            value.addField("targetEntityIds", String[].class, entry.targetEntityIds(), ExtractorOutputEntry::targetEntityIds);
            value.addField("outputFamily", OutputFamily.class, entry.outputFamily(), ExtractorOutputEntry::outputFamily);
            value.addField("keyKind", OutputKeyKind.class, entry.keyKind(), ExtractorOutputEntry::keyKind);
            value.addField("outputId", String.class, entry.outputId(), ExtractorOutputEntry::outputId);
            value.addField("amountMode", OutputAmountMode.class, entry.amountMode(), ExtractorOutputEntry::amountMode);
            value.addField("amount", long.class, entry.amount(), ExtractorOutputEntry::amount);
        }

        @Override
        public ExtractorOutputEntry fromFields(Object2ObjectLinkedOpenHashMap<String, Object> fields) {
            return new ExtractorOutputEntry(
                    field(fields, "weaponItems", String[].class),
                    field(fields, "weaponTags", String[].class),
                    field(fields, "targetEntityIds", String[].class),
                    field(fields, "outputFamily", OutputFamily.class),
                    field(fields, "keyKind", OutputKeyKind.class),
                    field(fields, "outputId", String.class),
                    field(fields, "amountMode", OutputAmountMode.class),
                    field(fields, "amount", Long.class));
        }

        @Override
        public String encode(ExtractorOutputEntry entry) {
            // Unlike the mimetic form, the three id lists are joined with commas, so a list of a
            // and b becomes "a,b" and an empty list becomes "".
            return String.join(String.valueOf(FIELD_SEPARATOR),
                    String.join(",", entry.weaponItems()),
                    String.join(",", entry.weaponTags()),
                    String.join(",", entry.targetEntityIds()),
                    entry.outputFamily().name(),
                    entry.keyKind().name(),
                    entry.outputId(),
                    entry.amountMode().name(),
                    Long.toString(entry.amount()));
        }

        @Override
        public ExtractorOutputEntry decode(String encoded) {
            // splitComma turns "" back into an empty array and "a,b" into a and b.
            String[] fields = encoded.split(String.valueOf(FIELD_SEPARATOR), -1);
            return new ExtractorOutputEntry(
                    splitComma(field(fields, 0)),
                    splitComma(field(fields, 1)),
                    splitComma(field(fields, 2)),
                    OutputFamily.valueOf(field(fields, 3)),
                    OutputKeyKind.valueOf(field(fields, 4)),
                    field(fields, 5),
                    OutputAmountMode.valueOf(field(fields, 6)),
                    number(fields, 7));
        }
    };

    /**
     * A missing name gives null, and cast passes null through unchanged.
     */
    private static <T> T field(Object2ObjectLinkedOpenHashMap<String, Object> fields, String name, Class<T> type) {
        return type.cast(fields.get(name));
    }

    /**
     * An index past the end reads as "", e.g. index 5 of a three-field split gives "".
     */
    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }

    /**
     * Blank input gives zero items rather than one empty item; otherwise limit -1 keeps empty
     * items, so a trailing separator yields a trailing "".
     */
    private static String[] splitArray(String value) {
        return value.isBlank() ? new String[0] : value.split(String.valueOf(ARRAY_SEPARATOR), -1);
    }

    private static String[] splitComma(String value) {
        return value.isBlank() ? new String[0] : value.split(",", -1);
    }

    /**
     * Parses with the full long range as bounds; an empty parse result yields 0.
     */
    private static long number(String[] fields, int index) {
        return AmountExpressionParser.parseLong(field(fields, index), Long.MIN_VALUE, Long.MAX_VALUE).orElse(0L);
    }

    /**
     * An empty parse result yields 0.0F.
     */
    private static float decimal(String[] fields, int index) {
        return AmountExpressionParser.parseFloat(field(fields, index)).orElse(0.0F);
    }

    /**
     * Type adapter for a whole entry array; one instance serves both file values and network sync
     * for one entry type.
     */
    private static final class StructuredRuleEntryArrayAdapter<T> extends TypeAdapter<T[]> {
        private final EntryDefinition<T> definition;

        private StructuredRuleEntryArrayAdapter(EntryDefinition<T> definition) {
            this.definition = definition;
        }

        @Override
        public ConfigValue<T[]> serialize(TypeAttributes<T[]> attributes, Object instance, TypeSerializer serializer) {
            return new StructuredRuleEntryArrayValue<>(ValueData.of(attributes), definition, serializer);
        }

        /**
         * Writes a VarInt count, then one UTF string per entry; e.g. two entries write 2 and then
         * two encoded strings, which decodeFromBuffer reads back in the same order.
         */
        public void encodeToBuffer(ConfigValue<T[]> value, FriendlyByteBuf buffer) {
            T[] entries = value.get();
            buffer.writeVarInt(entries.length);
            for (T entry : entries) {
                buffer.writeUtf(definition.encode(entry));
            }
        }

        /**
         * The length is taken from the buffer as is, and each string is rebuilt by the definition,
         * so a string decode cannot parse throws from decode.
         */
        @Override
        public T[] decodeFromBuffer(ConfigValue<T[]> value, FriendlyByteBuf buffer) {
            int length = buffer.readVarInt();
            T[] entries = definition.newArray(length);
            for (int index = 0; index < length; index++) {
                entries[index] = definition.decode(buffer.readUtf());
            }
            return entries;
        }
    }

    /**
     * Config value for the whole array. Per-index children are built fresh on each lookup from the
     * current entries, not cached.
     */
    public static final class StructuredRuleEntryArrayValue<T> extends AbstractArrayValue<T> {
        private final EntryDefinition<T> definition;
        private final TypeAdapter.TypeSerializer serializer;

        private StructuredRuleEntryArrayValue(ValueData<T[]> valueData, EntryDefinition<T> definition,
                                              TypeAdapter.TypeSerializer serializer) {
            super(valueData);
            this.definition = definition;
            this.serializer = serializer;
        }

        public EntryDefinition<T> definition() {
            return definition;
        }

        /**
         * The element is shown under the owning field's name (displayId) but written and read
         * under its original id, such as "0", which becomes its serializationId.
         */
        public ConfigValue<T> createElementValue(ValueData<T> valueData) {
            TypeAdapter.TypeAttributes<T> source = valueData.getAttributes();
            TypeAdapter.TypeAttributes<T> displayAttributes = new TypeAdapter.TypeAttributes<>(
                    source.configOwner(), displayId(source), source.value(), source.context(),
                    source.localization(), source.fileComments(), source.localizeComments());
            StructuredRuleEntryValue<T> value = new StructuredRuleEntryValue<>(
                    ValueData.of(displayAttributes), definition, serializer, source.id());
            return value;
        }

        /**
         * Falls back to the element's own id when the serialization context has no owning Field.
         */
        private String displayId(TypeAdapter.TypeAttributes<T> source) {
            Field owner = getSerializationContext().getOwner();
            return owner == null ? source.id() : owner.getName();
        }

        public T createElementInstance() {
            return definition.defaultEntry();
        }

        /**
         * Keys are the indices as strings, e.g. "0", "1", "2" for three entries, in a new list on
         * each call.
         */
        @Override
        public ObjectArrayList<String> getChildrenKeys() {
            T[] entries = get();
            ObjectArrayList<String> keys = new ObjectArrayList<>(entries.length);
            for (int index = 0; index < entries.length; index++) {
                keys.add(Integer.toString(index));
            }
            return keys;
        }

        /**
         * Non-numeric or out-of-range ids give null. The context has no detached target, so an
         * edit made through this child copies the live array and replaces it.
         */
        public IConfigValue<?> getChildById(String id) {
            int index = parseIndex(id);
            T[] entries = get();
            if (index < 0 || index >= entries.length) {
                return null;
            }
            TypeAdapter.TypeAttributes<T> attributes = elementAttributes(id, entries[index], new ArrayElementContext<>(this, index));
            return createElementValue(ValueData.of(attributes));
        }

        /**
         * Walks a path of ids: an empty path returns this array if the type fits, one id returns
         * that element if its value type fits, and longer paths descend into the element's fields.
         */
        @SuppressWarnings("unchecked")
        public <V> Optional<IConfigValue<V>> getChild(Iterator<String> path, Class<V> type) {
            if (!path.hasNext()) {
                return type.isAssignableFrom(getValueType())
                        ? Optional.of((IConfigValue<V>) this)
                        : Optional.empty();
            }
            IConfigValue<?> child = getChildById(path.next());
            if (child == null) {
                return Optional.empty();
            }
            if (!path.hasNext()) {
                return accepts(child, type) ? Optional.of((IConfigValue<V>) child) : Optional.empty();
            }
            return child instanceof IHierarchical hierarchical
                    ? hierarchical.getChild(path, type)
                    : Optional.empty();
        }

        public <V> Optional<V> getChildValue(Iterator<String> path, Class<V> type) {
            return getChild(path, type).map(value -> type.cast(value.get()));
        }

        /**
         * Writes the saved value as one map, with "length" first and then one sub-map per index;
         * NoopContext keeps these temporary values from writing back into the array.
         */
        protected void serialize(IConfigFormat format) {
            T[] entries = get(IConfigValueReadable.Mode.SAVED);
            Object2ObjectLinkedOpenHashMap<String, ConfigValue<?>> values = new Object2ObjectLinkedOpenHashMap<>();
            values.put("length", lengthValue(entries.length));
            for (int index = 0; index < entries.length; index++) {
                String id = Integer.toString(index);
                TypeAdapter.TypeAttributes<T> attributes = elementAttributes(id, entries[index], new NoopContext<>(this));
                values.put(id, createElementValue(ValueData.of(attributes)));
            }
            format.writeMap(getId(), values);
        }

        /**
         * Reads the same map twice: first only "length", so the element count is known, then the
         * elements.
         */
        protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
            int currentLength = get(IConfigValueReadable.Mode.SAVED).length;
            IntValue length = lengthValue(currentLength);
            ObjectArrayList<ConfigValue<?>> lengthValues = new ObjectArrayList<>(1);
            lengthValues.add(length);
            try {
                // If the map is missing, the current value is kept untouched.
                format.readMap(getId(), lengthValues);
            } catch (ConfigValueMissingException ignored) {
                return;
            }
            // A negative stored length is clamped to 0.
            int entryCount = Math.max(0, length.get());
            T[] decoded = definition.newArray(entryCount);
            ObjectArrayList<ConfigValue<?>> values = new ObjectArrayList<>(entryCount);
            for (int index = 0; index < entryCount; index++) {
                // Each slot starts as the default entry, and its context writes edits into decoded
                // at this index instead of into the live array.
                T fallback = definition.defaultEntry();
                TypeAdapter.TypeAttributes<T> attributes = elementAttributes(Integer.toString(index), fallback,
                        new ArrayElementContext<>(decoded, index, this));
                ConfigValue<T> entry = createElementValue(ValueData.of(attributes));
                values.add(entry);
                // Pre-filled so a slot keeps the default when the file leaves it unchanged.
                decoded[index] = entry.get();
            }
            format.readMap(getId(), values);
            // Any slot still null is filled from its element value's current entry.
            for (int index = 0; index < entryCount; index++) {
                if (decoded[index] == null) {
                    @SuppressWarnings("unchecked")
                    ConfigValue<T> entry = (ConfigValue<T>) values.get(index);
                    decoded[index] = entry.get();
                }
            }
            // The array is replaced once, after all elements have been read.
            setValue(decoded);
        }

        /**
         * An IntValue with a NoopContext, so a value read into it stays only in this temporary and
         * must be fetched with get.
         */
        private IntValue lengthValue(int length) {
            TypeAdapter.TypeAttributes<Integer> attributes = new TypeAdapter.TypeAttributes<>(
                    getValueData().getAttributes().configOwner(), "length", length,
                    new NoopContext<>(this), getValueData().getAttributes().localization(),
                    new String[0], false);
            return new IntValue(ValueData.of(attributes));
        }

        /**
         * Element attributes inherit owner and localization from the array and carry no file
         * comments.
         */
        private TypeAdapter.TypeAttributes<T> elementAttributes(String id, T entry, TypeAdapter.AdapterContext context) {
            TypeAdapter.TypeAttributes<T[]> parent = getValueData().getAttributes();
            return new TypeAdapter.TypeAttributes<>(parent.configOwner(), id, entry, context,
                    parent.localization(), new String[0], false);
        }

        /**
         * -1 is never a valid index, so any bad id fails the bounds check in getChildById.
         */
        private static int parseIndex(String id) {
            try {
                return Integer.parseInt(id);
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
    }

    /**
     * One entry shown as a group of child fields. A field edit rolls the field's value back to raw
     * form and rebuilds the entry, and setting a new entry splits it back into the fields.
     */
    public static final class StructuredRuleEntryValue<T> extends ConfigValue<T> implements IHierarchical {
        private final EntryDefinition<T> definition;
        private final TypeAdapter.TypeSerializer serializer;
        private final TypeAdapter.TypeAttributes<T> elementAttributes;
        private final String serializationId;
        private final EntryState<T> state;

        /**
         * serializationId is the key used in the file, which can differ from the display id
         * carried in valueData.
         */
        private StructuredRuleEntryValue(ValueData<T> valueData, EntryDefinition<T> definition, TypeAdapter.TypeSerializer serializer,
                                         String serializationId) {
            super(valueData);
            this.definition = definition;
            this.serializer = serializer;
            this.elementAttributes = valueData.getAttributes();
            this.serializationId = serializationId;
            // suppress stays set while the fields are added, so their setter callbacks cannot
            // rebuild the entry from a half-filled raw map; the fields start from the default
            // value.
            this.state = new EntryState<>(this, definition);
            this.state.suppress = true;
            definition.initialize(this, valueData.getDefaultValue());
            this.state.suppress = false;
        }

        public Object2ObjectLinkedOpenHashMap<String, ConfigValue<?>> fields() {
            return state.fields;
        }

        /**
         * Builds one child value for a record component; the type must already have a registered
         * adapter.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <V> void addField(String id, Class<V> type, V raw, Function<T, V> getter) {
            dev.toma.configuration.config.adapter.TypeAttributes<V> typeAttributes = TypeAdapterManager.forType(type);
            TypeAdapter<?> adapter = typeAttributes.adapter();
            if (adapter == null) {
                throw new IllegalStateException("Missing configuration adapter for record field " + id);
            }
            TypeMapper<?, ?> mapper = typeAttributes.mapper();
            // The mapper converts the raw value into the form the field's adapter stores, and
            // rollback in the callback reverses it, so rawValues holds only record-typed values
            // for fromFields.
            Object mapped = ((TypeMapper<Object, Object>) mapper).migrate(raw);
            state.rawValues.put(id, raw);
            state.mappers.put(id, mapper);
            state.getters.put(id, getter);
            // Runs when the field's value is set through its context: it stores the raw form, then
            // rebuilds the entry unless suppress is set.
            TypeAdapter.AdapterContext context = new FieldContext(adapter, editorField(id), changed -> {
                state.rawValues.put(id, ((TypeMapper<Object, Object>) mapper).rollback(changed));
                if (!state.suppress) {
                    state.applyFields();
                }
            });
            TypeAdapter.TypeAttributes<?> fieldAttributes = new TypeAdapter.TypeAttributes<>(
                    elementAttributes.configOwner(), id, mapped, context,
                    elementAttributes.localization(), new String[0], false);
            try {
                ConfigValue<?> field = ((TypeAdapter<Object>) adapter).serialize(
                        (TypeAdapter.TypeAttributes<Object>) fieldAttributes, mapped, serializer);
                field.setParent(this);
                state.fields.put(id, field);
                // fieldKeys mirrors the insertion order of fields and is returned as the child key
                // list.
                state.fieldKeys.add(id);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException("Unable to create configuration field " + id, exception);
            }
        }

        /**
         * state is still null while the superclass constructor runs, so calls made then skip
         * syncing. While applying, the value came from the fields, so pushing it back is skipped.
         */
        protected T validateValue(T value) {
            if (state != null && !state.applying) {
                state.syncFields(value);
            }
            return value;
        }

        /**
         * After reverting, the fields are reset from the active value so they match the entry.
         */
        @Override
        public void revertChanges() {
            super.revertChanges();
            state.syncFields(getActiveValue());
        }

        /**
         * After reverting to default, the fields are reset from the default value.
         */
        @Override
        public void revertChangesToDefault() {
            super.revertChangesToDefault();
            state.syncFields(getValueData().getDefaultValue());
        }

        /**
         * Written as a map of field values under the file key, not the display id.
         */
        protected void serialize(IConfigFormat format) {
            format.writeMap(serializationId, state.fields);
        }

        /**
         * After all fields are read, the entry is rebuilt from the raw values their callbacks
         * stored.
         */
        protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
            format.readMap(serializationId, state.fields.values());
            state.applyFields();
        }

        /**
         * Returns the shared live list, not a copy.
         */
        @Override
        public ObjectArrayList<String> getChildrenKeys() {
            return state.fieldKeys;
        }

        public IConfigValue<?> getChildById(String id) {
            return state.fields.get(id);
        }

        /**
         * Same path rules as the array's getChild, applied to the named fields.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <V> Optional<IConfigValue<V>> getChild(Iterator<String> path, Class<V> type) {
            if (!path.hasNext()) {
                return type.isAssignableFrom(getValueType())
                        ? Optional.of((IConfigValue<V>) this)
                        : Optional.empty();
            }
            IConfigValue<?> child = state.fields.get(path.next());
            if (child == null) {
                return Optional.empty();
            }
            if (!path.hasNext()) {
                return accepts(child, type) ? Optional.of((IConfigValue<V>) child) : Optional.empty();
            }
            return child instanceof IHierarchical hierarchical
                    ? hierarchical.getChild(path, type)
                    : Optional.empty();
        }

        public <V> Optional<V> getChildValue(Iterator<String> path, Class<V> type) {
            return getChild(path, type).map(value -> type.cast(value.get()));
        }
    }

    /**
     * Bookkeeping for one entry value: child fields, their order, raw values, mappers and getters,
     * all keyed by field id.
     */
    private static final class EntryState<T> {
        private final StructuredRuleEntryValue<T> owner;
        private final EntryDefinition<T> definition;
        private final Object2ObjectLinkedOpenHashMap<String, ConfigValue<?>> fields = new Object2ObjectLinkedOpenHashMap<>();
        private final ObjectArrayList<String> fieldKeys = new ObjectArrayList<>();
        private final Object2ObjectLinkedOpenHashMap<String, Object> rawValues = new Object2ObjectLinkedOpenHashMap<>();
        private final Object2ObjectLinkedOpenHashMap<String, TypeMapper<?, ?>> mappers = new Object2ObjectLinkedOpenHashMap<>();
        private final Object2ObjectLinkedOpenHashMap<String, Function<?, ?>> getters = new Object2ObjectLinkedOpenHashMap<>();
        /**
         * suppress blocks rebuilding the entry from the fields; applying blocks pushing the entry
         * back into the fields while a rebuild is running.
         */
        private boolean suppress;
        private boolean applying;

        private EntryState(StructuredRuleEntryValue<T> owner, EntryDefinition<T> definition) {
            this.owner = owner;
            this.definition = definition;
        }

        /**
         * Splits value into its parts with each getter, stores the raw forms, and force-sets each
         * field to the mapped form.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private void syncFields(T value) {
            // Skipped before any field exists, and while the constructor or another sync holds
            // suppress.
            if (suppress || fields.isEmpty()) {
                return;
            }
            // Held during the loop so that any setter callback fired by forceSetValue cannot
            // rebuild the entry from a partly updated raw map.
            suppress = true;
            try {
                for (String id : fieldKeys) {
                    Function<T, Object> getter = (Function) getters.get(id);
                    Object raw = getter.apply(value);
                    rawValues.put(id, raw);
                    ConfigValue field = owner.fields().get(id);
                    field.forceSetValue(((TypeMapper<Object, Object>) mappers.get(id)).migrate(raw));
                }
            } finally {
                suppress = false;
            }
        }

        /**
         * Example: setting amount to 5 stores 5L in rawValues; fromFields then builds a new entry
         * with that amount and the other stored values, and owner.setValue reaches validateValue,
         * which sees applying and does not sync back.
         */
        private void applyFields() {
            if (suppress || applying) {
                return;
            }
            applying = true;
            try {
                owner.setValue(definition.fromFields(rawValues));
            } finally {
                applying = false;
            }
        }
    }

    /**
     * The field names must equal the ids passed to addField in both definitions; names shared by
     * both entry types appear once.
     */
    public static final class EditorFields {
        // Looked up by name through reflection so each structured entry field has an owning Field.
        public DataExtractorRuleTable.DataType dataType;
        public String[] inputIds;
        public String recordedId;
        public float progressPerInput;
        public float requirement;
        public String[] weaponItems;
        public String[] weaponTags;
        public String[] targetEntityIds;
        public OutputFamily outputFamily;
        public OutputKeyKind keyKind;
        public String outputId;
        public OutputAmountMode amountMode;
        public long amount;
    }

    /**
     * Throws IllegalArgumentException for an id that has no matching public field here.
     */
    private static Field editorField(String id) {
        try {
            return EditorFields.class.getField(id);
        } catch (NoSuchFieldException exception) {
            throw new IllegalArgumentException("Missing editor field metadata for " + id, exception);
        }
    }

    /**
     * Only ConfigValue instances report a value type, so other IConfigValue kinds never match.
     */
    private static boolean accepts(IConfigValue<?> value, Class<?> type) {
        return value instanceof ConfigValue<?> configValue && type.isAssignableFrom(configValue.getValueType());
    }

    /**
     * Context for one record field; both setter methods forward to the consumer built in addField.
     */
    private record FieldContext(TypeAdapter<?> adapter, Field owner, Consumer<Object> setter)
            implements TypeAdapter.AdapterContext {
        public TypeAdapter<?> getAdapter() {
            return adapter;
        }

        @Override
        public Field getOwner() {
            return owner;
        }

        public void setFieldValue(Object value) {
            setter.accept(value);
        }

        public void setValue(Object value) {
            setter.accept(value);
        }
    }

    /**
     * Context for one array element; it either writes into a detached array or copies and replaces
     * the live one.
     */
    private static final class ArrayElementContext<T> implements TypeAdapter.AdapterContext {
        private final TypeAdapter<?> adapter;
        private final Field owner;
        private final T[] target;
        private final int index;
        private final StructuredRuleEntryArrayValue<T> array;

        /**
         * The adapter and owning Field come from the array, so the element reports the array's own
         * field.
         */
        private ArrayElementContext(T[] target, int index, StructuredRuleEntryArrayValue<T> array) {
            this.adapter = array.getAdapter();
            this.owner = array.getSerializationContext().getOwner();
            this.target = target;
            this.index = index;
            this.array = array;
        }

        /**
         * Live mode: with no target, edits go through the array's current value.
         */
        private ArrayElementContext(StructuredRuleEntryArrayValue<T> array, int index) {
            this(null, index, array);
        }

        public TypeAdapter<?> getAdapter() {
            return adapter;
        }

        @Override
        public Field getOwner() {
            return owner;
        }

        @SuppressWarnings("unchecked")
        public void setFieldValue(Object value) {
            // A detached target (e.g. during deserialization) is written in place; the live array is copied and replaced.
            if (target != null) {
                target[index] = (T) value;
                return;
            }
            T[] current = array.get();
            T[] replacement = array.definition.newArray(current.length);
            System.arraycopy(current, 0, replacement, 0, current.length);
            replacement[index] = (T) value;
            array.setValue(replacement);
        }

        public void setValue(Object value) {
            setFieldValue(value);
        }
    }

    /**
     * Context whose writes are discarded; used for temporary values that only write or read a
     * file.
     */
    private static final class NoopContext<T> implements TypeAdapter.AdapterContext {
        private final TypeAdapter<?> adapter;
        private final Field owner;

        private NoopContext(StructuredRuleEntryArrayValue<T> array) {
            this.adapter = array.getAdapter();
            this.owner = array.getSerializationContext().getOwner();
        }

        public TypeAdapter<?> getAdapter() {
            return adapter;
        }

        @Override
        public Field getOwner() {
            return owner;
        }

        public void setFieldValue(Object value) {
        }

        public void setValue(Object value) {
        }
    }
}
