/*
 * Marker subtype that AnniversaryAdapter renders as a disabled section header row.
 */
package com.tencent.zebra.util;

import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

class MemorialDayHistoryHeader extends MemorialDayHistoryItem {
	MemorialDayHistoryHeader() {
		super();
	}

}
