package cmb;

public class CommandUtils {
}
