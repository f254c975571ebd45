// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.host;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/** JNDI platformy: wyszukiwanie zasobów po nazwie. */
public class Jndi implements InitialContextFactory {
	static final Map<String, Object> bindings = new HashMap<String, Object>();

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(Jndi.class.getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			if (method.getName().equals("lookup")) {
				Object bound = bindings.get(String.valueOf(args[0]));
				if (bound == null)
					throw new NameNotFoundException(String.valueOf(args[0]));
				return bound;
			}
			// Any Context method but lookup just returns null here, unlike a real naming context.
			return null;
		});
	}
}
