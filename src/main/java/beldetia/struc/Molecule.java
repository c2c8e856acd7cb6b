package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Molecule read by the import modules: atoms, bonds, name, properties and the
 * file positions where it starts and ends.
 */
public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private String name = "";
    private int dim;
    private long startPosition, endPosition;

    /**
     * Starts a new structure: name, properties and bonds are cleared, the
     * atoms are kept for {@link #reuseAtom(int, int)}.
     *
     * @param format the format being imported
     */
    public void clearForImport(String format) {
        name = "";
        properties.clear();
        bonds.clear();
    }

    /**
     * @param dim the dimension of the coordinates: 0, 2 or 3
     */
    public void setDim(int dim) {
        this.dim = dim;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * @return the property as a string, null if there is none
     */
    public String getProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public void setPropertyObject(String key, Object value) {
        properties.put(key, value);
    }

    public Object getPropertyObject(String key) {
        return properties.get(key);
    }

    /**
     * Gives the atom at index i set afresh to element atno, a new atom if
     * the molecule has no atom there.
     */
    public MolAtom reuseAtom(int atno, int i) {
        if (i < atoms.size()) {
            MolAtom atom = atoms.get(i);
            atom.set(atno);
            return atom;
        }
        MolAtom atom = new MolAtom(atno);
        atoms.add(atom);
        return atom;
    }

    /**
     * Drops the atoms from index n on.
     */
    public void endReuse(int n) {
        atoms.subList(n, atoms.size()).clear();
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * @return the index of the atom, -1 if it is not in the molecule
     */
    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public void addBond(MolBond bond) {
        bonds.add(bond);
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }
}
