/*
 * Holds the review records that ReviewAdapter counts and reads by position.
 */
package com.bridania.master.profile;

import com.bridania.master.model.RecordInfo;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.List;

public final class ReviewList implements ModelNode {

	public List<RecordInfo> reviews;

}
