package cmb;

public class AppManager {
}
