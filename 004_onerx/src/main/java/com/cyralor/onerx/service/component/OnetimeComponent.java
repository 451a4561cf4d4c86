/*
 * Turns a onetime name into its OnetimeEnum code and reads every property row stored under that
 * code. getOnetimes returns the rows as a sorted list, and an unknown name or no rows give an
 * empty list. getOneTimesMap maps each value to its name and throws ResourceNotFoundException for
 * an unknown name.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.service.constant.OnetimeEnum;
import com.cyralor.onerx.service.entity.OneTimeEntity;
import com.cyralor.onerx.service.repository.OneTimeRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component(OnetimeComponent.BEAN_NAME)
public class OnetimeComponent extends UserContext {

	public static final String BEAN_NAME = "onetimeComponent";

	@Resource(name = "oneTimeRepository")
	private OneTimeRepository oneTimeRepository;

	public List<OneTime> getOnetimes(final String name) {

		OnetimeEnum onetimeEnum = OnetimeEnum.fromName(name);
		if (onetimeEnum == null) {
			return Collections.emptyList();
		}

		List<OneTimeEntity> entities = oneTimeRepository.findAllByPropertyCode(onetimeEnum.getCode());

		if (CollectionUtils.isEmpty(entities)) {
			return Collections.emptyList();
		}

		List<OneTime> oneTimes = entities.stream()
				.map(it -> new OneTime(it.getPropertyName(), it.getPropertyValue()))
				.collect(Collectors.toList());
		// Sorted by OneTime's natural ordering, so callers and the cache receive a stable order
		// whatever order the repository returns.
		Collections.sort(oneTimes);

		return oneTimes;
	}

	public Map<String, String> getOneTimesMap(final String name) throws ResourceNotFoundException {
		OnetimeEnum onetimeEnum = OnetimeEnum.fromName(name);

		if (onetimeEnum == null) {
			throw new ResourceNotFoundException("onetime details not found for name " + name);
		}

		List<OneTimeEntity> entites = oneTimeRepository.findAllByPropertyCode(onetimeEnum.getCode());

		// Keyed by property value; when two rows share a value, the first in repository order
		// keeps its name.
		return entites.stream()
				.collect(Collectors.toMap(
						OneTimeEntity::getPropertyValue,
						OneTimeEntity::getPropertyName,
						(existing, replacement) -> existing));
	}
}
