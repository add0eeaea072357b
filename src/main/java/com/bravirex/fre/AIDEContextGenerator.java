/*
 * Turns a Java object, loaded by class name, into a native-extension context. The constructor
 * builds one instance of that class, passing itself so the object can send events, and wraps every
 * public method as an FREFunction keyed by method name. Each call converts the FREObject arguments
 * by the method's parameter types, invokes the method on the shared instance, and converts the
 * return value back. Any thrown error is returned as an FREObject string instead of a result.
 * dispatchEvent lets the wrapped object report status asynchronously.
 */
package com.bravirex.fre;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * class  AIDEContextGenerator 
 */
public class AIDEContextGenerator extends FREContext {

	/**
	 * The single object that every generated function invokes.
	 */
	final Object                classInstance;
	final Map<String, FREFunction> fnmap = new HashMap<String, FREFunction>();
	/**
	 * Constructor
	 * @param className  Name of Class to instantiate.
	 * 					 Class needs to have a constructor with parameter (AIDEContextGenerator)
	 * @throws Exception
	 */
	public AIDEContextGenerator(String className) throws Exception {

		final Class<?> clazz = Class.forName(className);

		final Class<?>[] constructorArgTypes = { AIDEContextGenerator.class };
		final Object[]    constructorArgs = { this };

		// The target class needs a public constructor taking exactly AIDEContextGenerator; if it
		// has none, getConstructor throws NoSuchMethodException out of this constructor.
		classInstance = clazz.getConstructor(constructorArgTypes).newInstance(constructorArgs);

		// getMethods also returns inherited public methods, such as those of Object, so they get
		// entries too.
		Method[] methods = clazz.getMethods();
		
		for (final Method m: methods) {
			
			boolean IS_FRE_PROXY_METHOD = true;
			if (IS_FRE_PROXY_METHOD) {

				// Captured per method so each closure converts with its own signature.
				final Class<?>[] argsType = m.getParameterTypes();
				final Class<?>   returnType = m.getReturnType();

				FREFunction function = new FREFunction() {
					public FREObject call(FREContext context, FREObject[] params) {
						FREObject result = null;

						try {
							// Marshal arguments
							Object[] args = marshalAll(params, argsType);

							// Call target function
							Object  returnValue = m.invoke(classInstance, args);
							
							// Marshal return value
							result = unmarshal(returnValue, returnType); // may return null

						} catch (Throwable t) {
							// Reflection wraps the target's exception in
							// InvocationTargetException, so the cause's message is preferred over
							// the wrapper's.
							try {
								result = FREObject.newObject(t.getCause() != null ? t.getCause().getMessage() 
																				: (t.getMessage() != null ? t.getMessage() : "Unknown AIDE error"));
							} catch (FREWrongThreadException e) {
								e.printStackTrace();
								result = null;
							}
						}

						return result;
					}
				};
				
				// Overloads share a name, so the one reached last in getMethods order replaces the
				// earlier entry.
				fnmap.put(m.getName(), function);
			}
		}
	}
	
	public void dispatchEvent(final String eventCode, final String levelCode) {
		super.dispatchStatusEventAsync(eventCode, levelCode);
	}

	public void dispose() {
	}

	public Map<String, FREFunction> getFunctions() {
		return fnmap;
	}

	/**
	 * Matches exact Class objects: only primitive boolean, String, the wrappers Integer and
	 * Double, and the two pass-through FRE types are recognized; any other type, such as int,
	 * becomes null.
	 */
	Object marshal(FREObject val, Class<?> t) throws Exception {
		return  (t == boolean.class)
								? new Boolean(val.getAsBool())
								: ((t == String.class) 
										? new String(val.getAsString())
										: ((t == Integer.class) 
												? new Integer(val.getAsInt())
												: ((t == FREBitmapData.class) 
														? val
														: ((t == FREByteArray.class) 
																? val
																: ((t == Double.class) 
																		? new Double(val.getAsDouble())
																		: null)))));
	}

	/**
	 * Null params gives a null array, which invoke accepts for a method with no parameters; extra
	 * params overrun argsType and the error is returned as a message.
	 */
	Object[] marshalAll(FREObject[] params, Class<?>[] argsType) throws Exception {
		Object[] result = null;

		if (params != null) {
			result = new Object[params.length];
			for (int idx = 0; idx < params.length; idx++) {
				result[idx] = marshal(params[idx], argsType[idx]);
			}
		}

		return result;
	}

	/**
	 * Only boolean, String and Integer returns are converted; void and every other type give null
	 * to the caller.
	 */
	FREObject unmarshal(Object val, Class<?> t) throws Exception {
		return (t == boolean.class)
					? FREObject.newObject(((Boolean) val).booleanValue())
					: ((t == String.class) 
							? FREObject.newObject((String) val): 
								((t == Integer.class)? FREObject.newObject(((Integer) val).intValue())
								: null));
	}
}
