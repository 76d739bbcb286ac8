package app.settings.typed;

public abstract class IntSetter<T> extends TypedPreference<T, Integer> {
	
	public IntSetter(final String key) {
		super(Integer.class, key);
	}
	
	/**
	 * Sets the value of the property.
	 * @param pref The object the value is applied to.
	 * @param value The property value.
	 */
	public abstract void setIntValue(T pref, int value);	
	/**
	 * Unboxes the value before delegating, so a null value throws NullPointerException.
	 */
	@Override
	public final void setValue(T pref, Integer value) {
		setIntValue(pref, value.intValue());
	}
	
}
