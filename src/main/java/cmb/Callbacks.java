package cmb;

public class Callbacks {
}
