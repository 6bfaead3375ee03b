package cmb;

public class JsResultCallback {
}
