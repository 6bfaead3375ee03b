package cmb;

public class PersonIcons {
}
