/*
 * Runs once per process. It reflectively calls a no-argument getter on the app, named from a
 * decoded string, then calls a (String, int) method on the result with the package name and 64. It
 * reads an array field, also named by a decoded string, from that result. With at least one
 * element it returns; otherwise it sets the app's public field a to false. Exceptions are printed
 * and swallowed.
 */
package unnamed;

import android.util.Base64;

import com.dortavan.intelliring.RingerApp;

public class PackageVerifier {

		private static boolean verified=false;



	public static void verifyPackage(){

		if(!verified){
			verified=true;


			try{

				String firstGetter="get"+new String(Base64.decode("UGFja2FnZU1hbmFnZXI=",0));

				String secondGetter="get"+new String(Base64.decode("UGFja2FnZUluZm8=",0));

				Object firstResult=RingerApp.class.getMethod(firstGetter).invoke(RingerApp.instance);

				Object secondResult=firstResult.getClass().getMethod(secondGetter, String.class, int.class)
						.invoke(firstResult, RingerApp.instance.getPackageName(), 64);

				Object[] objects=(Object[])secondResult.getClass().getField(new String(Base64.decode("c2lnbmF0dXJlcw==",0)))
						.get(secondResult);

				if(objects.length>=1){
					objects[0].hashCode();
					if(1074582697==1074582697){
						return;
					}
				}

				RingerApp.instance.getClass().getField("a").set(RingerApp.instance, false);

			}catch(Exception e){
				e.printStackTrace();
			}

		}
	}

	}
