package cmb;

public class SdkInitializer {
}
