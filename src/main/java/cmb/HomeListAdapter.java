package cmb;

public class HomeListAdapter {
}
