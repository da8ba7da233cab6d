package at.letto.math.algebra;

/**
 * Ermöglicht algebraische Grundverknüpfungen zwischen Elementen, Vektoren oder Matritzen einer Algebra
 */
public class Algebra {

    /**
     * Algebra Multiplikation von 2 Elementen
     * 
     * @param left: linkes Element
     * @param right: rechtes Element
     * @return Produkt
     */
    public static AlgebraElement mul(AlgebraElement left, AlgebraElement right) {
	return left.mul(right);
    }

    /**
     * Algebra Division von 2 Elementen
     * 
     * @param left: linkes Element
     * @param right: rechtes Element
     * @return Dividiert left mit right
     */
    public static AlgebraElement div(AlgebraElement left, AlgebraElement right) {
		// Right division left·inv(right). The order is kept because mul need not commute, so
		// inv(right)·left could give a different result.
		return left.mul(right.inv());
    }
	
    /**
     * Algebra Addition von 2 Elementen
     * 
     * @param left: linkes Element
     * @param right: rechtes Element
     * @return Summe
     */
    public static AlgebraElement add(AlgebraElement left, AlgebraElement right) {
	return left.plus(right);
    }

    /**
     * Algebra Subtraktion von 2 Elementen
     * 
     * @param left: linkes Element
     * @param right: rechtes Element
     * @return Differenz
     */
    public static AlgebraElement sub(AlgebraElement left, AlgebraElement right) {
	return left.plus(right.neg());
    }

    public static AlgebraElement vectorIn(AlgebraElement[] left, AlgebraElement[] right) {
	return null;
    }

    /**
     * Vektor Produkt von 2 Vektoren
     * 
     * @param left
     * @param right
     * @return
     */
    public static AlgebraElement[] vectorEx(AlgebraElement[] left, AlgebraElement[] right) {
	// Defined only for 3-component vectors, using the usual cyclic formula. Example:
	// (1,0,0)×(0,1,0) = (0,0,1).
	if (left.length == 3 && right.length == 3) {
	    AlgebraElement[] ret = new AlgebraElement[3];
	    ret[0] = Algebra.sub(Algebra.mul(left[1],right[2]),Algebra.mul(left[2],right[1]));
	    ret[1] = Algebra.sub(Algebra.mul(left[2],right[0]),Algebra.mul(left[0],right[2]));
	    ret[2] = Algebra.sub(Algebra.mul(left[0],right[1]),Algebra.mul(left[1],right[0]));
	    return ret;
	} else {
	    throw new RuntimeException("Ex Produkt ist nicht definiert !!");
	}
    }

    /**
     * Skalarmultiplikation einer Matrix
     * 
     * @param left: Skalar
     * @param right: Matrix, die multipliziert wird
     * @return
     */
    public static AlgebraElement[][] prodSkalarMatrix(AlgebraElement left, AlgebraElement[][] right) {

	AlgebraElement[][] ret = new AlgebraElement[getZeilen(right)][getSpalten(right)];

	for (int z = 0; z < getZeilen(right); z++) {
	    for (int s = 0; s < getSpalten(right); s++) {
		// The scalar stays on the left of each product, while prodMatrixSkalar keeps it on the
		// right; this matters when mul does not commute.
		ret[z][s] = left.mul(right[z][s]);
	    }
	}

	return ret;
    }

    /**
     * Skalarmultiplikation einer Matrix
     * 
     * @param left: Matrix, die multipliziert wird
     * @param right: Skalar
     * @return
     */
    public static AlgebraElement[][] prodMatrixSkalar(AlgebraElement[][] left, AlgebraElement right) {
	AlgebraElement[][] ret = new AlgebraElement[getZeilen(left)][getSpalten(left)];
	for (int z = 0; z < getZeilen(left); z++) {
	    for (int s = 0; s < getSpalten(left); s++) {
		ret[z][s] = left[z][s].mul(right);
	    }
	}
	return ret;
    }

    /**
     * Vektor-Matrixmultiplikation
     * @param left
     * @param right
     * @return
     */
    public static AlgebraElement[] prodVektorMatrix(AlgebraElement[] left, AlgebraElement[][] right) {

	if (left.length != getZeilen(right))
	    throw new RuntimeException("Die Dimension passt nicht zusammen!!");
	// With zero rows the same array is returned, not a new one.
	if (left.length == 0)
	    return left;

	AlgebraElement[] ret = new AlgebraElement[getSpalten(right)];

	for (int s = 0; s < getSpalten(right); s++) {
	    // The sum starts from the row-0 term instead of a NULL element, so no zero of the algebra
	    // is needed; the empty case is handled above.
	    AlgebraElement x = left[0].mul(right[0][s]);
	    for (int z = 1; z < getZeilen(right); z++) {
		x = Algebra.add(x,left[z].mul(right[z][s]));
	    }
	    ret[s] = x;
	}

	return ret;
    }

    /**
     * Matrix-Vektormultiplikation
     * @param left
     * @param right
     * @return
     */
    public static AlgebraElement[] prodMatrixVector(AlgebraElement[][] left, AlgebraElement[] right) {

	if (right.length != getSpalten(left))
	    throw new RuntimeException("Die Dimension passt nicht zusammen!!");
	// With zero columns the same array is returned, not a new one.
	if (right.length == 0)
	    return right;

	AlgebraElement[] ret = new AlgebraElement[getZeilen(left)];

	for (int z = 0; z < getZeilen(left); z++) {
	    AlgebraElement x = left[z][0].mul(right[0]);
	    for (int s = 1; s < getSpalten(left); s++) {
		x = Algebra.add( x,left[z][s].mul(right[s]));
	    }
	    ret[z] = x;
	}

	return ret;
    }

    /**
     * Multiplikation von einer Matrix mit einer Matrix
     * @param left
     * @param right
     * @return
     */
    public static AlgebraElement[][] prodMatrixMatrix(AlgebraElement[][] left, AlgebraElement[][] right) {
	if (getZeilen(right) != getSpalten(left))
	    throw new RuntimeException("Die Dimension passt nicht zusammen!!");
	// The dot products start from index 0, so an inner dimension of 0 has no first term and is
	// rejected.
	if (getSpalten(left) == 0)
	    throw new RuntimeException("Die Dimension 0 ist nicht erlaubt bei einer Matrixmultiplikation!!");

	AlgebraElement[][] ret = new AlgebraElement[getZeilen(left)][getSpalten(right)];

	for (int z = 0; z < getZeilen(left); z++) {
	    for (int s = 0; s < getSpalten(right); s++) {
		AlgebraElement x = left[z][0].mul(right[0][s]);
		for (int i = 1; i < getSpalten(left); i++) {
		    x = Algebra.add( x,left[z][i].mul(right[i][s]));
		}
		ret[z][s] = x;
	    }
	}
	return ret;
    }
    
    public static AlgebraElement[][] toZeilenVektor(AlgebraElement[] left) {
    	AlgebraElement[][] ret = new AlgebraElement[1][left.length];
    	for (int s = 0; s < left.length; s++) {
			try {
				// Each element is cloned, so the 1×n matrix is independent of the input vector.
				ret[0][s] = left[s].clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException("Clone wird von "+left[s] + " nicht unterstützt -> Abbruch");
			}
		}
    	return ret;
    }
    
    public static AlgebraElement[][] toSpaltenVektor(AlgebraElement[] left) {
    	AlgebraElement[][] ret = new AlgebraElement[left.length][1];
    	for (int z = 0; z < left.length; z++) {
    		try {
				ret[z][0] = left[z].clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException("Clone wird von "+left[z] + " nicht unterstützt -> Abbruch");
			}
		}
    	return ret;
    }
    
    /**
     * Erzeugt einen neuen Vektor mit den angegebenen Komponenten
     * @param left
     * @return
     */
    public static AlgebraElement[] newVector(AlgebraElement...left) {
    	// The varargs array is copied element by element, so the returned vector shares no element
    	// with the arguments.
    	return clone(left);
    }
        
    /**
     * Prüft ob eine Matix quadratisch ist
     * @param M
     * @return
     */
    public static boolean isQuadratisch(AlgebraElement[][] M) {
    	return (getZeilen(M) == getSpalten(M));
    }
           
    /**
     * Prüft ob die Matix einen Zeilenvektor beschreibt
     * @param M
     * @return
     */
    public static boolean isZeilenVector(AlgebraElement[][] M) {
    	return (getZeilen(M) == 1);
    }
    
    /**
     * Prüft ob die Matix einen Spaltenvektor beschreibt
     * @param M
     * @return
     */
    public static boolean isSpaltenVector(AlgebraElement[][] M) {
    	return (getSpalten(M) == 1);
    }
    
    /**
     * Anzahl der Spalten einer Matrix
     * @param M
     * @return
     */
    public static int getSpalten(AlgebraElement[][] M) {
    	// Reads row 0 only, so the matrix needs at least one row and all rows are taken to be as
    	// long as the first.
    	return M[0].length; 
    }

    /**
     * Anzahl der Zeilen einer Matrix
     * @param M
     * @return
     */
    public static int getZeilen(AlgebraElement[][] M) {
    	return M.length; 
    }
    
    /**
     * Erzeugt einen Sicheren Klon von einem Vektor
     * @param M
     * @return
     */
    public static AlgebraElement[] clone(AlgebraElement[] M) {
    	AlgebraElement[] ret = new AlgebraElement[M.length];
    	for (int i=0;i<M.length;i++) {
    		try {
				ret[i] = M[i].clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException("Clone wird von "+M[i] + " nicht unterstützt -> Abbruch");
			}
    	}
        return ret;
    }
  
    /**
     * Erzeugt einen Sicheren Klon von einer Matrix
     * @param M
     * @return
     */
    public static AlgebraElement[][] clone(AlgebraElement[][] M) {
    	AlgebraElement[][] ret = new AlgebraElement[Algebra.getZeilen(M)][Algebra.getSpalten(M)];
    	for (int z=0;z<Algebra.getZeilen(M);z++) {
	    	for (int s=0;s<Algebra.getSpalten(M);s++) {
	    		try {
					ret[z][s] = M[z][s].clone();
				} catch (CloneNotSupportedException e) {
					throw new RuntimeException("Clone wird von "+M[z][s] + " nicht unterstützt -> Abbruch");
				}
			}
    	}
        return ret;
    }
        
    // ---------------------------------------------------------------------------------------
    // Funktionen für Matriken 
    // ---------------------------------------------------------------------------------------

    
    /**
     * Prüft ob die Matrix der #Einheitsmatrix in dieser Algebra entspricht
     * @param M
     * @return
     */
    public static boolean isEins(AlgebraElement[][] M) {
    	if (Algebra.getZeilen(M) != Algebra.getSpalten(M)) return false;
    	// An empty matrix is never the identity.
    	if (Algebra.getZeilen(M) < 1) return false;
    	
		for (int z=0;z<Algebra.getZeilen(M);z++) {
	    	for (int s=0;s<Algebra.getSpalten(M);s++) {
	    		if (z==s) {
	    			if (!M[z][s].isEins()) return false;
				} else {
					if (!M[z][s].isNull()) return false;
				}
	    	}
		}
		return true;
    }
    
    /**
     * Prüft ob die Matrix der #Nullmatrix in dieser Algebra entspricht
     * @param M
     * @return
     */
    public static boolean isNull(AlgebraElement[][] M) {
		// A matrix with no rows passes as a null matrix, since the outer loop does not run.
		for (int z=0;z<Algebra.getZeilen(M);z++) {
	    	for (int s=0;s<Algebra.getSpalten(M);s++) {
	    		if (!M[z][s].isNull()) return false;
	    	}
		}
		return true;
    }

    /**
     * Gaus Algorithmus um A.x = B zu lösen
     * A ist eine quadratische Matrix die mit .x mutlipliziert wird
     * Alle Elemente aus Algebra sind erlaubt
     * die Einträge in B werden so verändert, dass x gelöst wird
     * @param Basis
     * @param Erweiterung
     * @return
     */
    public static AlgebraElement[][] gauss(AlgebraElement[][] Basis, AlgebraElement[][] Erweiterung) {
    	// Both inputs are cloned element by element, so the caller's arrays and elements stay
    	// unchanged.
    	AlgebraElement[][] A = Algebra.clone(Basis);
    	AlgebraElement[][] B = Algebra.clone(Erweiterung);
    	
    	if (!isQuadratisch(A))							throw new RuntimeException("Gauss nur mit quadratischen Basismatrix verwendbar!");
    	if (getZeilen(A) != getZeilen(B))				throw new RuntimeException("Erweiterung der Matrix hat falsche Dimension!");
    	
    	int dim = getZeilen(A);
    	for (int z=0;z<dim;z++) {
    		// isNull is the only pivot test, so any element it does not report as null is used as
    		// the pivot and inverted.
    		if (A[z][z].isNull()) {
    			// Da das Element zu 0 ist -> Wir müssen eine Linearkombination der Matrixzeilen finden,
    			// so dass dieses Elemente ungleich 0 ist.
    			int fz=-1;
    			for (int z1=z+1;z1<dim;z1++) {
    				if (!A[z1][z].isNull()) {
    					// diese Zeile brauchen wir für einen Austausch
    					fz = z1;
    					// Setting z1 to dim ends the search at the first row below z with a
    					// nonzero entry in column z.
    					z1 = dim; 
    				}
    			}
    			if (fz == -1) {
    				// keine Zeile gefunden, wo das Element nicht 0 ist -> Matrix ist singulär
    				throw new RuntimeException("singuläre Matrix - Gauss ist nicht anwendbar!");
    			} else {
    				// Vektor z bekommt einen anderen Faktor * Vektor z fz dazu
    				AlgebraElement fakt = A[fz][z].inv();
        			// Elemente in dei Zeile z addieren
    				for (int s=z;s<getSpalten(A);s++) {
    					// Row fz has a nonzero entry in column z, so adding it scaled by its
    					// inverse turns A[z][z] into 0 + 1 = EINS. The pivot then needs no further
    					// division, and row z now carries row fz's contribution. Columns left of z
    					// are already zero in both rows, so the loop starts at z.
    					A[z][s] = A[z][s].plus(A[fz][s].mul(fakt));
    				}
    				// Änderungen in der Erweiterten Matrix durchführen
    				for (int s=0;s<getSpalten(B);s++) {
    					B[z][s] = B[z][s].plus(B[fz][s].mul(fakt));
    				}
    			}  			
    		} else {
    			// Die Zeile z dividieren, damit das Element zu 1 wird
    			AlgebraElement fakt = A[z][z].inv();    		
	    		// Division der Zeile z, damit das Element zu 1 wird
				for (int s=z;s<getSpalten(A);s++) {
					A[z][s]=A[z][s].mul(fakt);
				}
				// Änderungen in der Erweiterten Matrix durchführen
				for (int s=0;s<getSpalten(B);s++) {
					B[z][s]=B[z][s].mul(fakt);
				}    	        	        	
    		}
    		  	        
	    	// Nullen unter dem Diagonalelement erzeugen ___________________________________________
	    	for (int z1=z+1;z1<dim;z1++) {
	    		// A[z][z] is EINS at this point, so subtracting row z times A[z1][z] clears column
	    		// z in row z1. Rows that are already zero there are skipped.
	    		if (!A[z1][z].isNull()) {
	    			AlgebraElement fakt = A[z1][z];
	    			for (int s=z;s<getSpalten(A);s++) {
	    				A[z1][s]=Algebra.sub(A[z1][s], A[z][s].mul(fakt));
	    			}
	    			// Änderungen in der Erweiterten Matrix durchführen
	    			for (int s=0;s<getSpalten(B);s++) {
	    				B[z1][s]=Algebra.sub(B[z1][s], B[z][s].mul(fakt));
	    				
	    			}    	        	        	
	    		}
	    	}
    	}
   	        
    	// Nullen über dem Diagonalelement erzeugen ____________________________________________
    	for (int z = dim-1;z>=0;z--) {
	    	// Back substitution runs from the last row upward. Row z has EINS at z and zeros
	    	// elsewhere in the columns already handled, so subtracting it times A[z1][z] clears
	    	// column z above the diagonal.
	    	for (int z1=z-1;z1>=0;z1--) {
    			AlgebraElement fakt = A[z1][z];
    			for (int s=z;s<getSpalten(A);s++) {
    				A[z1][s]=Algebra.sub(A[z1][s],A[z][s].mul(fakt));
    			}
    			// Änderungen in der Erweiterten Matrix durchführen
    			for (int s=0;s<getSpalten(B);s++) {
    				B[z1][s]=Algebra.sub(B[z1][s],B[z][s].mul(fakt));
    			}    	        	        	
	    	}
    	}
    	
    	// A is now the identity, so B holds the solution x column by column. Example: A=[[2]] and
    	// B=[[4]] give fakt = 1/2 and B = [[2]].
    	return B;
    }
        
    /**
     * Berechnet die Inverse Matrix
     * @param M die Matrix, von der die Inverse bestimmt werden soll
     * @return
     */
    public static AlgebraElement[][] invMatrix(AlgebraElement[][] M) {
        //gaus algorithm M X = Einheit ergibt inv M
    	if (!Algebra.isQuadratisch(M) || Algebra.getZeilen(M)<=0) {
    		throw new RuntimeException("Matrix kann nicht invertiert werden, da sie nicht quadratisch ist!!");
        } else {
        	// Solving M·X = E, with the identity built from the type of M[0][0], makes the
        	// returned extension the inverse of M.
        	return Algebra.gauss(M, M[0][0].newEinheitsMatrix(M.length));
        }
    }

    // ############################################### determinante ##################################
    
    /**
     * Subdeterminante an der Stelle (zeile,spalte)
     * @param M: Matrix von der eine Subdeterminante gebildet werden soll
     * @param zeile: die zu streichende Zeile(0..n-1)
     * @param spalte: die zu streichende Spalte(0..n-1)
     * @return
     */
    public static AlgebraElement subdeterminante(AlgebraElement[][] M, int zeile, int spalte) {
        // Requires M to be square with at least 2 rows; a 1×1 input yields an empty minor, which
        // determinante rejects.
        AlgebraElement[][] ret = new AlgebraElement[M.length-1][M.length-1];
        for (int z=0;z<M.length;z++)
            for (int s=0;s<M.length;s++)
                if ( (z!=zeile) && (s!=spalte) ) {
                    int nz = z;
                    int ns = s;
                    // Indices past the removed row or column shift down by one. Example: in a 3×3
                    // matrix without row 1 and column 0, M[2][2] lands at ret[1][1].
                    if ( z>zeile ) nz--;
                    if ( s>spalte ) ns--;
                    // The elements are shared with M, not cloned.
                    ret[nz][ns] =  M[z][s];
                }
        return determinante(ret);
    }

    /**
     * Determinant der Matrix M
     * Diese Methode verwendet den Algorithmus der Entwicklung nach der 1. Zeile
     * @param M
     * @return
     */
    public static AlgebraElement determinante(AlgebraElement[][] M) {
        /* Test auf quadratisch */
    	if (M.length == 0)
    		throw new RuntimeException("Die Determinante kann nur von einer Matrix bestimmt werden!!");
    	for (AlgebraElement[] row:M) {
    		if (row.length != M.length) {
                throw new RuntimeException("Die Determinante kann nur von einer quadratischen Matrix bestimmt werden!!");
            }
    	}
        
        /* 1 Feld */
        if (M.length==1) return M[0][0];
        
        /* 2 Felder */
        if (M.length==2) return Algebra.add(Algebra.mul(M[0][0], M[1][1]),Algebra.mul(M[0][1], M[1][0]).neg());
    
        /* Mehr Elemente -> entwickeln nach 1. Zeile */
        AlgebraElement ret=null;
        final int z = 0;
        for (int s=0; s<M.length; s++) {
        	// Laplace expansion along row 0 with sign (-1)^(0+s), i.e. +,-,+,... Each step
        	// recurses on an (n-1)×(n-1) minor, so the work grows like n!.
        	AlgebraElement term = Algebra.mul(M[z][s],subdeterminante(M, z, s));
            if ((z+s)%2 == 1) term = term.neg();
            // For n >= 3 the loop runs at least once, so ret is never null on return.
            if (ret==null) ret = term;
            else           ret = Algebra.add(ret, term);
        }
        return ret;
    }
    /**
     * Gaus Algorithmus um A.x = B zu lösen
     * A ist eine quadratische Matrix die mit .x mutlipliziert wird
     * Alle Elemente aus Algebra sind erlaubt
     * die Einträge in B werden so verändert, dass x gelöst wird
     * @param Basis
     * @param Erweiterung
     * @return
     */
    public static AlgebraElement[][] gauss(AlgebraElement[][] Basis, AlgebraElement[] Erweiterung) {
    	// The vector becomes a cloned n×1 column, so the result is an n×1 matrix holding x.
    	return gauss(Basis, Algebra.toSpaltenVektor(Erweiterung));
    }



}
