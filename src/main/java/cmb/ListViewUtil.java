package cmb;

public class ListViewUtil {
}
