package cmb;

public class IconResolver {
}
