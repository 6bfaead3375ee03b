package cmb;

public class StringSplitter {
}
