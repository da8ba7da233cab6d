/*
 * Draws a line chart of one or more y series against a shared x series onto a Graphics2D of any
 * size. The constructor fixes the data ranges: the combined minimum and maximum over all y series,
 * and those of x. paint derives the linear pixel mapping from those ranges and the current width
 * and height. It then draws axes, zero lines, min/max labels and grid lines, one colored polyline
 * per series, the title and the legend. xP and yP depend on the mapping fields, so they are valid
 * only after paint has set ky, dy, kx and dx.
 */
package at.letto.math.csv;

import at.letto.math.awt.AwtPaintable;
import at.letto.math.awt.AwtText;
import at.letto.math.awt.GO;
import at.letto.math.calculate.CalcDouble;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

public class PaintableXyPlot implements AwtPaintable {
    private final CalcVectorAnalyse x;
    private final CalcVectorAnalyse[] y;
    private final String name;
    private final String legendX;
    /**
     * Data ranges: the y range spans all series together, so every series shares one vertical
     * scale.
     */
    double ymax,ymin,xmax,xmin;
    private double ky,dy,kx,dx;
    /**
     * Series colors. The twelve colors repeat through color(i), so series 12 is drawn red again.
     */
    private Color[] color = new Color[]{Color.red, Color.blue, Color.green, Color.magenta, Color.black, Color.orange, Color.cyan, Color.gray, Color.pink, Color.yellow, Color.darkGray, Color.lightGray};

    private Color color(int i) { return color[i%color.length]; }

    public PaintableXyPlot(String name, String legendX, CalcVectorAnalyse x, CalcVectorAnalyse... y) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.legendX = legendX;
        // An empty y array is rejected only after the fields are assigned; otherwise y[0] below
        // would fail anyway.
        if (y.length==0) throw new RuntimeException("y-Werte nicht vorhanden!!");
        ymax = y[0].getMax();
        ymin = y[0].getMin();
        for (int i=1; i < y.length; i++) {
            ymax = Double.max(ymax,y[i].getMax());
            ymin = Double.min(ymin,y[i].getMin());
        }
        xmax = x.getMax();
        xmin = x.getMin();
    }

    private int yP(double y) { return (int) (ky * y + dy); }
    private int xP(double x) { return (int) (kx * x + dx); }

    @Override
    public void paint(Graphics2D g, int width, int height) {
        int size = height/40;
        g.setColor(Color.black);
        GO.drawArrow(g, width/20,height*19/20, width/20,height/40);
        GO.drawArrow(g, width/20,height*19/20, width*39/40,height*19/20);
        // ymax maps to height/20 and ymin to 19*height/20. For example, height 400 with a y range
        // of 0..10 gives ky=(20-380)/10=-36 and dy=380, so yP(0)=380 and yP(10)=20. With equal
        // ymin and ymax the divisor becomes 1 to avoid dividing by zero.
        ky = (height/20.0 - height*19.0/20.0) / (ymax > ymin ? ymax-ymin : 1.0);
        dy = height/20.0 - ky*ymax;
        // xmin maps to width/20 and xmax to 19*width/20. For example, width 400 with an x range of
        // 0..10 gives kx=(20-380)/(0-10)=36 and dx=20, so xP(10)=380. With equal xmin and xmax the
        // divisor becomes -1.
        kx = (width/20.0 - width*19.0/20.0) / (xmax > xmin ? xmin-xmax : -1.0);
        dx = width/20.0 - kx*xmin;
        g.setColor(Color.blue);
        g.drawLine(width/20,yP(0),width*19/20,yP(0));
        g.drawLine(xP(0),height*19/20,xP(0),height/20);
        AwtText.printText(g,width*1/40,yP(0), 0, size, "0", AwtText.HPOSITION.RIGHT, AwtText.VPOSITION.CENTER,false,null);
        AwtText.printText(g,xP(0),height*39/40, 0, size, "0", AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,null);
        // The xmin label is drawn only when it lies more than width/40 pixels from the "0" label,
        // so the two do not overlap. Its grid line is skipped when it would fall on or left of the
        // y axis.
        if (Math.abs(xP(0)-xP(xmin)) > width/40) {
            if (xP(xmin) > width/20+1) {
                g.setColor(Color.lightGray);
                g.drawLine(xP(xmin),height*2/20,xP(xmin),height*18/20);
            }
            g.setColor(Color.blue);
            AwtText.printFormel(g, xP(xmin),height*39/40, 0, size, "" + new CalcDouble(xmin).toTex(), AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,null);
        }
        if (Math.abs(xP(0)-xP(xmax)) > width/40) {
            if (xP(xmax) > width/20+1) {
                g.setColor(Color.lightGray);
                g.drawLine(xP(xmax),height*2/20,xP(xmax),height*18/20);
            }
            g.setColor(Color.blue);
            AwtText.printFormel(g, xP(xmax),height*39/40, 0, size, "" + new CalcDouble(xmax).toTex(), AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,null);
        }
        if (Math.abs(yP(0)-yP(ymin)) > height/40) {
            // In screen coordinates y grows downward, so this check keeps the ymin grid line above
            // the x axis.
            if (yP(ymin) < height*19/20-1) {
                g.setColor(Color.lightGray);
                g.drawLine(width*3/20,yP(ymin),width*18/20,yP(ymin));
            }
            g.setColor(Color.blue);
            AwtText.printFormel(g, width*1/40,yP(ymin), 0, size, "" + new CalcDouble(ymin).toTex(), AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,null);
        }
        if (Math.abs(yP(0)-yP(ymax)) > height/40) {
            if (yP(ymax) < height*19/20-1) {
                g.setColor(Color.lightGray);
                g.drawLine(width*3/20,yP(ymax),width*18/20,yP(ymax));
            }
            g.setColor(Color.blue);
            AwtText.printFormel(g, width*1/40,yP(ymax), 0, size, "" + new CalcDouble(ymax).toTex(), AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,null);
        }

        for (int nr=0; nr < y.length; nr++) {
            g.setColor(color(nr));
            Vector<Integer> lx = new Vector<>();
            Vector<Integer> ly = new Vector<>();
            // A point is kept only if both coordinates exist and are not NaN, and indices beyond
            // the y series' length are ignored. Gaps are therefore bridged by a straight segment
            // rather than by breaking the line.
            for (int i=0; i < x.getWerte().size(); i++) {
                if (i < y[nr].getWerte().size()) {
                    if (x.getWerte().get(i) != null && y[nr].getWerte().get(i) != null && !Double.isNaN(x.getWerte().get(i)) && !Double.isNaN(y[nr].getWerte().get(i))) {
                        lx.add(xP(x.getWerte().get(i)));
                        ly.add(yP(y[nr].getWerte().get(i)));
                    }
                }
            }
            int n = lx.size();
            int[] ax = new int[n];
            int[] ay = new int[n];
            for (int i=0; i<n; i++) {
                ax[i] = lx.get(i);
                ay[i] = ly.get(i);
            }
            // With no valid points, n is 0 and nothing is drawn for this series.
            g.drawPolyline(ax, ay, n);
        }

        g.setColor(Color.black);
        AwtText.printText(g,width/2,height/40, 0.1, height/30, name, AwtText.HPOSITION.CENTER, AwtText.VPOSITION.CENTER,false,Color.white);
        g.setColor(Color.blue);
        AwtText.printText(g,width,height*37/40, 0, size, legendX, AwtText.HPOSITION.RIGHT, AwtText.VPOSITION.CENTER,false,null);
        g.setColor(Color.red);
        if (x.getEinheitTex().length() > 0)
            AwtText.printFormel(g,
                                width,height*39/40, 0, size, x.getEinheitTex(), AwtText.HPOSITION.RIGHT, AwtText.VPOSITION.CENTER,false,null);
        if (y.length==1) {
            g.setColor(Color.blue);
            AwtText.printText(g,width*3/44,height/40, 0, size, y[0].getName(), AwtText.HPOSITION.LEFT, AwtText.VPOSITION.CENTER,false,null);
            g.setColor(Color.red);
            if (y[0].getEinheitTex().length() > 0)
                AwtText.printFormel(g,
                                    width*3/40,height*2/40, 0, size, y[0].getEinheitTex(), AwtText.HPOSITION.LEFT, AwtText.VPOSITION.CENTER,false,null);
        }
        else {
            // The legend box width comes from the widest name (w) and the widest unit (we). Rows
            // are spaced 1.2*size apart, starting at size.
            int w=0,we=0;
            for (CalcVectorAnalyse y1 : y) {
                w = Integer.max(AwtText.getBoundsText(g,size, y1.getName())[0],w);
                we = Integer.max(AwtText.getBoundsFormel(g,size, y1.getEinheitTex())[0],we);
            }
            int xb = width*3/44;
            g.setColor(Color.white);
            g.fillRect(xb, size/2, w+we+size/3, size*y.length*12/10 + size/2);
            for (int i=0; i<y.length; i++) {
                int yb = size+size*i*12/10;
                g.setColor(color(i));
                AwtText.printText(g,xb,yb, 0, size, y[i].getName(), AwtText.HPOSITION.LEFT, AwtText.VPOSITION.CENTER,false,null);
                if (y[0].getEinheitTex().length() > 0) {
                    g.setColor(Color.black);
                    // A short slanted stroke separates each name from its unit.
                    g.drawLine(xb+w+size/4,yb+size/2,xb+w+size/4+size/8,yb-size/2);
                    g.setColor(color(i));
                    AwtText.printFormel(g,
                                        xb+w+size/3,yb, 0, size, y[i].getEinheitTex(), AwtText.HPOSITION.LEFT, AwtText.VPOSITION.CENTER,false,null);
                }
            }
        }
    }


}
