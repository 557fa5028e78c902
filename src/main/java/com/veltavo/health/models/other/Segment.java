/*
 * Keeps a segment's raw attributes and its blocks in the order added, and prints both in its
 * description.
 */
package com.veltavo.health.models.other;

import com.veltavo.health.models.blocks.Block;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One of a view's top, middle and bottom parts: the blocks it stacks, in order.
 */
public class Segment {

	private HashMap<String,String> attributesMap;
	private ArrayList<Block> blocks = new ArrayList<Block>();

	public Segment(HashMap<String,String> attributesMap) {
		// getDescription iterates this map, so it must not be null. The parser always passes a
		// map.
		this.attributesMap = attributesMap;
	}

	public ArrayList<Block> getBlocks() {
		return blocks;
	}

	public void addBlock(Block block) {
		blocks.add(block);
	}

	public String getDescription() {
		String desc = getClass().getSimpleName();
		for (String key : attributesMap.keySet()) {
			desc += " " + key + "=\"" + attributesMap.get(key) + "\"";
		}
		for (Block block : blocks) {
			desc += "\n   " + block.getDescription();
		}
		return desc;
	}
}
