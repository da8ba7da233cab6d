/*
 * Unit of a matrix value, stored as a two-dimensional array with one RechenEinheit per cell.
 * Arithmetic builds new matrices cell by cell. In products, mul requires every term summed into a
 * cell to carry the same unit. inv transposes and inverts the cell units, then checks the result
 * by multiplying it with the original. Integer powers are built from mul and inv, and
 * getCalcErgebnis wraps the calc result of each cell in a CalcMatrix.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class RechenEinheitMatrix extends RechenEinheit{

    @Getter
    @Setter
    private RechenEinheit[][] M;

    /**
     * Copies the outer and inner arrays but shares the cell objects. Every row is sized from row
     * 0, so an empty outer array fails at re[0] and a longer later row throws
     * ArrayIndexOutOfBoundsException.
     */
    public RechenEinheitMatrix(RechenEinheit[][] re)
    {
        RechenEinheit[][] ret=new RechenEinheit[re.length][re[0].length];
        for (int z=0; z<re.length; z++)
            for (int s=0; s<re[z].length; s++)
                ret[z][s]=re[z][s];
        M=ret;
    }

    @JsonIgnore
    public int getZeilen()
    {
        return M.length;
    }

    @JsonIgnore
    public int getSpalten()
    {
        // Reads row 0, so it needs at least one row.
        return M[0].length;
    }

    @Override
    public RechenEinheit add(RechenEinheit e)
    {
        // A numeric unit is accepted only if every cell equals it, and another matrix only if
        // shape and cells match; the result is this matrix.
        if (e instanceof RechenEinheitNumeric && this.equals(e))
            return this;
        if (e instanceof RechenEinheitMatrix && this.equals(e))
            return this;
        // Adding a string turns every cell into STRING and keeps the shape.
        if (e instanceof RechenEinheitString)
        {
            RechenEinheit[][] ret=new RechenEinheit[M.length][M[0].length];
            for (int z=0; z<M.length; z++)
                for (int s=0; s<M[z].length; s++)
                    ret[z][s]=RechenEinheit.STRING;
            return new RechenEinheitMatrix(ret);
        }
        throw new RuntimeException("Matrixeinheit kann nicht addiert werden");
    }

    @Override
    public RechenEinheit mul(RechenEinheit e) {
        // A scalar unit is multiplied into each cell.
        if (e instanceof RechenEinheitNumeric) {
            RechenEinheit[][] ret = new RechenEinheit[M.length][M[0].length];
            for (int z = 0; z < M.length; z++)
                for (int s = 0; s < M[z].length; s++)
                    ret[z][s] = M[z][s].mul(e);
            return new RechenEinheitMatrix(ret);
        }
        else if (e instanceof RechenEinheitVektor)
        {
            RechenEinheitVektor v2=(RechenEinheitVektor)e;
            // The vector length must match the column count. The unit of row z is taken from its
            // first term, M[z][0] times v2[0], and every later term must give the same unit.
            if (v2.size()!=getSpalten()) throw new RuntimeException("Die Dimension passt nicht zusammen!!");
            RechenEinheit[] ret=new RechenEinheit[getZeilen()];
            boolean ok=true;
            for (int z=0; z<getZeilen(); z++)
            {
                RechenEinheit x=M[z][0].mul(v2.get(0));
                for (int s=1; s<getSpalten(); s++)
                {
                    if (!M[z][s].mul(v2.get(s)).equals(x))
                        ok=false;
                }
                ret[z]=x;
            }
            // On any mismatch the code falls through to the exception at the end.
            if (ok) return new RechenEinheitVektor(ret);
        }
        else if (e instanceof RechenEinheitMatrix && getSpalten()==((RechenEinheitMatrix)e).getZeilen())
        {
            RechenEinheitMatrix m2=(RechenEinheitMatrix)e;
            RechenEinheit[][] ret=new RechenEinheit[getZeilen()][m2.getSpalten()];
            boolean ok=true;
            for (int z=0; z<getZeilen(); z++)
                for (int s=0; s<m2.getSpalten(); s++)
                {
                    // Each cell of the product takes its unit from the first term of the
                    // row-by-column sum, and every other term must match it.
                    RechenEinheit r=M[z][0].mul(m2.M[0][s]);
                    for (int x=1; x<getSpalten(); x++)
                    {
                        if (!M[z][x].mul(m2.M[x][s]).equals(r))
                            ok=false;
                    }
                    ret[z][s]=r;
                }
            if (ok) return new RechenEinheitMatrix(ret);
        }
        throw new RuntimeException("Matrixeinheit kann nicht multipliziert werden");
    }

    @Override
    public RechenEinheit div(RechenEinheit e) {return mul(e.inv());}

    @Override
    public RechenEinheitMatrix pot(int pot) {
        // Exponent 0 gives a matrix of EINS with the same shape, even when the matrix is not
        // square.
        if (pot==0) {
            RechenEinheit[][] ret = new RechenEinheit[M.length][M[0].length];
            for (int z = 0; z < M.length; z++)
                for (int s = 0; s < M[z].length; s++)
                    ret[z][s] = RechenEinheit.EINS;
            return new RechenEinheitMatrix(ret);
        }
        if (isQuadratisch())
        {
            // A negative exponent inverts first, e.g. pot(-2) = inv().pot(2) = inv() times inv().
            if (pot<0) return inv().pot(-pot);
            RechenEinheitMatrix ret=this;
            // Multiplies pot-1 times, so pot(3) = this * this * this. The cast holds because a
            // square matrix times a matrix returns a matrix.
            for (int i=1; i<pot; i++)
                ret=(RechenEinheitMatrix)ret.mul(this);
            return ret;
        }
        else
            throw new RuntimeException("Matrixeinheit kann nicht potenziert werden!");
    }

    @Override
    public RechenEinheit pot(Rational pot) {
        // Only denominator 1 is accepted; because Rational reduces, a value built from 4 and 2 is
        // 2/1 and is treated as the power 2.
        if (pot.getN() == 1) return pot(pot.getZ());
        throw new RuntimeException("Matrixeinheit kann nicht mit einer rationalen Zahl potenziert werden");
    }

    @Override
    public RechenEinheitMatrix inv() {
        if (isQuadratisch()) {
            int n=getZeilen();
            RechenEinheit[][] ret = new RechenEinheit[n][n];
            for (int z = 0; z < n; z++)
                for (int s = 0; s < n; s++)
                    ret[z][s] = M[s][z].inv();
            RechenEinheitMatrix RM = new RechenEinheitMatrix(ret);
            // wirft eine Exception, wenn die Einheiten nicht zusammenpassen
            mul(RM);
            return RM;
        }
        else
            throw new RuntimeException("Matrixeinheit kann nicht invertiert werden");
    }

    @Override
    public boolean equals(RechenEinheit e) {
        // Another matrix is equal only with the same shape and equal cells.
        if (e instanceof RechenEinheitMatrix) {
            if (((RechenEinheitMatrix) e).getZeilen() != this.getZeilen() ||
                    ((RechenEinheitMatrix) e).getSpalten() != this.getSpalten())
                return false;
            for (int z = 0; z < M.length; z++)
                for (int s = 0; s < M[z].length; s++)
                    if (!M[z][s].equals(((RechenEinheitMatrix) e).M[z][s])) return false;
            return true;
        }
        else
            for (int z=0; z<M.length; z++)
                for (int s=0; s<M[z].length; s++)
                    if (!M[z][s].equals(e)) return false;
        return true;
    }

    @Override
    public boolean equals(Einheit e)
    {
        // Only a 1x1 matrix can equal an Einheit, through its single cell.
        if (getZeilen()==1 && getSpalten()==1 && M[0][0].equals(e))
            return true;
        return false;
    }

    @Override
    public boolean isEins()
    {
        for (int z=0; z<M.length; z++)
            for (int s=0; s<M[z].length; s++)
                if (!M[z][s].isEins()) return false;
        return true;
    }

    @Override
    public CalcNumerical getCalcErgebnis()
    {
        // This local array shadows the field, so the source cells are read through this.M.
        CalcNumerical[][] M=new CalcNumerical[getZeilen()][getSpalten()];
        for (int z=0; z<M.length; z++)
            for (int s=0; s<M[z].length; s++)
                M[z][s]=this.M[z][s].getCalcErgebnis();
        return new CalcMatrix(M);
    }

    @JsonIgnore
    public RechenEinheit get(int z, int s)
    {
        return M[z][s];
    }

    @JsonIgnore
    public boolean isQuadratisch(){ return (getZeilen()==getSpalten()); }
    @JsonIgnore
    public boolean isSpaltenVektor() { return (getSpalten()==1); }
    @JsonIgnore
    public boolean isZeilenVektor() { return (getZeilen()==1); }
    @JsonIgnore
    public boolean isWert() {return (getSpalten()==1 && getZeilen()==1);}

}
