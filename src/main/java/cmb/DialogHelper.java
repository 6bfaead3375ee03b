package cmb;

public class DialogHelper {
}
