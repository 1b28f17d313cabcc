/*
 * Bounded map that drops its least recently accessed entry once its size exceeds the given
 * capacity.
 */
package utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 容量を超えると最も古いエントリから削除するマップ
 */
public class LruCacheMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/** 最大件数 */
	private final int capacity;

	/**
	 * コンストラクタ
	 * @param capacity 最大件数
	 */
	public LruCacheMap(int capacity) {
		// Passing true selects access order, so each get moves that entry to the newest position.
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > capacity;
	}
}
