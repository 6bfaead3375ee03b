package cmb;

public class PendingJsResult {
}
