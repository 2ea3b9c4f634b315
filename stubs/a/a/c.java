/*
 * Stand-in for the outside logging library that jp.d2c.log.Logger calls (a.a.c / a.a.b_2),
 * which can't be had: gives each tag its logger, handing on to android.util.Log.
 */
package a.a;

import java.util.HashMap;
import java.util.Map;

public class c {

	private static final Map<String, b_2> loggers = new HashMap<String, b_2>();

	/** The logger of a tag. */
	public static synchronized b_2 a(String tag) {
		b_2 logger = loggers.get(tag);
		if (logger == null) {
			logger = new b_2(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}
}
