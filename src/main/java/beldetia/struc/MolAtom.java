package beldetia.struc;

/**
 * Atom of a {@link Molecule}: element, mass number, coordinates, and the
 * charge and implicit hydrogen count that bond type guessing sets.
 */
public class MolAtom {

    /**
     * Element symbols by atomic number; "X" stands for an unknown atom.
     */
    private static final String[] SYMBOLS = ("X H He Li Be B C N O F Ne"
            + " Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn"
            + " Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd"
            + " In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy"
            + " Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po"
            + " At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No"
            + " Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");

    private int atno;
    private int massno;
    private int charge;
    private int implicitHcount;
    private double x, y, z;

    public MolAtom(int atno) {
        set(atno);
    }

    /**
     * Sets the atom afresh to the given element.
     */
    void set(int atno) {
        this.atno = atno;
        massno = charge = implicitHcount = 0;
        x = y = z = 0;
    }

    /**
     * Atomic number of an element symbol, case as written ("Cl", not "CL").
     * D and T give 1.
     *
     * @return the atomic number, 0 for an unknown symbol
     */
    public static int numOf(String symbol) {
        if ("D".equals(symbol) || "T".equals(symbol)) {
            return 1;
        }
        for (int i = 1; i < SYMBOLS.length; ++i) {
            if (SYMBOLS[i].equals(symbol)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sets the mass number for a special isotope symbol: 2 for D, 3 for T.
     */
    public void setForSpecIsotopeSymbol(String symbol) {
        if ("D".equals(symbol)) {
            massno = 2;
        } else if ("T".equals(symbol)) {
            massno = 3;
        }
    }

    /**
     * Older name of {@link #setForSpecIsotopeSymbol(String)}.
     */
    public void setMassnoIfKnown(String symbol) {
        setForSpecIsotopeSymbol(symbol);
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getAtno() {
        return atno;
    }

    public String getSymbol() {
        return SYMBOLS[atno];
    }

    /**
     * @return the mass number, 0 for the natural isotope mix
     */
    public int getMassno() {
        return massno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }
}
