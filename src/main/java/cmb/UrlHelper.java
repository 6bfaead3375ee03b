package cmb;

public class UrlHelper {
}
