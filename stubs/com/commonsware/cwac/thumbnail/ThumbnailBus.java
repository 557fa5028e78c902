// Replacement for CommonsWare's cwac-thumbnail bus: carries ThumbnailMessages to the receivers of their key.
package com.commonsware.cwac.thumbnail;

import com.commonsware.cwac.bus.AbstractBus;

public class ThumbnailBus extends AbstractBus<ThumbnailMessage> {
	@Override
	protected String getKey(ThumbnailMessage message) {
		return message.getKey();
	}
}
