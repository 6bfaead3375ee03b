package cmb;

public class PBServiceConfig {
}
