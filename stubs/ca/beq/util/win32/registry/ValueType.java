/*
 * Stand-in for the Windows registry library (ca.beq.util.win32.registry, jRegistryKey).
 * The value types the project writes: string values only.
 */
package ca.beq.util.win32.registry;

public final class ValueType {
	public static final ValueType REG_SZ = new ValueType();

	private ValueType() {
	}
}
