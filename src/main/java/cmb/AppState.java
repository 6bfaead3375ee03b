package cmb;

public class AppState {
}
