/*
 * Integer identifiers for the fade animations that PhoneCallInterceptor loads for its volume
 * toast.
 */
package com.dortavan.intelliring;

public final class AnimationRes {
       public static final int fade_in                              = 0x7F040000;
       public static final int fade_out                             = 0x7F040001;
       
}
