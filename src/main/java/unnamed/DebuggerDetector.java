/*
 * Checks once per process and throws IllegalStateException if a static method returns true. The
 * method is found by reflection, and its class and method names are built from literal prefixes
 * and decoded strings. Any reflection failure counts as false.
 */
package unnamed;

import android.util.Base64;

import java.lang.reflect.Method;

public class DebuggerDetector {
	
	private static boolean checked=false;
	
	public static void checkDebugger(Boolean debug){
		if(!checked){
			checked=true;
			boolean dl;
			try{
				String className="dal"+new String(Base64.decode("dmlrLnN5c3RlbS5WTURlYnVn", 0));
				String methodName="is"+new String(Base64.decode("RGVidWdnZXJDb25uZWN0ZWQ=", 0));
				Method method = Class.forName(className).getDeclaredMethod(methodName);
				dl = Boolean.TRUE.equals(method.invoke(null));
			}catch (Exception e){
				//couldn't determine
				dl = false;
			}
			
			if(dl){
				throw new IllegalStateException("dbg");	
			}
		}
	}

}
