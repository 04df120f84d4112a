/*
 * Stand-in for the Windows registry library (ca.beq.util.win32.registry, jRegistryKey).
 * The registry's root keys, by their Windows names.
 */
package ca.beq.util.win32.registry;

public final class RootKey {
	public static final RootKey HKEY_CURRENT_USER = new RootKey("HKEY_CURRENT_USER");
	public static final RootKey HKEY_LOCAL_MACHINE = new RootKey("HKEY_LOCAL_MACHINE");

	private String name;

	private RootKey(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
