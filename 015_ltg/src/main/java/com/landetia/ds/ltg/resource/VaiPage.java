/*
 * Generic JSON envelope for one page of query results, combining Spring Data paging metadata with
 * the adjusted request time clients should reuse. Lombok generates accessors, equals/hashCode and
 * both constructors, and from fills the all-args constructor straight from a Page.
 */
package com.landetia.ds.ltg.resource;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Page;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VaiPage<T> {
	
	@Schema(description = "Adjusted request time. "
			+ "If the time requested is not set or more recent than the "
			+ "latest available referenceTime, this parameter will be set to the latest "
			+ "available referenceTime. Use this value for the time "
			+ "parameter in subsequent page requests",
			example = "2020-08-24T19:10:00Z", required = true)
	private LocalDateTime reqTime;
	
	@Schema(description = "Total number of pages available for this request",
			example = "2", required = true)
	int totalPages;

	@Schema(description = "Total number of elements associated with this request (all pages)",
			example = "112", required = true)
	long totalElements;

	@Schema(description = "Number of elements in the requested page",
			example = "12", required = true)
	int numberOfElements;

	@Schema(description = "Is this the first page",
			example = "true", required = true)
	boolean first;

	@Schema(description = "Is this the last page",
			example = "false", required = true)
	boolean last;

	@Schema(description = "Is this page empty",
			example = "false", required = true)
	boolean empty;

	@Schema(description = "Zero-based page index requested",
			example = "0", required = true)
	int page;

	@Schema(description = "Maximum number of storm objects per page",
			example = "200", required = true)
	int size;

	/**
	 * Holds the page's elements as given by getContent; it has no schema description.
	 */
	Collection<T> content;
	
	/**
	 * Arguments must follow field declaration order because the Lombok all-args constructor does;
	 * reordering the boolean or int fields would still compile but silently swap values such as
	 * first and last. referenceTime becomes reqTime.
	 */
	public static <T> VaiPage<T> from(Page<T> page, LocalDateTime referenceTime) {
		return new VaiPage<T>(
			referenceTime,
			page.getTotalPages(), page.getTotalElements(),
			page.getNumberOfElements(),
			page.isFirst(), page.isLast(), page.isEmpty(),
			page.getNumber(), page.getSize(), page.getContent());
	}

}
