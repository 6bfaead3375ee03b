package cmb;

public class Base64Helper {
}
