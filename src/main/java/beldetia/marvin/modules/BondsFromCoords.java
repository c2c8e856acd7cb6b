package beldetia.marvin.modules;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the bonds of a molecule from its atom coordinates: two atoms are
 * bonded when they are closer than the sum of their covalent radii times the
 * cut-off.
 *
 * <p> Options: "f&lt;number&gt;" sets the cut-off (default: 1.12);
 * "{...}" holds comma-separated entries, each "&lt;element symbol&gt;&lt;maximum
 * connections&gt;" or "f&lt;number&gt;", e.g. "{f1.4,C4,H1}"; "b" guesses the
 * bond types, charges and implicit hydrogens from distances and valence.
 */
public class BondsFromCoords {

    /**
     * Single-bond covalent radii in pm by atomic number, from P. Pyykko and
     * M. Atsumi, Chem. Eur. J. 15 (2009) 186-197.
     */
    private static final int[] COVALENT_RADII = {
            0, 32, 46, 133, 102, 85, 75, 71, 63, 64, 67, 155, 139, 126, 116,
            111, 103, 99, 96, 196, 171, 148, 136, 134, 122, 119, 116, 111,
            110, 112, 118, 124, 121, 121, 116, 114, 117, 210, 185, 163, 154,
            147, 138, 128, 125, 125, 120, 128, 136, 142, 140, 140, 136, 133,
            131, 232, 196, 180, 163, 176, 174, 173, 172, 168, 169, 168, 167,
            166, 165, 164, 170, 162, 152, 146, 137, 131, 129, 122, 123, 124,
            133, 144, 144, 151, 145, 147, 142, 223, 201, 186, 175, 169, 170,
            171, 172, 166, 166, 168, 168, 165, 167, 173, 176, 161, 157, 149,
            143, 141, 134, 129, 128, 121, 122, 136, 143, 162, 175, 165, 157
    };

    private static final double DEFAULT_CUT_OFF = 1.12;
    private static final double DOUBLE_BOND_LIMIT = 0.93;
    private static final double TRIPLE_BOND_LIMIT = 0.83;

    private double cutOff;
    private final Map<Integer, Integer> maxConnections = new HashMap<>();
    private boolean guessBondTypes;

    /**
     * Sets the defaults: cut-off 1.12, no connection limits, no guessing.
     */
    public void initParser() {
        cutOff = DEFAULT_CUT_OFF;
        maxConnections.clear();
        guessBondTypes = false;
    }

    /**
     * Reads the option that starts at index i of the options string.
     *
     * @return the index after the option, i if no option starts there
     */
    public int parseOption(String opt, int i) {
        char ch = opt.charAt(i);
        if (ch == 'b') {
            guessBondTypes = true;
            return i + 1;
        } else if (ch == 'f') {
            int j = i + 1;
            while (j < opt.length()
                    && (Character.isDigit(opt.charAt(j)) || opt.charAt(j) == '.')) {
                ++j;
            }
            if (j == i + 1) {
                return i;
            }
            cutOff = Double.parseDouble(opt.substring(i + 1, j));
            return j;
        } else if (ch == '{') {
            int end = opt.indexOf('}', i);
            if (end < 0) {
                end = opt.length();
            }
            for (String entry : opt.substring(i + 1, end).split(",")) {
                entry = entry.trim();
                if (entry.length() != 0 && parseOption(entry, 0) == 0) {
                    int k = 0;
                    while (k < entry.length() && Character.isLetter(entry.charAt(k))) {
                        ++k;
                    }
                    maxConnections.put(MolAtom.numOf(entry.substring(0, k)),
                            Integer.valueOf(entry.substring(k)));
                }
            }
            return end + 1;
        }
        return i;
    }

    /**
     * Adds the bonds, and with "b" sets their types, the charges and the
     * implicit hydrogen counts.
     */
    public void calc(Molecule mol) {
        int n = mol.getAtomCount();
        List<Pair> pairs = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            MolAtom a = mol.getAtom(i);
            for (int j = i + 1; j < n; ++j) {
                MolAtom b = mol.getAtom(j);
                double dx = a.getX() - b.getX(), dy = a.getY() - b.getY(),
                        dz = a.getZ() - b.getZ();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                double ratio = distance * 100
                        / (COVALENT_RADII[a.getAtno()] + COVALENT_RADII[b.getAtno()]);
                if (ratio < cutOff) {
                    pairs.add(new Pair(i, j, distance, ratio));
                }
            }
        }
        int[] connections = new int[n];
        List<Pair> bonded = new ArrayList<>();
        pairs.sort(Comparator.comparingDouble(p -> p.distance));
        for (Pair p : pairs) {
            if (connections[p.i] < maxConnections(mol.getAtom(p.i))
                    && connections[p.j] < maxConnections(mol.getAtom(p.j))) {
                ++connections[p.i];
                ++connections[p.j];
                p.bond = new MolBond(mol.getAtom(p.i), mol.getAtom(p.j), 1);
                mol.addBond(p.bond);
                bonded.add(p);
            }
        }
        if (guessBondTypes) {
            guessBondTypes(mol, bonded, connections);
        }
    }

    private int maxConnections(MolAtom atom) {
        Integer max = maxConnections.get(atom.getAtno());
        return max == null ? Integer.MAX_VALUE : max;
    }

    /**
     * Raises bonds, shortest first relative to their radii sum, to double and
     * triple while both atoms have free valence; the excess of bonds is a
     * positive charge, the free valence left the implicit hydrogen count.
     */
    private static void guessBondTypes(Molecule mol, List<Pair> bonded,
            int[] connections) {
        int[] free = new int[connections.length];
        for (int i = 0; i < free.length; ++i) {
            int valence = valence(mol.getAtom(i).getAtno());
            free[i] = valence == 0 ? 0 : valence - connections[i];
        }
        bonded.sort(Comparator.comparingDouble(p -> p.ratio));
        for (Pair p : bonded) {
            for (int type = 2; type <= 3 && free[p.i] > 0 && free[p.j] > 0
                    && p.ratio < (type == 2 ? DOUBLE_BOND_LIMIT : TRIPLE_BOND_LIMIT);
                    ++type) {
                p.bond.setType(type);
                --free[p.i];
                --free[p.j];
            }
        }
        for (int i = 0; i < free.length; ++i) {
            MolAtom atom = mol.getAtom(i);
            if (valence(atom.getAtno()) == 0) {
                continue;
            }
            if (free[i] < 0) {
                atom.setCharge(-free[i]);
            } else {
                atom.setImplicitHcount(free[i]);
            }
        }
    }

    /**
     * @return the usual valence of the element, 0 if it has no rule here
     */
    private static int valence(int atno) {
        switch (atno) {
        case 1: case 9: case 17: case 35: case 53: case 85:
            return 1;
        case 8: case 16:
            return 2;
        case 7: case 15:
            return 3;
        case 6: case 14:
            return 4;
        default:
            return 0;
        }
    }

    /**
     * Two atoms close enough to be bonded.
     */
    private static class Pair {
        final int i, j;
        final double distance, ratio;
        MolBond bond;

        Pair(int i, int j, double distance, double ratio) {
            this.i = i;
            this.j = j;
            this.distance = distance;
            this.ratio = ratio;
        }
    }
}
