/*
 * Stand-in for the Windows registry library (ca.beq.util.win32.registry, jRegistryKey).
 * A named value of a registry key.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {
	private String name;
	private Object data;

	public RegistryValue(String name, ValueType type, Object data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}
}
