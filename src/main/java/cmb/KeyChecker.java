package cmb;

public class KeyChecker {
}
