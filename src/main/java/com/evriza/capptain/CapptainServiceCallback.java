package com.evriza.capptain;

/**
 * The service as binders and channels call it back.
 */
public interface CapptainServiceCallback extends BinderRegistry {

	void onCapptainMissing();

	void onPackageRemoved(String appPackage);
}
