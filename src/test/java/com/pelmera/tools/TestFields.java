package com.pelmera.tools;

import java.lang.reflect.Field;

/** reads and writes a private field (declared in the object's class or a super class) of the object under test */
public class TestFields
{
	private static Field find(Object object, String name)
	{
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
				// look in the super class
			}
		}
		throw new AssertionError("no field " + name + " in " + object.getClass());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Object object, String name)
	{
		try
		{
			return (T)find(object, name).get(object);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}
	
	public static void set(Object object, String name, Object value) throws Exception
	{
		find(object, name).set(object, value);
	}
}
