package cmb;

public class HomeItem {
}
