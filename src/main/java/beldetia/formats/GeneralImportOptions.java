package beldetia.formats;

/**
 * Base of the import options of the formats, built by a {@link Builder}.
 */
public abstract class GeneralImportOptions {

    protected GeneralImportOptions(Builder<?> builder) {
    }

    /**
     * Builder of import options.
     *
     * @param <T> the builder's own type, returned by its setters
     */
    public static abstract class Builder<T extends Builder<T>> {

        public abstract T self();

        public abstract GeneralImportOptions build();
    }
}
