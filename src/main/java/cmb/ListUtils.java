package cmb;

public class ListUtils {
}
