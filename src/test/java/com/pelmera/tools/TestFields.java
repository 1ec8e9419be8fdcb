package com.pelmera.tools;

import java.lang.reflect.Field;

/** reads a private field of the object under test */
class TestFields
{
	@SuppressWarnings("unchecked")
	static <T> T get(Object object, String name)
	{
		try
		{
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T)field.get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
