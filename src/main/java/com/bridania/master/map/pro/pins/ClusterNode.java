/*
 * Stores map markers in a four-way tree that groups pins lying close together. insert starts at a
 * node and compares the new pin's longitude, then its latitude, with the node's anchor pin plus or
 * minus cellSize. It then either hangs the pin as a new child or merges it into the node's pins
 * list. collectClusters walks the finished tree and sorts its nodes into single pins and
 * ClusterPinNode models for nodes that hold more than one pin.
 */
package com.bridania.master.map.pro.pins;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A single pin or node in a cluster tree
 */
public final class ClusterNode {

	/**
	 * Anchor pin whose position is the centre of this node's cell; it is also the first entry of
	 * pins.
	 */
	public MapMarker pin;
	public List<MapMarker> pins;
	
	/**
	 * Set at creation; insert uses its own cellSize argument for the bounds instead.
	 */
	public double cellSize;

	public ClusterNode eastChild;
	public ClusterNode southChild;
	public ClusterNode northChild;
	public ClusterNode westChild;
	
	public ClusterNode(MapMarker pin, double cellSize) {
		this.pin = pin;
		this.cellSize = cellSize;
		
		pins = new ArrayList<MapMarker>();
		pins.add(pin);
	}
	
	/**
	 * Walks the tree in a loop, and the bounds are inclusive on the outer side. With an anchor
	 * longitude of 10 and a cellSize of 0.5, xl is 9.5 and xh is 10.5. A pin at 9.5 goes to the
	 * westChild side, one at 10.5 to northChild, and one at 10.2 goes on to the latitude test.
	 */
	final void insert(MapMarker insertedPin, double cellSize) {
		ClusterNode node = this;

		while(true) {


			final MapMarker pin = node.pin;
			final double xh = pin.position.longitude + cellSize;
			final double xl = pin.position.longitude - cellSize;
			final int regionX = insertedPin.position.longitude <= xl ? Region2.LOW :
				(insertedPin.position.longitude >= xh ? Region2.HIGH : Region2.MIDDLE);

			switch(regionX) {

			// Go to the west branch
			case Region2.LOW:
				if(node.westChild == null) {
					node.westChild = new ClusterNode(insertedPin, cellSize);
					return;
				}
				else {
					node = node.westChild;
					continue;
				}

				// Between east and west branches
			case Region2.MIDDLE:
				final double yh = pin.position.latitude + cellSize;
				final double yl = pin.position.latitude - cellSize;
				final int regionY = insertedPin.position.latitude <= yl ? Region2.LOW :
					(insertedPin.position.latitude >= yh ? Region2.HIGH : Region2.MIDDLE);

				switch(regionY) {
				case Region2.LOW:
					if(node.southChild == null) {
						node.southChild = new ClusterNode(insertedPin, cellSize);
						return;
					}
					else {
						node = node.southChild;
						continue;
					}

				// A pin inside both ranges joins this node's cluster and is flagged selected.
				case Region2.MIDDLE:
					insertedPin.selected = true;
					node.pins.add(insertedPin);
					return;

				case Region2.HIGH:
					if(node.eastChild == null) {
						node.eastChild = new ClusterNode(insertedPin, cellSize);
						return;
					}
					else {
						node = node.eastChild;
						continue;
					}
				}
				break;

			case Region2.HIGH:
				if(node.northChild == null) {
					node.northChild = new ClusterNode(insertedPin, cellSize);
					return;
				}
				else {
					node = node.northChild;
					continue;
				}

			}
		}
	}
	
	/**
	 * A node with exactly one pin adds that pin to pins; any other node adds a ClusterPinNode to
	 * clusters and flags its anchor selected. The east, south and north subtrees are handled by
	 * recursion, while the west chain is followed inside the loop, which keeps recursion from
	 * growing along that side.
	 */
	public static void collectClusters(List<ClusterPinNode> clusters, List<MapMarker> pins, ClusterNode root) {
		do {
			// Check if root is pin or cluster
			final boolean isPin = root.pins.size() == 1;
			if(isPin) {
				pins.add(root.pin);
			}
			else {
				root.pin.selected = true;
				clusters.add(new ClusterPinNode(root));
			}

			if(root.eastChild != null) {
				collectClusters(clusters, pins, root.eastChild);
			}
			
			if(root.southChild != null) {
				collectClusters(clusters, pins, root.southChild);
			}
			
			if(root.northChild != null) {
				collectClusters(clusters, pins, root.northChild);
			}
			
			if(root.westChild == null) {
				break;
			}
			else {
				root = root.westChild;
			}
		} while(true);
	}
	
	static final class Region2 {
		/**
		 * Separate codes for the three range outcomes; the code only tests them for equality.
		 */
		public static final int HIGH = 1, LOW = 2, MIDDLE = 3;
	}
	
	/**
	 * Model wrapper that lets a whole cluster be handled like any other item; its item id is
	 * always 0.
	 */
	public final static class ClusterPinNode extends Model {
		ClusterNode node;
		
		public ClusterPinNode(ClusterNode node) {
			this.node = node;
		}
		
		@Override
		public final ModelType getModelType() {
			return ModelType.PRO_PIN_NODE;
		}

		@Override
		public final long getItemId() {
			return 0;
		}
		
		/**
		 * Returns the item ids of all pins in the cluster in insertion order, with the anchor's id
		 * first.
		 */
		public final long[] getPinIds() {
			long[] ids = new long[node.pins.size()];
			for(int i = 0; i < node.pins.size(); i++) {
				ids[i] = node.pins.get(i).model.getItemId();
			}
			
			return ids;
		}
	}
}
