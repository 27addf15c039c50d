package com.misarel.everisk.util.reflect;

import android.content.Context;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fluent reflection. Reflect.on(Class or class name) reaches static members, Reflect.on(Object)
 * reaches instance members. Members are looked up by name in the class and its superclasses,
 * private ones included. Every failure is thrown as the unchecked ReflectException.
 */
public class Reflect {
	private final Object object;
	private final boolean isClass;

	private Reflect(Object object, boolean isClass) {
		this.object = object;
		this.isClass = isClass;
	}

	public static Reflect on(String name) {
		try {
			return on(Class.forName(name));
		} catch (Throwable e) {
			throw new ReflectException(e);
		}
	}

	public static Reflect on(Class<?> clazz) {
		return new Reflect(clazz, true);
	}

	public static Reflect on(Object object) {
		return new Reflect(object, false);
	}

	public static boolean hasClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Android P and later block hidden APIs. VMRuntime.setHiddenApiExemptions is reached through
	 * reflection on Class itself (the caller is then the system), exempting every signature ("L").
	 * Does nothing where VMRuntime does not exist.
	 */
	public static void passAllApis(Context context) {
		try {
			Method forName = Class.class.getDeclaredMethod("forName", String.class);
			Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
			Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
			Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, new Object[]{"getRuntime", null});
			Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
			Object vmRuntime = getRuntime.invoke(null);
			setHiddenApiExemptions.invoke(vmRuntime, new Object[]{new String[]{"L"}});
		} catch (Throwable e) {
			// not Android, or already blocked: nothing to pass
		}
	}

	public boolean hasMethods(String name) {
		for (Class<?> t = type(); t != null; t = t.getSuperclass()) {
			for (Method method : t.getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasFields(String name) {
		try {
			findField(name);
			return true;
		} catch (ReflectException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T get() {
		return (T) object;
	}

	public Reflect field(String name) {
		try {
			Field field = findField(name);
			return on(field.get(target(field.getModifiers())));
		} catch (ReflectException e) {
			throw e;
		} catch (Throwable e) {
			throw new ReflectException(e);
		}
	}

	public Reflect set(String name, Object value) {
		try {
			Field field = findField(name);
			if (Modifier.isFinal(field.getModifiers())) {
				throw new ReflectException("final field " + name);
			}
			field.set(target(field.getModifiers()), value);
			return this;
		} catch (ReflectException e) {
			throw e;
		} catch (Throwable e) {
			throw new ReflectException(e);
		}
	}

	public Reflect call(String name, Object... args) {
		if (args == null) {
			args = new Object[0];
		}
		Method method = findMethod(name, args);
		try {
			return on(method.invoke(target(method.getModifiers()), args));
		} catch (Throwable e) {
			throw new ReflectException(e);
		}
	}

	private Class<?> type() {
		if (isClass) {
			return (Class<?>) object;
		}
		if (object == null) {
			throw new ReflectException("null object");
		}
		return object.getClass();
	}

	private Object target(int modifiers) {
		if (Modifier.isStatic(modifiers)) {
			return null;
		}
		if (isClass) {
			throw new ReflectException("instance member on a class");
		}
		return object;
	}

	private Field findField(String name) {
		for (Class<?> t = type(); t != null; t = t.getSuperclass()) {
			try {
				return accessible(t.getDeclaredField(name));
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new ReflectException("no field " + name + " in " + type().getName());
	}

	/**
	 * The first method of that name whose parameters take the arguments (null fits any object,
	 * a boxed value fits its primitive).
	 */
	private Method findMethod(String name, Object[] args) {
		for (Class<?> t = type(); t != null; t = t.getSuperclass()) {
			for (Method method : t.getDeclaredMethods()) {
				if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
					return accessible(method);
				}
			}
		}
		throw new ReflectException("no method " + name + " in " + type().getName() + " for " + args.length + " args");
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null ? types[i].isPrimitive() : !wrapper(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrapper(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}

	private static <T extends AccessibleObject> T accessible(T member) {
		try {
			member.setAccessible(true);
		} catch (RuntimeException e) {
			// a closed module: public members still work, others fail when used
		}
		return member;
	}
}
