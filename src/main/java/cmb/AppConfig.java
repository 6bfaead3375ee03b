package cmb;

public class AppConfig {
}
