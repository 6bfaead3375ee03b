package cmb;

public class HomePageListAdapter {
}
