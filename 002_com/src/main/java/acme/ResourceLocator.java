package acme;

/** Finds the agent's resources (icons, splash image) on its class path. */
public class ResourceLocator {

	private static final ResourceLocator instance = new ResourceLocator();

	public static ResourceLocator getInstance() {
		return instance;
	}

	public ClassLoader getClassLoader() {
		return ResourceLocator.class.getClassLoader();
	}
}
