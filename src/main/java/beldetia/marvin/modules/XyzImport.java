/*
 * Parses XYZ text: an atom-count line, a name line, then one line per atom with an element symbol
 * and Cartesian coordinates, after which bonds are guessed from positions. All reading goes
 * through readLine2, which loads currentLine, resets linePos and advances lineNumber. readInt,
 * readDouble and readAtomSymbol take whitespace-separated tokens from that line by moving linePos
 * forward. initMolImport must run before readMol, since it sets the stream and the bond builder.
 * Subclasses reuse the protected helpers and this shared line state.
 */
package beldetia.marvin.modules;

import beldetia.formats.MolInputStream;
import beldetia.marvin.util.MolImportIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Molecule import from XYZ format.
 *
 * <p> This format contains the atom symbols and Cartesian coordinates of
 *  the atoms in a molecule. Bonds are guessed from the 3D coordinates.
 *
 * <p> The recommended base name of the file format:<br>
 *  "xyz"
 */
public class XyzImport implements MolImportIface {
   /**
    * Becomes null when the stream ends; the token helpers need it non-null.
    */
   private String  currentLine;
   /**
    * Index in currentLine where the next token search starts.
    */
   private int     linePos;
   /**
    * Count of lines read so far, quoted in error messages.
    */
   private int     lineNumber;

   protected MolInputStream inputStream;

   /**
    * Builder class to guess bonds from spatial coordinates.
    */
   protected BondsFromCoords  bondsBuilder;


   public void initMolImport(MolInputStream is, String options)
                throws IOException {

      this.inputStream = is;
      bondsBuilder = new BondsFromCoords();
      bondsBuilder.initParser();

      if (options != null) {
         int cnt = 0;
         int len = options.length();
         int pos;

         // parseOption returns the position after what it consumed; when it consumed nothing, one
         // character is skipped so the loop always ends.
         while (cnt < len) {
            pos = bondsBuilder.parseOption(options, cnt);
            if (pos != cnt) {
               cnt = pos;
            } else {
               cnt++;
            }
         }
      }
   }


   /**
    * Reads in a molecule from the stream opened and assigns it to
    * <code>mol</code>.
    * 
    * @param mol
    *           The Molecule type variable in which the read molecule is
    *           generated.
    * 
    * @return <code>false</code> if end of file or some input error occurred,
    *         <code>true</code> if reading has been successful.
    */
   public boolean readMol(Molecule mol)
                throws IOException {
      // Number parse failures escaping the body are rethrown as IOException carrying the line
      // number.
      try {

      String line;
      String name;
      MolAtom a;
      int len;
      int cnt = 0;
      double x, y, z;
      String symbol[] = new String[1];
      int znum;
      int atomcnt = -1;

      mol.setStartPosition(inputStream.getFilePointer());

      // Lines whose trimmed text starts with '#' are skipped; an empty line ends the search, and
      // then no molecule is read.
      do {
         line = readLine2();
         if (line == null) {
            return false;
         }
         line = line.trim();
      } while (line.length() != 0 && line.charAt(0) == '#');

      len = line.length();
      if (len > 0) {
         // The count is parsed from the untrimmed line; readInt skips leading whitespace itself.
         atomcnt = readInt();
         if(atomcnt < 0)
            throw new IOException("Atom count is negative: " + atomcnt);
         line = readLine2();
         if (line == null) {
            throw new IOException(
                  "Cannot read molecule name line in XYZ file");
         }
         // The name is the text before the first tab, trimmed, or the whole line when there is no
         // tab.
         len = line.indexOf('\t');
         if (len < 0) {
            len = line.length();
         }
         name = line.substring(0, len).trim();

         line = readLine2();
         mol.clearForImport("xyz");
         mol.setName(name);
         mol.setDim(3);
         
         while(line != null) {
            znum = readAtomSymbol(symbol);
            x = readDouble();
            y = readDouble();
            z = readDouble();

            a = mol.reuseAtom(znum, cnt);
            a.setMassnoIfKnown(symbol[0]);
            a.setXYZ(x, y, z);

            // With a known count, a further line is read only while more atoms are due, so lines
            // after the last atom stay unread; for atomcnt 2 a line is read after atom 0 but not
            // after atom 1.
            if(cnt < atomcnt - 1 || atomcnt < 0) {
               line = readLine2();
            } else 
               line = null;

            cnt++;
         }

         // A stream ending early leaves cnt below the header count.
         if(atomcnt >= 0 && atomcnt != cnt) {
            throw new IOException (lineNumber + ": file truncated, only " + 
                  cnt + " atoms be read from " + atomcnt);
         }

         mol.endReuse(cnt);
         mol.setEndPosition(inputStream.getFilePointer());
         bondsBuilder.calc(mol);
         return true;
      }

      return false;

      }catch (NumberFormatException e) {
         throw new IOException( lineNumber + ":" + " error in line");
      }
   }


   //
   // MolImportIface methods.
   //

   public Molecule createMol() {
      return new Molecule();
   }


   public boolean skipToNext() {
      return false;
   }

   //
   // Helper functions.
   //

   protected void skipWhitespace() {
      int pos = linePos;
      char ch;

      // Stops at the first character other than space, tab, CR or LF; on a line of only
      // whitespace, linePos ends at the line length.
      for (; pos < currentLine.length(); pos++) {
         ch = currentLine.charAt(pos);
         if (!(ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')) {
            linePos = pos;
            return;
         }
      }
      linePos = pos;
   }


   /**
    * Returns the index just past the current token without moving linePos; callers set linePos to
    * it after using the token.
    */
   protected int findTokenEnd() {
      int pos = linePos;
      char ch;

      for (; pos < currentLine.length(); pos++) {
         ch = currentLine.charAt(pos);
         if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
            break;
         }
      }
      return pos;
   }

   /**
    * Tries up to three spellings with the first letter uppercased, treating a zero result as not
    * found: the first two characters as written, the whole token with the rest lowercased, then
    * the first letter alone if the token has two or more characters. For "c12" the tries are "C1",
    * "C12" and "C". The chosen spelling is returned in symbolptr[0].
    */
   private int readAtomSymbol(String[] symbolptr) {
      int znum;

      skipWhitespace();
      int pos = linePos;
      int pos2 = findTokenEnd();

      if (pos < pos2) {
         String firstLetter = currentLine.substring(pos, pos + 1).toUpperCase();
         int pos3 = pos2 > pos + 2? pos + 2 : pos2;
         String symbol = firstLetter + currentLine.substring(pos + 1, pos3);
         znum = MolAtom.numOf(symbol);

         symbolptr[0] = symbol;
         if (znum == 0) {
            symbol = firstLetter + currentLine.substring(pos + 1, pos2).toLowerCase();
            symbolptr[0] = symbol;
            znum = MolAtom.numOf(symbol);
         }
         
         if(znum == 0 && pos3 == pos + 2) {
            // fall back to the one-letter symbol
            symbolptr[0] = firstLetter;
            znum = MolAtom.numOf(firstLetter);
         }

         linePos = pos2;
         return znum;
      }

      // A blank rest of line yields 0 and a null symbol.
      symbolptr[0] = null;
      return 0;
   }


   protected int readInt()
                throws IOException {
      skipWhitespace();
      int pos = linePos;
      int pos2 = findTokenEnd();

      // An empty remainder reports a missing integer; a malformed token is reported separately.
      if (pos < pos2) {
         try {
            String number = currentLine.substring(pos, pos2);
            linePos = pos2;
            return Integer.valueOf(number).intValue();
         } catch (NumberFormatException e) {
            throw new IOException("line " + lineNumber +
                        ": cannot read an integer");
         }
      }
      throw new IOException("line " + lineNumber +
                  ": integer missing");
   }


   /**
    * Unlike readDoubleOrNextLine(true), never moves on to the next line.
    */
   protected double readDouble()
                throws IOException {
      return readDoubleOrNextLine(false);
   }
   
   
   /**
    * With lf set, an exhausted line is replaced by the next one and retried once without lf, so a
    * blank next line still fails as a missing coordinate.
    */
   protected double readDoubleOrNextLine(boolean lf)
   throws IOException {
   skipWhitespace();
   int pos = linePos;
   int pos2 = findTokenEnd();

   if (pos < pos2) {
      try {
         String number = currentLine.substring(pos, pos2);
         linePos = pos2;
         return Double.valueOf(number).doubleValue();
      } catch (NumberFormatException e) {
         throw new IOException("line " + lineNumber +
                     ": cannot read a coordinate");
      }
   } else if(lf && readLine2() != null) {
      return readDoubleOrNextLine(false);
   }
   throw new IOException("line " + lineNumber +
               ": coordinate missing");


}


   protected String readLine2()
   throws IOException {
      // Counted before reading, so lineNumber is the 1-based number of currentLine; at end of
      // stream currentLine becomes null.
      lineNumber++;
      linePos = 0;
      currentLine = inputStream.readLine();
      return currentLine;
   }

}
