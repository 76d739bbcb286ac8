/*
 * Pairs a key with the Class of its value, so subclasses can apply a typed value to a target
 * object; only setValue is left to them.
 */
package app.settings.typed;

/**
 * A property of type V, named by key, that can be set on an object of type T.
 */
public abstract class TypedPreference<T, V> {

	protected final Class<V> type;
	protected final String key;

	public TypedPreference(final Class<V> type, final String key) {
		// Both fields are final and protected, so subclasses read them but never change them.
		this.type = type;
		this.key = key;
	}

	/**
	 * Sets the value of the property.
	 * @param pref The object the value is applied to.
	 * @param value The property value.
	 */
	public abstract void setValue(T pref, V value);
}
