package com.zenrano.xapiserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The server's cache of the unfiltered trees, one for each tree type and set of teams (the session's
 * team_ids): the tree and the time (UTC millis) it was captured at. A filtered request finds nothing.
 */
public class ResourceHandler {

	private static final Map<String, Object[]> trees = new ConcurrentHashMap<>();

	private static String key(HttpSession session, String treeType) {
		return treeType + "/" + session.getAttribute("team_ids");
	}

	public static String getCachedTree(HttpSession session, String treeFilter, String treeType) {
		if (treeFilter != null && !treeFilter.trim().isEmpty()) return null;
		Object[] cached = trees.get(key(session, treeType));
		return cached == null ? null : (String) cached[1];
	}

	/** The time the cached tree was captured at, 0 when there is none. */
	public static long getCacheTime(HttpSession session, String treeFilter, String treeType) {
		if (treeFilter != null && !treeFilter.trim().isEmpty()) return 0;
		Object[] cached = trees.get(key(session, treeType));
		return cached == null ? 0 : (Long) cached[0];
	}

	public static long getCachedTreeTime(HttpSession session, String treeFilter, String treeType) {
		return getCacheTime(session, treeFilter, treeType);
	}

	public static boolean updateCacheTime(HttpSession session, String treeType, long time) {
		return trees.computeIfPresent(key(session, treeType),
				(k, cached) -> new Object[] { time, cached[1] }) != null;
	}

	public static void storeCachedTree(HttpSession session, String treeType, long time, String tree) {
		if (tree != null) trees.put(key(session, treeType), new Object[] { time, tree });
	}
}
