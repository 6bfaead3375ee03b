package cmb;

public class StringPool {
}
