package cmb;

public class AuthSession {
}
