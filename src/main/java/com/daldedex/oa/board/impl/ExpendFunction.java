/*
 * Single-method callback that receives one BoardDisplayItem to act on.
 */
package com.daldedex.oa.board.impl;

import com.daldedex.oa.board.entity.BoardDisplayItem;

public interface ExpendFunction {

	public void function(BoardDisplayItem item);
}
