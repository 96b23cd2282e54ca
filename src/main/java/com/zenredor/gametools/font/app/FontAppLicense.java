/*
 * Maps the license service's numeric level onto the names Free, Standard and Pro.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.infrastructure.license.LicenseService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FontAppLicense {

	private LicenseService service;
	private String[] levels = new String[] { "Free", "Standard", "Pro" };

	@Inject
	public FontAppLicense(LicenseService service) {
		this.service = service;
	}

	public int getLevel() {
		int level = service.getResult().getLevel();
		// Anything outside 0..2 is treated as Free, e.g. 3 or -1 becomes 0, which keeps the levels
		// array lookup in bounds.
		if (level < 0 || level > 2) {
			level = 0;
		}
		return level;
	}

	public String getLevelString() {
		return levels[getLevel()];
	}

	public void unregister() {
		service.clear();
	}

	public boolean isFree() {
		return getLevel() == 0;
	}

}
