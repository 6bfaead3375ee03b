package cmb.pb.ui;

public class FavoriteViewPager {
}
