/*
 * A video block whose reported type is the embedded-video kind.
 */
package com.veltavo.health.models.blocks;

public class VideoEmbeddedBlock extends VideoBlock {

	@Override
	public String getType() {
		return Block.VIDEO_EMBEDDED;
	}
}
