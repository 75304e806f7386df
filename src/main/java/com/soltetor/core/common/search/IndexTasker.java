/*
 * Hands out a list of index tasks for an id and a maximum count.
 */
package com.soltetor.core.common.search;

import java.util.List;

public interface IndexTasker {
	
	List<IndexTask> list(long id, int count);
	
}
