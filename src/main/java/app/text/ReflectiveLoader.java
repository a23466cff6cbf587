/*
 * Loads a class by name and creates one instance of it. Each factory call is served by calling a
 * named public method on that instance with one string argument, and failures become
 * CodecException.
 */
package app.text;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

public class ReflectiveLoader extends EngineFactory {
	
	public String className = "";
	public Object target = null;
	
	/**
	 * The class needs an accessible no-argument constructor; failures to load or create it
	 * propagate as checked exceptions.
	 */
	public ReflectiveLoader (String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class<?> cls = Class.forName(name);
		target = cls.newInstance();
		className = name;
	}

	/**
	 * Wraps any failure in a CodecException whose message includes what kind of object was wanted
	 * and the string asked for. SneakyThrows lets it throw without a throws clause.
	 */
	@SneakyThrows
	public static Object invokeStringMethod (Object target, String method, String s, String what) {
		try {
			return invokeMethod(target, method, new Object[] { s });
		} catch (Exception e) {
			throw new CodecException (
					Strings.joinInts3(3213, 29, 100) + 
					what + " \"" + s + 
					Strings.joinInts3(3242, 3, 22) +
					AppException.messageOf(e));
		}
	}

	/**
	 * Parameter types come from the arguments' runtime classes, so a String argument finds only a
	 * method declared with String, not one taking Object. A null argument or a missing method ends
	 * in a CodecException built with the method name.
	 */
	public static Object invokeMethod (Object target, String method, Object[] args) throws CodecException {
		try {
			Class<?>[] types = new Class[0];
			if (args != null) {
				types = new Class<?>[args.length];
				for (int i = 0; i < args.length; i++)
					types[i] = args[i].getClass();
			}
			Class<?> cls = target.getClass();
			Method m = cls.getMethod(method, types);
			return m.invoke(target, args);
		} catch (Exception e) {
			throw new CodecException (
					StringBuilderUtil.appendCode(3188, 25, 82,
							StringBuilderUtil.appendCodeAndString(3165, 23, 101, new StringBuilder(), method)));
		}
	}
	
	@Override
	public String getName() { return className; }

	@Override
	public StreamWriter createStream(String alg) {
		return (StreamWriter) invokeStringMethod(target, Strings.joinInts3(3415, 16, 98), alg, Strings.joinInts3(3431, 14, 8));
	}

	@Override
	public StreamWriter createEncoder(String alg) {
		// If the first method call fails, this falls back to createStream with the same algorithm.
		try {
			return (StreamWriter) invokeStringMethod(target, Strings.joinInts3(3445, 16, 3), alg, Strings.joinInts3(3461, 18, 1));
		} catch (Exception e) {
			// invokeStringMethod throws CodecException without declaring it
			if (e instanceof CodecException) return createStream(alg);
			throw e;
		}
	}

	@Override
	public BlockCipher createDecoder(String alg) {
		return (BlockCipher) invokeStringMethod(target, Strings.joinInts3(3479, 21, 78), alg, Strings.joinInts3(3500, 20, 55));
	}

	@Override
	public ArrayHolder openStore(String dbName) {
		return (ArrayHolder) invokeStringMethod(target, Strings.joinInts3(3374, 22, 51), dbName, Strings.joinInts3(3396, 19, 36));
	}

	@Override
	public ByteSink openReader(String arg) {
		return (ByteSink) invokeStringMethod(target, Strings.joinInts3(3520, 24, 4), arg, Strings.joinInts3(3544, 23, 27));
	}

	@Override
	public CipherEngine2 openWriter(String arg) {
		return (CipherEngine2) invokeStringMethod(target, Strings.joinInts3(3567, 21, 108), arg, Strings.joinInts3(3588, 19, 81));
	}

}
