package cmb;

public class AppSession {
}
