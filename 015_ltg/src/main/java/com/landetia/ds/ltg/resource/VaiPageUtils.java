/*
 * Adds a Link response header pointing to the first, previous, next and last pages of a paged
 * result. One UriComponentsBuilder is seeded with the base URI, request path and query, the time
 * parameter is pinned, and buildLink then rewrites only the page parameter for each link.
 */
package com.landetia.ds.ltg.resource;

import com.landetia.ds.ltg.util.Utils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.web.util.UriComponentsBuilder;

public class VaiPageUtils {
	
	private static final Logger LOG = LoggerFactory.getLogger(VaiPageUtils.class);
	
	private VaiPageUtils() {
		super();
	}

	/**
	 * Links are added in the order first, prev, next, last and joined with commas; e.g. page
	 * number 2 of 5 yields page=0, 1, 3 and 4, while a single-page result yields none.
	 */
	public static void addHeaderLinks(String baseUri, HttpServletRequest request,
			HttpServletResponse response, LocalDateTime referenceTime, Page<?> page) {
		List<String> links = new ArrayList<>();
		UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(baseUri);
		builder.path(request.getRequestURI());
		builder.query(request.getQueryString());
		// Update referenceTime on the query parameters so that all new links refer to the
		// same time.
		builder.replaceQueryParam("time", Utils.toIso(referenceTime, false));

		if (!page.isFirst()) {
			links.add(buildLink(builder, "first", 0));
		}
		if (page.hasPrevious()) {
			links.add(buildLink(builder, "prev", page.getNumber() - 1));
		}
		if (page.hasNext()) {
			links.add(buildLink(builder, "next", page.getNumber() + 1));
		}
		if (!page.isLast()) {
			links.add(buildLink(builder, "last", page.getTotalPages() - 1));
		}

		String linksHeader = String.join(",", links);
		// Empty only when the page is both first and last, in which case no header is added.
		if (StringUtils.isNotEmpty(linksHeader)) {
			// Expose Link header so that the client JavaScript can access it
			response.addHeader("Access-Control-Expose-Headers", "Link");
			response.addHeader("Link", linksHeader);
			// The lambda delays reading the header back until debug logging is known to be on.
			conditional(LOG.isDebugEnabled(), () -> 
				LOG.debug("Header Link: {}", response.getHeader("Link")));
		}
	}
	
	/**
	 * Mutates the shared builder, but since each call replaces page before building, the order of
	 * calls does not matter; rel "next" with page 3 gives "<...&page=3>; rel=\"next\"".
	 */
	static String buildLink(UriComponentsBuilder builder, String rel, int page) {
		builder.replaceQueryParam("page", page);
		return String.format("<%s>; rel=\"%s\"", builder.build().toString(), rel);
	}

	private static void conditional(Boolean condition, Runnable runnable) {
		if (condition) runnable.run();
	}

}
