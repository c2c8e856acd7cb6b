/*
 * Holds the immutable options for "xyz" import, which the cube options also inherit: a bond length
 * cut-off with a default of 1.12, per-element maximum connection counts, and a bond guessing flag.
 * Values are gathered in the self-typed Builder, whose setters return T so that subclass builders
 * keep chaining, and copied into final fields by the constructor.
 */
package beldetia.marvin.io.formats.xyz;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.util.HashMap;
import java.util.Map;

/**
 * Import options for XYZ files.
 */
@ImportFormat(name = "xyz")
public class XYZImportOptions extends GeneralImportOptions {

    @ImportOption(
            name = "bondLengthCutOff", string = "f%s", order = 0,
            description = "Bond length cut-off. Two atoms can be connected if "
            + "they are closer than the "
            + "sum of their covalent radii times the cut-off value. "
            + "Default: 1.12"
    )
    private final double bondLengthCutOff;

    @ImportOption(
            name = "connectionOrder", string = "{%s%s,}", order = 1,
            description = "Set maximum number of connections for element Z.\n"
            + "Example: \"{f1.4,C4,H1}\". "
            + "This setting increases the cut-off value, but does "
            + "not let Carbons to have more than 4 connections, and Hydrogen atoms "
            + "to have more than 1 connection."
    )
    private final Map<String, Integer> maxConnections;

    @ImportOption(
            name = "guessBonds", string = "b", order = 2,
            description = "Try to guess bond types, atom charges and "
            + "implicit Hydrogen atoms from atom distances and valence rules.\n"
            + "Warning: This is an experimental feature "
            + "since Gaussian Cube files do not contain bond information."
    )
    private final boolean guessBonds;

    public XYZImportOptions() {
        this(builder());
    }

    protected XYZImportOptions(Builder builder) {
        super(builder);
        bondLengthCutOff = builder.bondLengthCutOff;
        // Copies the builder's map, so later builder changes do not reach options that were
        // already built.
        maxConnections = new HashMap<>(builder.maxConnections);
        guessBonds = builder.guessBonds;
    }

    @SuppressWarnings("rawtypes")
    public static abstract class Builder<T extends Builder<T>>
            extends GeneralImportOptions.Builder<T> {

        /**
         * Defaults used when a setter is not called: a cut-off of 1.12, no connection limits and
         * no bond guessing.
         */
        private double bondLengthCutOff = 1.12d;
        private HashMap<String, Integer> maxConnections = new HashMap<>();
        private boolean guessBonds = false;

        @Override
        public XYZImportOptions build() {
            return new XYZImportOptions(this);
        }

        public T bondCutOff(final double cutOff) {
            bondLengthCutOff = cutOff;
            return self();
        }

        public T addMaximumConnectionRestrictionForElement(
                final String elementSymbol,
                final int maxConn
        ) {
            // A second call for the same element symbol replaces the earlier limit.
            maxConnections.put(elementSymbol, maxConn);
            return self();
        }

        /**
         * Adds each entry through the single-element setter, so entries overwrite any earlier
         * limits for the same symbols.
         */
        public T addMaximumConnectionRestrictionsForElements(
                final Map<String, Integer> elementMaxConnMap
        ) {
            for (Map.Entry<String, Integer> entry
                    : elementMaxConnMap.entrySet()) {
                addMaximumConnectionRestrictionForElement(entry.getKey(),
                        entry.getValue());
            }
            return self();
        }

        public T guessBonds(boolean doGuess) {
            guessBonds = doGuess;
            return self();
        }

    }

    /**
     * Closes the recursive generic type so that builder() has a concrete class whose self() is
     * this.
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

    public double getCutOff() {
        return bondLengthCutOff;
    }

    /**
     * Returns a copy, so callers cannot change the options through the returned map.
     */
    public Map<String, Integer> getMaxConnectionsOfElements() {
        return new HashMap<String, Integer>(maxConnections);
    }

    public boolean isGuessBonds() {
        return guessBonds;
    }
}
