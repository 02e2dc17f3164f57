package cn.fenbelix;

import cn.fenbelix.gson.stream.a;

/**
 * Stand-in for a class of the app-wall ad SDK (obfuscated; the SDK is not served): the hook
 * that cn.fenbelix.gson.stream.b implements, which re-reads a reader's pending name as a value.
 */
public abstract class bb {

	public abstract void a(a reader);
}
