package com.pelmera.stubs;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's OpenGL ES 1.0 renderer: a GL10 that accepts every call and draws
 * nothing. glGetError answers GL_NO_ERROR, glGenTextures hands out fresh names, glGetString and
 * glGetIntegerv answer plausible values. It is no GL11, so the game keeps its VBO paths off.
 */
public class GLStandIn
{
	private static final AtomicInteger NEXT_NAME = new AtomicInteger(1);
	
	/** @return a new GL10, as a new GL context gives */
	public static GL10 create()
	{
		return (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			switch (method.getName())
			{
			case "glGenTextures":
				int[] names = (int[])args[1];
				for (int i=0; i<(Integer)args[0]; i++)
					names[(Integer)args[2] + i] = NEXT_NAME.getAndIncrement();
				return null;
			case "glGetString":
				return "OpenGL ES-CM 1.0 stand-in";
			case "glGetIntegerv":
				if (args[1] instanceof int[])
					((int[])args[1])[(Integer)args[2]] = 2048;
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "GLStandIn";
			}
			Class<?> type = method.getReturnType();
			if (type == int.class) return 0;          // glGetError: GL_NO_ERROR
			if (type == boolean.class) return false;
			return null;
		});
	}
};
