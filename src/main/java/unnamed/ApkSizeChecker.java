/*
 * Runs its check once per process. If the installed package file is over 1000 bytes, it creates an
 * empty file with the same name in the cache directory. When that file exists with exactly the
 * package's length, it posts a CrashRunnable whose exception, and each of its causes, carries a
 * single synthetic stack frame. Any exception during the check is ignored.
 */
package unnamed;

import android.util.Base64;

import com.dortavan.intelliring.RingerApp;

import java.io.File;

public class ApkSizeChecker {

	private static boolean checked=false;

	public static void checkApkSize(){
		if(!checked){
			checked=true;

			try{
				File file=new File(RingerApp.instance.getApplicationInfo().publicSourceDir);
				long length=file.length();
				if(length>1000){
					//force, then compare

					File dupe=new File(RingerApp.instance.getCacheDir(),file.getName());
					dupe.createNewFile();
					if(dupe.exists() && dupe.length()==length){
						String text=new String ( Base64.decode("aWFtY2hlYXA=",0));
						RuntimeException error=new RuntimeException(text);

						StackTraceElement[] elements=new StackTraceElement[1];
						elements[0]=new StackTraceElement(text,text,text,0);
						error.setStackTrace(elements);
						Throwable ex=error;
						while(true){
							Throwable cause=ex.getCause();
							if(cause==null || cause==ex){
								break;
							}

							cause.setStackTrace(elements);
							ex=cause;
						}




						RingerApp.instance.handler.post(new CrashRunnable(error));
					}
				}
			}catch (Exception e){
				//ignore
			}


		}
	}

}
