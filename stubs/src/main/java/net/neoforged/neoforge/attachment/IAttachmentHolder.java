// Stand-in for NeoForge's IAttachmentHolder: an object (an entity) that holds data attachments by type.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The attachment's value, created from the type's default (and kept) when absent. */
    <T> T getData(AttachmentType<T> type);

    /** Sets the value; returns the previous one, or null. */
    <T> @Nullable T setData(AttachmentType<T> type, T data);

    <T> @Nullable T removeData(AttachmentType<T> type);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    default <T> @Nullable T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }
}
