package cmb;

public class ModuleRegistry {
}
