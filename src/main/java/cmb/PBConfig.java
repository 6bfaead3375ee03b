package cmb;

public class PBConfig {
}
