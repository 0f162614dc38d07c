package O3;

/**
 * Style of the cluster markers: the colour of their count text.
 */
public class e_2 {
    public int textColor;

    public e_2(int textColor) {
        this.textColor = textColor;
    }
}
