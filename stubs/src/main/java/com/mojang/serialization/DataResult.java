// Stand-in for Mojang DataFixerUpper's DataResult: either a decoded/encoded value or an error
// message, as returned by codecs. Written from this project's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    /** The value, or empty when this is an error. */
    Optional<R> result();

    /** The error, or empty when this is a success. */
    Optional<Error<R>> error();

    <T> DataResult<T> map(Function<? super R, ? extends T> mapper);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> mapper);

    default boolean isSuccess() {
        return this instanceof Success<R>;
    }

    default boolean isError() {
        return this instanceof Error<R>;
    }

    /** Returns the value, or throws IllegalStateException carrying the error message. */
    default R getOrThrow() {
        if (this instanceof Success<R> success) {
            return success.value();
        }
        throw new IllegalStateException(((Error<R>) this).message());
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> mapper) {
            return new Success<>(mapper.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> mapper) {
            return mapper.apply(value);
        }
    }

    /**
     * An error here keeps only its message, whereas a DataFixerUpper error can also hold a partial
     * value and a Lifecycle, which map and flatMap here never carry over.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> mapper) {
            return new Error<>(messageSupplier);
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> mapper) {
            return new Error<>(messageSupplier);
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
