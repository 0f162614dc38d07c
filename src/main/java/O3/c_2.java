package O3;

/**
 * Style of the markers of single readings: the colour of their outline.
 */
public class c_2 {
    public int strokeColor;

    public c_2(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
