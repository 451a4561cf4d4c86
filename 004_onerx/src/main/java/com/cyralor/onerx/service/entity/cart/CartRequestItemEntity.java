/*
 * JPA entity for the cart_request_items table, holding one item of a cart request along with its
 * dosing details and whether it is available. The item points to its request only through the
 * required cartRequestId string, with no mapped relation. Lombok generates the accessors, builder
 * and constructors.
 */
package com.cyralor.onerx.service.entity.cart;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "cart_request_items")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CartRequestItemEntity {

	/**
	 * The database identity column assigns this on insert, so it stays null until the entity is
	 * saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "cart_request_id", nullable = false)
	private String cartRequestId;

	@Column(name = "medicine_id")
	private String medicineId;

	@Column(name = "name")
	private String name;

	@Column(name = "extracted_name")
	private String extractedName;

	@Column(name = "quantity")
	private Integer quantity;

	@Column(name = "dosage")
	private String dosage;

	@Column(name = "preference")
	private String preference;

	@Column(name = "frequency")
	private String frequency;

	@Column(name = "days")
	private Integer days;

	@Column(name = "instructions")
	private String instructions;

	/**
	 * As a primitive, this is false when the builder or no-args constructor leaves it unset.
	 */
	@Column(name = "available", nullable = false)
	private boolean available;

	/**
	 * This column is nullable; no rule here ties it to the available flag.
	 */
	@Column(name = "unavailable_reason")
	private String unavailableReason;
}
