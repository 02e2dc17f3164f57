package cn.fenbelix;

/**
 * Stand-in for the app-wall ad SDK's colour style (the SDK is not served): the one style the
 * app uses.
 */
public enum Style {
	GREEN
}
