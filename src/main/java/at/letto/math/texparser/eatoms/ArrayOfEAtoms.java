package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.TexFormularToEAtom;

import java.util.LinkedList;

import org.scilab.forge.jlatexmath.ArrayOfAtoms;
import org.scilab.forge.jlatexmath.Atom;

/**
 * Mirrors a jlatexmath ArrayOfAtoms, with every cell converted to an EAtom.
 */
public class ArrayOfEAtoms {

    public LinkedList<LinkedList<EAtom>> array = new LinkedList<>();

    public int col;
    public int row;

    public ArrayOfEAtoms() {
        //leere Zeile hinzufügen
        array.add(new LinkedList<>());
        this.row = 0;
    }

    /**
     * this() adds one empty row, which is dropped so the list mirrors the source rows. row and
     * col are copied from the source, not counted.
     */
    public ArrayOfEAtoms(ArrayOfAtoms atoms) {
        this();
        array.clear();
        row = atoms.row;
        col = atoms.col;
        for (LinkedList<Atom> atomRow : atoms.array) {
            LinkedList<EAtom> eRow = new LinkedList<>();
            for (Atom atom : atomRow) {
                eRow.add(TexFormularToEAtom.parse(atom));
            }
            array.add(eRow);
        }
    }
}
