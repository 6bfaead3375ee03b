package cmb;

public class FileChooser {
}
