package cmb;

public class ConfirmDialog {
}
