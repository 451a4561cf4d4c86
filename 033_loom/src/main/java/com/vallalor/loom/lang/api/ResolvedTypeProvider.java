/*
 * Freezes the types another provider currently allows into a fixed snapshot that can be serialized
 * and later read back through getType, but never narrowed further.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.types.TypeRestrictions;

public class ResolvedTypeProvider implements ExpressionTypeProvider {

	@JsonProperty("type")
	private TypeRestrictions type;

	@JsonCreator
	public ResolvedTypeProvider(@JsonProperty("type") final TypeRestrictions type) {
		this.type = type;
	}

	/**
	 * A null provider gives null, a provider with a null type gives a provider holding null, and
	 * otherwise the copy gets a new TypeRestrictions built from the current allowed types with
	 * null as the second argument.
	 */
	public static ResolvedTypeProvider create(final ExpressionTypeProvider typeProvider) {
		if (typeProvider != null) {
			final TypeRestrictions type;
			if (typeProvider.getType() != null) {
				type = new TypeRestrictions(typeProvider.getType().getCurrentAllowedTypes(), null);
			} else {
				type = null;
			}
			return new ResolvedTypeProvider(type);
		} else {
			return null;
		}
	}

	@Override
	public TypeRestrictions getType() {
		return this.type;
	}

	@Override
	public boolean refine(TypeRestrictions typeRestrictions) {
		// Always throws, so this provider must not be handed to code that expects to refine it.
		throw new UnsupportedOperationException("Cannot refine a resolved type");
	}
}
