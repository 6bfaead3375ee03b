package cmb;

public class FavoriteManager {
}
