package cmb;

public class Navigator {
}
