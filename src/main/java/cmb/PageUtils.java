package cmb;

public class PageUtils {
}
