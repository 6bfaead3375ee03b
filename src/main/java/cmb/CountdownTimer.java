package cmb;

public class CountdownTimer {
}
