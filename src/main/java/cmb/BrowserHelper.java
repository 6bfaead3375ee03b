package cmb;

public class BrowserHelper {
}
