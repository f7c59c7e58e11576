// Stand-in for the GeTui push SDK internals (not served by the registries): the SDK's runtime
// values, set when PushManager.initialize opens the store (core.e_2).
package com.igexin.push.core;

public class f {
    /** This install's client id (each line of the statistics report names it). */
    public static String B;
    /** When the push service was last started (ms). */
    public static long y;
    /** The session id and the session token; 0 and null until a session exists. */
    public static long q_2;
    public static String r;
}
