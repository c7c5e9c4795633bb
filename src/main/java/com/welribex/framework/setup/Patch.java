/*
 * Contract for a module patch that decides by version string whether it applies.
 */
package com.welribex.framework.setup;

import com.welribex.framework.module.ModuleConfig;

public interface Patch {
	public ModuleConfig getModuleConfig();
	public boolean accept(String version);
	public void patch();
}
