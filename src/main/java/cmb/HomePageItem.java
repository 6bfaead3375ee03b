package cmb;

public class HomePageItem {
}
