package cmb;

public class AppKeys {
}
