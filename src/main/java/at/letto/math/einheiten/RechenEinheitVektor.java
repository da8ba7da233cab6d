package at.letto.math.einheiten;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcVector;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

/**
 * Vector of per-element units, the unit of a CalcVector.
 */
public class RechenEinheitVektor extends RechenEinheit {

    @Getter
    @Setter
    private RechenEinheit[] V;

    /**
     * A new array is created, but the element units are shared with re.
     */
    public RechenEinheitVektor(RechenEinheit... re)
    {
        // Copying the array keeps later writes to the caller's array out of V.
        RechenEinheit[] ret=new RechenEinheit[re.length];
        for (int i=0; i<re.length; i++)
            ret[i]=re[i];
        V=ret;
    }

    public int size()
    {
        return V.length;
    }

    @JsonIgnore
    public RechenEinheit get(int i)
    {
        return V[i];
    }

    /**
     * The unit common to all elements. An empty vector is dimensionless; elements with different
     * units throw.
     */
    @JsonIgnore
    public RechenEinheit getEinheit()
    {
        if (V.length==0) return RechenEinheit.EINS;
        // Every element is compared with the first, so a one-element vector returns that element.
        for (int i=1; i<V.length; i++)
            if (!V[i].equals(V[0]))
                throw new RuntimeException("Die Elemente des Vektors haben nicht die gleiche Einheit!");
        return V[0];
    }

    /**
     * A numeric unit is accepted only if every element equals it. A vector is accepted only with
     * the same length and equal elements. A string unit turns every element into STRING.
     */
    @Override
    public RechenEinheit add(RechenEinheit e)
    {
        // Against a non-vector unit, equals compares every element with it: [m, m] + m gives [m,
        // m], and [m, s] + m throws.
        if (e instanceof RechenEinheitNumeric && this.equals(e))
            return this;
        if (e instanceof RechenEinheitVektor && this.equals(e))
            return this;
        if (e instanceof RechenEinheitString)
        {
            // The result keeps the vector's length, with every element replaced by STRING.
            RechenEinheit[] ret=new RechenEinheit[V.length];
            for (int i=0; i<V.length; i++)
                ret[i]=RechenEinheit.STRING;
            return new RechenEinheitVektor(ret);
        }
        throw new RuntimeException("Vektoreinheit kann nicht addiert werden");
    }

    /**
     * A numeric unit multiplies every element. Two vectors give the inner product, a vector and a
     * matrix the row vector times the matrix; every term of a sum must have the same unit.
     */
    @Override
    public RechenEinheit mul(RechenEinheit e) {
        if (e instanceof RechenEinheitNumeric) {
            RechenEinheit[] ret = new RechenEinheit[V.length];
            for (int i = 0; i < V.length; i++)
                ret[i] = V[i].mul(e);
            return new RechenEinheitVektor(ret);
        }
        else if (e instanceof RechenEinheitVektor && ((RechenEinheitVektor)e).size()==size() && size()>0)
        {
            RechenEinheitVektor v2=(RechenEinheitVektor)e;
            // The size()>0 check guards V[0]. The inner product is valid only if every product has
            // the same unit, so [m, m] * [N, N] gives N·m.
            RechenEinheit x=V[0].mul(v2.V[0]);
            for (int i=1; i<size(); i++)
                if (!V[i].mul(v2.V[i]).equals(x))
                    throw new RuntimeException("Vektoreinheit kann nicht multipliziert werden");
            return x;
        }
        else if (e instanceof RechenEinheitMatrix && size()==((RechenEinheitMatrix)e).getZeilen())
        {
            RechenEinheitMatrix m2=(RechenEinheitMatrix)e;
            RechenEinheit[] ret=new RechenEinheit[m2.getSpalten()];
            boolean ok=true;
            for (int s=0; s<m2.getSpalten(); s++)
            {
                RechenEinheit x=V[0].mul(m2.get(0,s));
                for (int z=1; z<size(); z++)
                {
                    // A mismatch only clears ok, so all columns are still computed, and the throw
                    // below follows. Each column's unit is taken from its first row.
                    if (!V[z].mul(m2.get(z,s)).equals(x))
                        ok=false;
                }
                ret[s]=x;
            }
            if (ok) return new RechenEinheitVektor(ret);
        }
        throw new RuntimeException("Vektoreinheit kann nicht multipliziert werden");
    }

    /**
     * Dividing by e means multiplying by its inverse.
     */
    @Override
    public RechenEinheit div(RechenEinheit e) {return mul(e.inv());}

    /**
     * Powers are taken element by element, as for the values of a vector.
     */
    @Override
    public RechenEinheitVektor pot(int pot) {
        RechenEinheit[] ret = new RechenEinheit[V.length];
        for (int i = 0; i < V.length; i++)
            ret[i] = V[i].pot(pot);
        return new RechenEinheitVektor(ret);
    }

    @Override
    public RechenEinheitVektor pot(Rational pot) {
        RechenEinheit[] ret = new RechenEinheit[V.length];
        for (int i = 0; i < V.length; i++)
            ret[i] = V[i].pot(pot);
        return new RechenEinheitVektor(ret);
    }

    @Override
    public RechenEinheitVektor inv() {
        RechenEinheit[] ret = new RechenEinheit[V.length];
        for (int i = 0; i < V.length; i++)
            ret[i] = V[i].inv();
        return new RechenEinheitVektor(ret);
    }

    @Override
    public boolean equals(RechenEinheit e) {
        if (e instanceof RechenEinheitVektor) {
            if (((RechenEinheitVektor) e).size() != size())
                return false;
            for (int i = 0; i < V.length; i++)
                if (!V[i].equals(((RechenEinheitVektor) e).V[i])) return false;
            return true;
        }
        else
            for (int i=0; i<V.length; i++)
                if (!V[i].equals(e)) return false;
        return true;
    }

    @Override
    public boolean equals(Einheit e)
    {
        // A physical Einheit can match only a vector with one element.
        if (size()==1 && V[0].equals(e))
            return true;
        return false;
    }

    @Override
    public boolean isEins()
    {
        // An empty vector counts as the unit one.
        for (int i=0; i<V.length; i++)
            if (!V[i].isEins()) return false;
        return true;
    }

    @Override
    public CalcNumerical getCalcErgebnis()
    {
        CalcErgebnis[] v=new CalcErgebnis[size()];
        for (int i=0; i<v.length; i++)
            v[i]=V[i].getCalcErgebnis();
        return new CalcVector(v);
    }

}
