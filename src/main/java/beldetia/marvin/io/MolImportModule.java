package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Base of the molecule import modules. A caller sets the options, starts the
 * import from a stream, then reads molecules until readMol answers false.
 */
public abstract class MolImportModule {

    /**
     * Sets the import options from an options string.
     */
    public abstract void setOptions(String opt);

    public abstract void initMolImport(MolInputStream istream)
            throws IOException;

    /**
     * Reads the next molecule into mol.
     *
     * @return false at the end of the input
     */
    public abstract boolean readMol(Molecule mol) throws IOException;

    public abstract Molecule createMol();
}
