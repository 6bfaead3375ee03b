package cmb;

public class FavoriteAdapter {
}
