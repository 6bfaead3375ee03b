package cmb;

public class GridTouchHandler {
}
