/*
 * Forwards every message, with or without a throwable, to two wrapped loggers in a fixed order,
 * primary then secondary; a null logger is skipped, so either one may be passed as null.
 */
package com.xiaomi.push.log;

import logging.Logger;

/**
 * LOG日志类
 *
 */
public class CompositeLogger implements Logger {
	private Logger primary = null;
	private Logger secondary = null;

	public CompositeLogger(Logger primary, Logger secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public void log(String message) {
		if (this.primary != null) this.primary.log(message);

		if (this.secondary != null) this.secondary.log(message);
	}

	@Override
	public void log(String message, Throwable tr) {
		if (this.primary != null) this.primary.log(message, tr);

		if (this.secondary != null) this.secondary.log(message, tr);
	}

}
