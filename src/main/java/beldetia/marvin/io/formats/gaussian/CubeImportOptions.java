/*
 * Provides the "cube" import options, which carry the XYZ options unchanged; its self-typed
 * Builder lets the inherited chained setters return the cube builder, while build() produces a
 * CubeImportOptions.
 */
package beldetia.marvin.io.formats.gaussian;

import beldetia.formats.ImportFormat;
import beldetia.marvin.io.formats.xyz.XYZImportOptions;

/**
 * Import options for Gaussian Cube File format.
 */
@ImportFormat(name = "cube")
public class CubeImportOptions extends XYZImportOptions {

    protected CubeImportOptions(Builder builder) {
        super(builder);
    }

    @SuppressWarnings("rawtypes")
    public static abstract class Builder<T extends Builder<T>>
            extends XYZImportOptions.Builder<T> {

        @Override
        public CubeImportOptions build() {
            return new CubeImportOptions(this);
        }

    }

    /**
     * Closes the recursive generic type so that builder() can return a concrete instance whose
     * self() is this.
     */
    private static class Builder2 extends Builder<Builder2> {
        @Override
        public Builder2 self() {
            return this;
        }
    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    /**
     * Starts from a fresh builder, so every option keeps its builder default.
     */
    public CubeImportOptions() {
        this(builder());
    }

}
