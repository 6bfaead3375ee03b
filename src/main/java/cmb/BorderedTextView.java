package cmb;

public class BorderedTextView {
}
