/*
 * Reads a Gaussian cube file into a Molecule using the line and token helpers inherited from
 * XyzImport. readMol walks the fixed header, then one line per atom, scales each coordinate from
 * bohr to ångström, and hands the molecule to the inherited bond builder. The header has two text
 * lines, the atom-count and origin line, and three axis lines. When initMolImport found a "V" in
 * the options, the header values and the grid that follows the atoms are kept in a VolumetricData
 * attached to the molecule; otherwise those lines are skipped. The rest of the stream is then
 * consumed.
 */
package beldetia.marvin.modules;

import beldetia.formats.MolInputStream;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Arrays;

/**
 * Molecule import from Gaussian cube format.
 *
 * <p> Atom coordinates are read. With the "V" option,
 * a 3D grid containing volumetric data is also stored.
 *
 * <p> The recommended base name of the file format:<br>
 *  "cube"
 */
public class CubeImport extends XyzImport {

   /**
    * Cube files give positions in bohr, so an x of 2.0 becomes 1.0583544 Å.
    */
   private static final double BOHR_TO_ANGSTROMS = 0.5291772;

   /**
    * Set by initMolImport and read by every later readMol call.
    */
   private boolean volumetric = false;

   public void initMolImport(MolInputStream is, String options)
                throws IOException {
      super.initMolImport(is, options);
      if (options != null) {
         // A "V" anywhere in the string enables it; the superclass has already passed the same
         // string to the bond builder's option parser.
         if (options.indexOf("V") != -1) {
            volumetric = true;
         }
      }
   }


   /**
    * Reads in a molecule from the stream opened and assigns it to <code>mol</code>.
    *
    * @param mol
    *           The Molecule type variable in which the read molecule is generated.
    *
    * @return <code>false</code> if end of file or some input error occurred,
    *   <code>true</code> if reading has been successful.
    */
   public boolean readMol(Molecule mol)
                throws IOException {

      int cnt;
      boolean ok;
      mol.setStartPosition(inputStream.getFilePointer());
      int  natoms;
      VolumetricData data = null;

      mol.clearForImport("cube");
      mol.setDim(3);
      if(volumetric) {
        data = new VolumetricData();
        // The container is attached before anything is read, so it stays on the molecule, partly
        // filled, if reading stops early.
        mol.setPropertyObject(VolumetricData.PROPERTY_KEY, data);
      }

      // The body runs once; its only exit other than a return is the break after a complete read.
      do {
         if(volumetric) {
            data.title = readLine2();
            if (data.title == null) {
               return false;
            }
            data.comment = readLine2();

            if (data.comment == null) {
               return false;
            }
            
         } else {
            if(!skipLines(2)) {
               return false;
            }
         }
         // The third header line holds the signed atom count followed by the grid origin.
         if (readLine2() == null) {
            return false;
         }

         natoms = readInt();
         // A negative count marks a file whose atom list is followed by an orbital line; its
         // magnitude is the atom count.
         boolean orbitals = natoms < 0;
         if(natoms < 0) {
            natoms = -natoms;
         }

         if(volumetric) {
           for(int i = 0; i < 3; i++) {
                data.origin[i] = (float) readDouble();
           }
            
           for(int i = 0; i < 3; i++) {
               if (readLine2() == null) {
                  return false;
               }
               // Axis lines fill gridSize in reverse, so the first axis line sets gridSize[2] and
               // the last sets gridSize[0], the index that varies fastest below; axisInverted and
               // axes keep file order.
               data.gridSize[2 - i] = readInt();
               if(data.gridSize[2 - i] >= 0) {
                  data.axisInverted[i] = 0;
               } else {
                  data.axisInverted[i] = 1;
                  data.gridSize[2 - i] = -data.gridSize[2 - i];
               }
               for(int j = 0; j < 3; j++) {
                  data.axes[i][j] = (float) readDouble();
               }
           }

         } else {
            // Without volumetric output the three axis lines are skipped unread.
            if(!skipLines(3)) {
               return false;
            }
         }

         for (cnt = 0; cnt < natoms; cnt++) {
            int znum;
            double x, y, z;
            MolAtom atom;

            if (readLine2() == null) {
               return false;
            }
            // Each atom line holds the atomic number, an ignored value, then x, y and z.
            znum = readInt();
            readDouble();  // second column is ignored
            x = readDouble() * BOHR_TO_ANGSTROMS;
            y = readDouble() * BOHR_TO_ANGSTROMS;
            z = readDouble() * BOHR_TO_ANGSTROMS;

            // Atoms are placed by index cnt, and endReuse receives the final count after the loop.
            atom = mol.reuseAtom(znum, cnt);
            atom.setXYZ(x, y, z);
         }

         if(volumetric) {
           if (orbitals) { // orbital count and indices follow the atoms
              if (readLine2() == null) {
                 return false;
              }
              // The first integer is the orbital count; each following number is read, crossing a
              // line break when needed, and discarded.
              for (int n = readInt(); n > 0; n--) {
                 readDoubleOrNextLine(true);
              }
           }
           if (readLine2() == null) {
             return false;
           }
           // The product is formed in long; since planeSize is checked against Integer.MAX_VALUE
           // first, the second product stays below 2^62 and cannot overflow long.
           long planeSize = (long) data.gridSize[0] * data.gridSize[1];
           if (data.gridSize[0] < 0 || data.gridSize[1] < 0
                 || data.gridSize[2] < 0
                 || planeSize > Integer.MAX_VALUE
                 || planeSize * data.gridSize[2] > Integer.MAX_VALUE) {
              throw new IOException("invalid grid size");
           }
           int count = (int) (planeSize * data.gridSize[2]);
           // The buffer starts at no more than 4096 entries and doubles, capped at count, only as
           // values arrive; for count 10000 it grows 4096, 8192, 10000.
           float[] values = new float[Math.min(count, 4096)];
           for (int n = 0; n < count; n++) {
              if (n == values.length) {
                 values = Arrays.copyOf(values,
                       (int) Math.min((long) count, 2L * values.length));
              }
              // Values wrap across lines: when the current line has no more tokens, one further
              // line is read.
              values[n] = (float) readDoubleOrNextLine(true);
           }
           data.grid = new float[data.gridSize[0]][data.gridSize[1]][data.gridSize[2]];
           int index = 0;
           // gridSize[0] varies fastest; for gridSize {2,3,4}, values 0, 1 and 2 land in
           // grid[0][0][0], grid[1][0][0] and grid[0][1][0].
           for(int i = 0; i < data.gridSize[2]; i++) {
              for(int j = 0; j < data.gridSize[1]; j++) {
                 for(int k = 0; k < data.gridSize[0]; k++) {
                    data.grid[k][j][i] = values[index++];
                  }
               }
            } 
         }
         // All remaining lines are consumed, so the end position is the end of the stream and a
         // later readMol returns false.
         skipToEnd();
         mol.endReuse(cnt);
         mol.setEndPosition(inputStream.getFilePointer());
         bondsBuilder.calc(mol);

         ok = true;
         break;
      } while (false);

      return ok;
   }


   /**
    * Returns false as soon as the stream ends before num lines have been read.
    */
   private boolean skipLines(int num)
                throws IOException {
      int cnt;

      for (cnt = 0; cnt < num; cnt++) {
         if (readLine2() == null) {
            return false;
         }
      }
      return true;
   }


   private void skipToEnd()
                throws IOException {
      while (readLine2() != null) { }
   }

}
