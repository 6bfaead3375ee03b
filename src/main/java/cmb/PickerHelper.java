package cmb;

public class PickerHelper {
}
