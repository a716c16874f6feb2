// Stand-in for the "Configuration" library's TypeMapper: converts a field's value to the form its editor holds and back.
package dev.toma.configuration.config.adapter;

public interface TypeMapper<A, B> {
    B migrate(A value);

    A rollback(B value);

    @SuppressWarnings("unchecked")
    static <A> TypeMapper<A, A> identity() {
        return (TypeMapper<A, A>) Identity.INSTANCE;
    }

    enum Identity implements TypeMapper<Object, Object> {
        INSTANCE;

        @Override
        public Object migrate(Object value) {
            return value;
        }

        @Override
        public Object rollback(Object value) {
            return value;
        }
    }
}
