package com.welribex.framework.module;

/**
 * The configuration of a module, as a Patch names it.
 */
public interface ModuleConfig {
}
